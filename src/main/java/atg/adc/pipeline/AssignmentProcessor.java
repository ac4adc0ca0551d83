package atg.adc.pipeline;

import atg.adc.ADCRequestData;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

/**
 * Simple assignment statement processor.
 * 
 */

public class AssignmentProcessor extends ADCPipelineProcessor {
  public static final String CLASS_VERSION =
      "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/pipeline/AssignmentProcessor.java#2 $$Change: 651448 $";

  private static final String PERFORM_MONITOR_NAME = "AssignmentProcessor";

  //-------------------------------------
  // default values
  //-------------------------------------
  public static final String DEFAULT_QUOTE = "\"";

  //-------------------------------------
  // proeprty: Quote
  //-------------------------------------
  private String mQuote = DEFAULT_QUOTE;

  public void setQuote(String pQuote) {
    mQuote = pQuote;
  }

  public String getQuote() {
    return mQuote;
  }

  //-------------------------------------
  // proeprty: StatementPrefix
  //-------------------------------------
  private String mStatementPrefix;

  public void setStatementPrefix(String pStatementPrefix) {
    mStatementPrefix = pStatementPrefix;
  }

  public String getStatementPrefix() {
    return mStatementPrefix;
  }

  //-------------------------------------
  // proeprty: VariableName
  //-------------------------------------
  private String mVariableName;

  public void setVariableName(String pVariableName) {
    mVariableName = pVariableName;
  }

  public String getVariableName() {
    return mVariableName;
  }

  //-------------------------------------
  // proeprty: VariableValue
  //-------------------------------------
  private String mVariableValue;

  public void setVariableValue(String pVariableValue) {
    mVariableValue = pVariableValue;
  }

  public String getVariableValue() {
    return mVariableValue;
  }

  /**
   * Main execution method. Builds an assignment statement based on the statement
   * prefix, the variable name and the variable value.
   * 
   * By default the value is simply the configured property; subclasses may
   * override getVariableValue(ADCRequestData) to supply another value.
   * 
   * @param pArgs
   *          - the pipeline parameters container
   * @return MADE_CHANGE. currently, this method never returns NO_CHANGE
   **/
  public int updateADCData(ADCPipelineArgs pArgs) {
    String perfName = "updateADCData";
    PerformanceMonitor.startOperation(PERFORM_MONITOR_NAME, perfName);
    boolean perfCancelled = false;
    try {
      StringBuffer data = pArgs.getCurrentADCData().getData();

      // With prefix "var", name "x", value "1" and the default quote, this appends: var x = "1";
      // then a newline. StringBuffer.append writes "null" for any null part.
      data.append(getStatementPrefix());
      data.append(" ");
      data.append(getVariableName());
      data.append(" = ");
      data.append(getQuote());
      // Goes through the request-data overload so subclasses can compute the value per request.
      data.append(getVariableValue(pArgs.getADCRequestData()));
      data.append(getQuote());
      data.append(";\n");
    }
    finally {
      // Ending the monitored operation in finally keeps start and end paired if building the
      // statement throws. A stack mismatch is logged, not rethrown.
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

  /**
   * Default ignores the request data and returns the configured variableValue property.
   */
  protected String getVariableValue(ADCRequestData pRequestData) {
    return getVariableValue();
  }
}
