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
 * This droplet sets the extra data that should be added to the reporter tags.  For example:
 *
 * [ < ! dsp:droplet > <BR>
 * < dsp:importbean bean="/atg/adc/droplet/ExtraTags" /> <BR>
 * <dsp:droplet name = "ExtraTags"> <BR>
 *   <dsp:param name="tags" value="s.events=\"event1\"; s.prop3=\"Foo\";" /> <BR>
 *   <dsp:param name="client" param="/atg/userprofiling/Profile.userId" /> <BR>
 * </dsp:droplet> <BR>
 * < /dsp:droplet >
 * ]
 *
 * Input Parameters:
 *
 * tags - the extra code to be passed.
 * client - optional. the client for who you want to pass these tags for if you are passing your own customer id.
 *
 * There are no open parameters, error parameters, or outputs from this component.
 *
 */
public class ExtraTags
  extends ADCDroplet {

  public static final String CLASS_VERSION = "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/droplet/ExtraTags.java#2 $$Change: 651448 $";

  public static final ParameterName TAGS = ParameterName.getParameterName("tags");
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

    // get the extra tags
    String extraTags = pRequest.getParameter(TAGS);

    String client = pRequest.getParameter(CLIENT);
    if(isLoggingDebug()) {
    	logDebug("Saving extra tags for client " + client);
    }
    // With no client, the tags go on the current request data. A missing tags parameter stores
    // null, which replaces earlier tags.
    if (client == null) {
      pRequestData.setExtraTags(extraTags);
    }
    else {
      // With a client, the tags go on that client's entry. If there is no entry or it is of
      // another type, the call does nothing.
      Object reqData = pRequestData.getClientRequestData().get(client);
      if (reqData instanceof ADCClientRequestData) {
        ((ADCClientRequestData)reqData).setExtraTags(extraTags);
      }
    }
  }
}
