package atg.adc.pipeline;

import atg.nucleus.GenericService;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

/**
 * This is an abstract superclass for all concrete PipelineProcessors
 * implementation.
 * 
 */

public abstract class ADCPipelineProcessor extends GenericService implements
    PipelineProcessor {
  public static final String CLASS_VERSION =
      "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/pipeline/ADCPipelineProcessor.java#2 $$Change: 651448 $";

  //-------------------------------------
  // constants
  //-------------------------------------
  public final static int NO_CHANGE = 1;
  /**
   * Both codes are non-zero, so either keeps the chain running; 0 is reserved for stopping it.
   */
  public final static int MADE_CHANGE = 2;

  //-------------------------------------
  // member variables
  //-------------------------------------
  // 0 stops the chain execution
  private static final int[] CODES = { 0, NO_CHANGE, MADE_CHANGE };

  //-------------------------------------
  // property: RetCodes
  //-------------------------------------
  public int[] getRetCodes() {
    return CODES;
  }

  //-------------------------------------
  // property: Enabled
  //-------------------------------------
  private boolean mEnabled = true;

  /**
   * Controls whether the processor is enabled or not. If this is false, then the
   * processor will do nothing but return NO_CHANGE
   * 
   * @beaninfo
   * @param pEnabled
   */
  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }

  public boolean isEnabled() {
    return mEnabled;
  }

  /**
   * runProcess
   * 
   * This method just calls the abstract updateADCData() method. The concrete
   * subclass needs to implement updateADCData() to take some action and to
   * return the appropriate status integer.
   * 
   * @param pParam
   *          - must be an instance of ADCPipelineArgs
   * @param pResult
   *          - ignored, nothing is added here
   * @return a return status code from the updateADCData() method
   * @exception Exception
   *              - may be thrown by updateADCData method
   **/
  public int runProcess(Object pParam, PipelineResult pResult) throws Exception {
    // A disabled processor skips updateADCData and reports NO_CHANGE, so the chain continues past
    // it.
    int returnValue = NO_CHANGE;
    if (isEnabled()) {
      // Throws ClassCastException if the pipeline parameter is not an ADCPipelineArgs.
      ADCPipelineArgs args = (ADCPipelineArgs) pParam;
      // The subclass's return value is passed through unchecked; CheckForNoInsertProcessor returns
      // 0 here to stop the chain.
      returnValue = updateADCData(args);
      if (isLoggingDebug()) {
        logDebug("returning " + returnValue);
      }
    }
    return returnValue;
  }

  /**
   * Abstract update method. Concrete subclasses append their data to the
   * current ADCData instance of the given args.
   * 
   * @param pArgs
   *          - information about the ADC data gathering pipeline
   * @return MADE_CHANGE or NO_CHANGE
   **/
  public abstract int updateADCData(ADCPipelineArgs pArgs);
}
