/*
 * A gate processor that returns 0 to stop the pipeline chain when the request data, or the
 * per-client request data stored under the args' client name, is flagged not to tag the current
 * page. Otherwise it returns CONTINUE. It adds nothing to the ADC data.
 */
package atg.adc.pipeline;

import atg.adc.ADCClientRequestData;
import atg.adc.ADCRequestData;

/**
 * Stops the pipeline when the current page is marked as not to be tagged.
 * 
 */

public class CheckForNoInsertProcessor extends ADCPipelineProcessor {
  public static final String CLASS_VERSION =
      "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/pipeline/CheckForNoInsertProcessor.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constants
  //-------------------------------------
  public final static int CONTINUE = 1;

  //-------------------------------------
  // member variables
  //-------------------------------------
  // 0 stops the chain execution
  private static final int[] RETURN_CODES = { 0, CONTINUE };

  //-------------------------------------
  // property: RetCodes
  //-------------------------------------
  public int[] getRetCodes() {
    // This replaces the parent's {0, NO_CHANGE, MADE_CHANGE} with {0, CONTINUE}. CONTINUE has the
    // same value, 1, as NO_CHANGE.
    return RETURN_CODES;
  }

  public int updateADCData(ADCPipelineArgs pArgs) {
    ADCRequestData requestData = pArgs.getADCRequestData();
    // The per-client entry is looked up by getADCClientName(), so the args must have a client name
    // set before this runs.
    ADCClientRequestData clientRequestData = (ADCClientRequestData) requestData
        .getClientRequestData().get(pArgs.getADCClientName());

    // Either flag alone stops the chain. Because of short-circuit evaluation, the client data is
    // not consulted when the request-level flag is already set.
    if (requestData.isNoTagForCurrentPage()
        || clientRequestData.isNoTagForCurrentPage()) {
      if (isLoggingDebug()) {
        logDebug("ADCRequestData is marked \"noTagForCurrentPag\", returning STOP_CHAIN_EXECUTION");
      }
      // stop chain execution
      return 0;
    }
    else {
      if (isLoggingDebug()) {
        logDebug("ADCRequestData is not marked \"noTagForCurrentPag\", returning CONTINUE");
      }
      return CONTINUE;
    }
  }
}
