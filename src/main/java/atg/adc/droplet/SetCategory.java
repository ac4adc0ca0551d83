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
 * Set the category for the current request.  This is useful where the category needs to be computed
 * within the JSP.
 *
 */
public class SetCategory
  extends ADCDroplet {

  public static final String CLASS_VERSION = "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/droplet/SetCategory.java#2 $$Change: 651448 $";

  /**
   * These hide the parent's fields of the same name but load the same bundle.
   */
  static final String MY_RESOURCE_NAME = "atg.adc.ADCResources";
  protected static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
      LangLicense.getLicensedDefault());

  private static final ParameterName CATEGORY = ParameterName.getParameterName("category");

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

    // get category
    String category = pRequest.getParameter(CATEGORY);
    // A missing or empty category is logged and ignored, so any category set earlier stays.
    if (StringUtils.isEmpty(category)) {
      if (isLoggingError ()) {
        logError(ResourceUtils.getMsgResource ("NullCategory",
                                               MY_RESOURCE_NAME,
                                               sResourceBundle));
      }
      return;
    }

    // set category
    setCategory (pRequestData, category);
  }

  /**
   * set category in the request data.  Child classes may override this method to change
   * how the category is stored
   * @param pRequestData The client specific request data
   * @param pCategory The category
   */
  protected void setCategory (ADCRequestData pRequestData, String pCategory) {
    // Subclasses override this hook to store the category differently.
    pRequestData.setCategory(pCategory);
  }
}
