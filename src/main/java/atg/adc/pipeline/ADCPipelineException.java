/*
 * An ADC exception that can also carry the PipelineResult of a pipeline run. The PipelineResult
 * constructor and setPipelineResult set that result. Every other constructor leaves it null, so
 * callers must check it before use.
 */
package atg.adc.pipeline;

import atg.adc.ADCException;
import atg.service.pipeline.PipelineResult;

/**
 * ADCPipelineException
 * 
 */

public class ADCPipelineException extends ADCException {
  public static final String CLASS_VERSION =
      "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/pipeline/ADCPipelineException.java#2 $$Change: 651448 $";

  public ADCPipelineException() {
    super();
  }

  public ADCPipelineException(PipelineResult pResult) {
    super();
    this.setPipelineResult(pResult);
  }

  public ADCPipelineException(String pStr) {
    super(pStr);
  }

  public ADCPipelineException(Throwable pSourceException) {
    super(pSourceException);
  }

  public ADCPipelineException(String pStr, Throwable pSourceException) {
    super(pStr, pSourceException);
  }

  private PipelineResult mPipelineResult;

  public void setPipelineResult(PipelineResult pPipelineResult) {
    mPipelineResult = pPipelineResult;
  }

  public PipelineResult getPipelineResult() {
    return mPipelineResult;
  }
}
