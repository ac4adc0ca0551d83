package atg.adc.pipeline;

import atg.adc.ADCClientRequestData;
import atg.adc.ADCRequestData;

/**
 * Adds extra tags to the ADC data. There are 2 types of extra tags that can be
 * present: Those set on the request data and those set on the client request
 * data. This processor does nothing if neither exists.
 * 
 */

public class ExtraTagsProcessor extends ADCPipelineProcessor {
  public static final String CLASS_VERSION =
      "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/pipeline/ExtraTagsProcessor.java#2 $$Change: 651448 $";

  /**
   * This method is the execution point for the extra tags processing
   * 
   * @param pArgs
   *          <code>ADCPipelineArgs</code> object
   * @return could be NO_CHANGE or MADE_CHANGE
   */
  public int updateADCData(ADCPipelineArgs pArgs) {
    ADCRequestData requestData = pArgs.getADCRequestData();
    ADCClientRequestData clientRequestData = (ADCClientRequestData) requestData
        .getClientRequestData().get(pArgs.getADCClientName());
    StringBuffer data = pArgs.getCurrentADCData().getData();
    int change = NO_CHANGE;
    // Request-level tags are appended before client-level tags. A null value skips only that one;
    // MADE_CHANGE if at least one was appended.
    String extraTags = requestData.getExtraTags();
    if (extraTags != null) {
      data.append(extraTags);
      change = MADE_CHANGE;
    }
    extraTags = clientRequestData.getExtraTags();
    if (extraTags != null) {
      data.append(extraTags);
      change = MADE_CHANGE;
    }

    return change;
  }
}
