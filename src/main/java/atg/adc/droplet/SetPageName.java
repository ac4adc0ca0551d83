package atg.adc.droplet;

import atg.adc.ADCEventMonitor;
import atg.adc.ADCRequestData;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.naming.ParameterName;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;

/**
 * Set the page name for the current request from the pageName parameter.
 *
 */
public class SetPageName
  extends ADCDroplet {

  public static final String CLASS_VERSION = "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/droplet/SetPageName.java#2 $$Change: 651448 $";

  /**
   * These hide the parent's fields of the same name but load the same bundle.
   */
  static final String MY_RESOURCE_NAME = "atg.adc.ADCResources";
  protected static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
      LangLicense.getLicensedDefault());

  private static final ParameterName PAGE_NAME = ParameterName.getParameterName("pageName");

  /**
   * Service the ADC droplet.
   * @param pADCEventMonitor  The ADC Event Monitor
   * @param pRequestData The client specific request data
   * @param pRequest The request
   * @param pResponse The response
   * @exception ServletException If an ADC related exception occured
   * @exception IOException If an I/O exception occured
   */
  public void service (ADCEventMonitor     pADCEventMonitor,
                       ADCRequestData      pRequestData,
                       DynamoHttpServletRequest  pRequest,
                       DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    // get page name
    String pageName = pRequest.getParameter(PAGE_NAME);
    // A missing or empty page name is logged and ignored, so any page name set earlier stays.
    if (StringUtils.isEmpty(pageName)) {
      if (isLoggingError ()) {
        logError(ResourceUtils.getMsgResource ("NullPageName",
                                               MY_RESOURCE_NAME,
                                               sResourceBundle));
      }
      return;
    }

    // set page name
    pRequestData.setPageName(pageName);
  }
}
