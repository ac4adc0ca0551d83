package atg.adc;

import atg.nucleus.ServiceMap;

//-------------------------------------------------------------------------
/**
 * <p>The data stored in a session for all ADC users who are actually using the same session.
 * @see ADCRequestData
 * @see ADCEventMonitor
 *
 */
public class ADCSessionData {

  public static final String CLASS_VERSION = "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/ADCSessionData.java#2 $$Change: 651448 $";

  // A ServiceMap containing the client session data by client Id
  private ServiceMap mClientSessionData;

  // the last category id
  String mPreviousRequestCategoryId;

  /**
   * <p>A ServiceMap containing the client session data by client Id
   * @param pClientSessionData A ServiceMap containing the client session data by client Id
   */
  public void setClientSessionData (ServiceMap pClientSessionData) {
    // The map is stored as given, not copied.
    mClientSessionData = pClientSessionData;
  }

  /**
   * <p>A ServiceMap containing the client session data by client Id
   * @return A ServiceMap containing the client session data by client Id
   */
  public ServiceMap getClientSessionData () {
    return mClientSessionData;
  }

  /**
   * <p>Set the category id of the previous request
   * @param pPreviousRequestCategoryId the category id of the previous request
   */
  public void setPreviousRequestCategoryId (String pPreviousRequestCategoryId) {
    // Stored as given; null and empty values are kept without checks.
    mPreviousRequestCategoryId = pPreviousRequestCategoryId;
  }

  /**
   * <p>Get the category id of the previous request
   * @return the category id of the previous request
   */
  public String getPreviousRequestCategoryId () {
    return mPreviousRequestCategoryId;
  }
}
