package atg.adc.droplet;

import atg.adc.ADCEventMonitor;
import atg.adc.ADCRequestData;
import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;

/**
 * This droplet returns the ADC tags for the particular client in the "data" parameter
 * and renders the "output" open parameter. It takes 2 parameters
 *
 * location: this is either head or body depending on where your codes need to be inserted.
 *   If not set, both are returned.
 * client: if set, it is returning tags for that particular client. Else is will return tags for current client.
 *
 */
public class InsertTag
  extends ADCDroplet {

  public static final String CLASS_VERSION = "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/droplet/InsertTag.java#2 $$Change: 651448 $";

  public static final ParameterName OUTPUT = ParameterName.getParameterName("output");
  public static final ParameterName CLIENT = ParameterName.getParameterName("client");
  public static final ParameterName LOCATION = ParameterName.getParameterName("location");
  public static final String DATA = "data";

  /**
   * Read when the class is initialised; the location names come from this bundle, not from code.
   */
  private static ResourceBundle CONSTANTS = ResourceBundle.getBundle("atg.adc.ADCConstants");
  private static String LOCATION_HEAD = CONSTANTS.getString("location.head");
  private static String LOCATION_BODY = CONSTANTS.getString("location.body");

  public void service (ADCEventMonitor     pADCEventMonitor,
                       ADCRequestData      pRequestData,
                       DynamoHttpServletRequest  pRequest,
                       DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    // get the location
    String location = pRequest.getParameter(LOCATION);

    // get the client
    String client = pRequest.getParameter(CLIENT);

    if(isLoggingDebug()) {
    	logDebug("Generating content for location "+location+", client "+client);
    }

    // generate the content
    StringBuffer data = new StringBuffer();

    // Matching ignores case. With no location, both parts are built, head before body. An unknown
    // location yields empty data.
    if (location == null || LOCATION_HEAD.equalsIgnoreCase(location)) {
      // StringBuffer.append adds the text "null" if null is returned.
      data.append(pADCEventMonitor.processHeadData (client));
    }

    if (location == null || LOCATION_BODY.equalsIgnoreCase(location)) {
      data.append(pADCEventMonitor.processBodyData (client));
    }

    // set the data as output and service the output
    pRequest.setParameter(DATA, data.toString());
    // Output is rendered even when data is empty.
    pRequest.serviceLocalParameter(OUTPUT, pRequest, pResponse);
  }
}
