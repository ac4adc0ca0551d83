/*
 * Wraps one mutable character buffer of request activity; callers append through getData and
 * toString returns the current text.
 */
package atg.adc;

/**
 * <p/>Holds the activity data for the request.
 **/
public class ADCData {

  public final static String CLASS_VERSION =
    "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/ADCData.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Sets the data.
   */                   
  public void setData(StringBuffer pData)
  {
    mData = pData;
  }

  public StringBuffer getData()
  {
    return mData;
  }

  /**
   * Starts empty so toString returns "" before any setData; a null from setData makes toString
   * throw NullPointerException.
   */
  private StringBuffer mData = new StringBuffer();
  

  public String toString () {
    return mData.toString();
  }
}
