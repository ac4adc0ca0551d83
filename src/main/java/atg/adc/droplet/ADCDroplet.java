package atg.adc.droplet;

import atg.adc.ADCEventMonitor;
import atg.adc.ADCRequestData;
import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;

/**
 * The base class of all the ADC Droplets.  Sets up the ability to get the ADCEventMonitor.
 *
 */
public abstract class ADCDroplet
  extends DynamoServlet {

  public static final String CLASS_VERSION = "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/droplet/ADCDroplet.java#2 $$Change: 651448 $";

  static final String MY_RESOURCE_NAME = "atg.adc.ADCResources";
  /**
   * Loaded once when the class is initialised, in the licensed default locale; a missing bundle
   * makes class initialisation fail.
   */
  protected static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
      LangLicense.getLicensedDefault());

  private ADCEventMonitor mADCEventMonitor;

  /**
   * Set the real ADCEventMonitor
   * @param pADCEventMonitor The real ADCEventMonitor
   */
  public void setADCEventMonitor (ADCEventMonitor pADCEventMonitor) {
    mADCEventMonitor = pADCEventMonitor;
  }

  /**
   * Get the real ADCEventMonitor
   * @return The real ADCEventMonitor
   */
  public ADCEventMonitor getADCEventMonitor () {
    return mADCEventMonitor;
  }

  /**
   * Get the current client-specific request data and call the abstract service() method
   */
  public void service (DynamoHttpServletRequest pRequest,
                       DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    // check the event monitor
    ADCEventMonitor adc = getADCEventMonitor ();
    // Without a monitor no request data can be found, so the error is logged (if enabled) and
    // nothing is rendered. No exception is thrown.
    if (adc == null) {
      if (isLoggingError ()) {
        logError(ResourceUtils.getMsgResource ("NullEventMonitor",
                                               MY_RESOURCE_NAME,
                                               sResourceBundle));
      }
      return;
    }

    // get the current client-specific request data
    ADCRequestData requestData = adc.getCurrentRequestData ();

    // call the abstract service method
    service (adc, requestData, pRequest, pResponse);
  }

  /**
   * Service the ADC droplet.
   * @param pADCEventMonitor  The ADC Event Monitor
   * @param pRequestData The client specific request data
   * @param pRequest The request
   * @param pResponse The response
   * @exception ServletException If an ADC related exception occured
   * @exception IOException If an I/O exception occured
   */
  public abstract void service (ADCEventMonitor     pADCEventMonitor,
                                ADCRequestData      pRequestData,
                                DynamoHttpServletRequest  pRequest,
                                DynamoHttpServletResponse pResponse)
    throws ServletException, IOException;
}
