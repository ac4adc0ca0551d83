package atg.adc.droplet;

import atg.adc.ADCClientRequestData;
import atg.adc.ADCEventMonitor;
import atg.adc.ADCRequestData;
import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * This droplet sets the noTagForCurrentPage property to true for the current page.
 * It takes 1 parameter
 *
 * client: if set, the property is set for that particular client.  Else it will
 *   set the property for the current client.
 *
 */
public class NoTagInsert
  extends ADCDroplet {

  public static final String CLASS_VERSION = "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/droplet/NoTagInsert.java#2 $$Change: 651448 $";

  public static final ParameterName CLIENT = ParameterName.getParameterName("client");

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

    // get the client
    String client = pRequest.getParameter(CLIENT);
    if(isLoggingDebug()) {
    	logDebug("Setting 'no tag' for client "+client);
    }
    // The flag is only ever set to true here, never cleared.
    if (client == null) {
      pRequestData.setNoTagForCurrentPage(true);
    }
    else {
      // With no entry for the client, or one of another type, nothing is set.
      Object reqData = pRequestData.getClientRequestData().get(client);
      if (reqData instanceof ADCClientRequestData) {
        ((ADCClientRequestData)reqData).setNoTagForCurrentPage(true);
      }
    }
  }
}
