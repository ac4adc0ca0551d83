package atg.adc;

import atg.nucleus.GenericService;

/**
 * Client-specific data for the current request.
 */
public class ADCClientRequestData extends GenericService
{
  /**
   * Extra tags and the no-tag flag are only stored here; this class never reads them itself.
   */
  public final static String CLASS_VERSION =
    "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/ADCClientRequestData.java#2 $$Change: 651448 $";

  /** Extra tags for the current request. */
  private String mExtraTags;

  
  //-------------------------------------
  /**
   * Sets the extra tags.
   */                   
  public void setExtraTags(String pExtraTags)
  {
    // Stored as given, including null; the value is neither copied nor checked.
    mExtraTags = pExtraTags;
  }
  
  //-------------------------------------
  public String getExtraTags()
  {
    return mExtraTags;
  }

  //-------------------------------------
  private boolean mNoTagForCurrentPage = false;

  
  //-------------------------------------
  /**
   * @beandoc Usage:
   *          Set to true to suppress the tag for the current page.
   */                   
  public void setNoTagForCurrentPage(boolean pNoTagForCurrentPage)
  {
    // Stays false unless set, so the default is to tag the page.
    mNoTagForCurrentPage = pNoTagForCurrentPage;
  }
  
  //-------------------------------------
  public boolean isNoTagForCurrentPage()
  {
    return mNoTagForCurrentPage;
  }

} // ADCClientRequestData.java
