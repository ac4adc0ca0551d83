package atg.adc.pipeline;

import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

/**
 * Appends a simple string to the ADC data result.
 * 
 */

public class AppendStringProcessor extends ADCPipelineProcessor {
  public static final String CLASS_VERSION =
      "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/pipeline/AppendStringProcessor.java#2 $$Change: 651448 $";

  private static final String PERFORM_MONITOR_NAME = "AppendStringProcessor";

  //-------------------------------------
  // proeprty: Value
  //-------------------------------------
  private String mValue;

  /**
   * Value property
   */
  public void setValue(String pValue) {
    mValue = pValue;
  }

  public String getValue() {
    return mValue;
  }

  /**
   * Main execution method. The value is appended to the current ADC data
   * String buffer of the passed in ADC data container.
   * 
   * @param pArgs
   *          - the pipeline parameters container
   * @return NO_CHANGE if no value is set, otherwise MADE_CHANGE
   **/
  public int updateADCData(ADCPipelineArgs pArgs) {
    // A null value appends nothing, skips the performance monitor and reports NO_CHANGE. Any
    // non-null value reports MADE_CHANGE.
    if (getValue() == null) {
      return NO_CHANGE;
    }
    String perfName = "updateADCData";
    PerformanceMonitor.startOperation(PERFORM_MONITOR_NAME, perfName);
    boolean perfCancelled = false;
    try {
      StringBuffer data = pArgs.getCurrentADCData().getData();
      data.append(getValue());
    }
    finally {
      // Ending the monitored operation in finally keeps start and end paired even if appending
      // throws. A stack mismatch is only logged, never rethrown.
      try {
        if (!perfCancelled) {
          PerformanceMonitor.endOperation(PERFORM_MONITOR_NAME, perfName);
          perfCancelled = true;
        }
      }
      catch (PerfStackMismatchException e) {
        if (isLoggingWarning()) {
          logWarning(e);
        }
      }
    }

    return MADE_CHANGE;
  }
}
