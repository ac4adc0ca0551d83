package atg.adc;

/**
 *
 * <p/>Creates the ADC tag for a given client.
 **/
public interface ADCDataReporter {

  /**
   * ADCEventMonitor joins the strings from processADCData in array order. If any reporter throws,
   * all output is dropped and an empty string is written. getADCClientName is the lookup key, and
   * with duplicate names the later reporter wins.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/ADCDataReporter.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * <p/>
   * Formats the data of the current request for this client and returns the
   * tag which will be placed in the response.
   *<p/>
   * This is called by ADCEventMonitor when the closing tag is about to be written.
   *</p>
   * @param pCurrentRequestData A reference to the current request data object, which has references to all activity during the request.
   * @throws ADCException with explanation
   */
  public String processADCData(atg.adc.ADCRequestData pCurrentRequestData) 
    throws ADCException;
  


  //-------------------------------------
  /**
   * <p/>
   * Returns the name of the ADCDataReporter
   *<p/>
   * @return The name of the ADCDataReporter
   */
  public String getADCClientName();

} // ADCDataReporter.java
