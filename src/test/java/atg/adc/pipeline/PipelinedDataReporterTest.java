/*
 * Checks how PipelinedDataReporter reports a chain that fails. Each test builds a one-processor
 * chain through failure(), runs processADCData on an empty ADCRequestData and inspects the
 * ADCException that comes back. The three cases are a processor that throws, a processor that
 * records errors in the PipelineResult, and an args class that is not an ADCPipelineArgs.
 */
package atg.adc.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.adc.ADCException;
import atg.adc.ADCRequestData;
import atg.service.pipeline.PipelineManager;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;
import atg.service.pipeline.RunProcessException;

import org.junit.Test;

/**
 * The error paths of PipelinedDataReporter.
 */
public class PipelinedDataReporterTest
{
  /**
   * @return the exception that the reporter throws for a chain of the processor
   */
  private static ADCException failure(PipelineProcessor pProcessor, String pArgsClass)
  {
    // A new PipelineManager on each call keeps chains from one test out of the next; the reporter
    // finds the one-processor chain by the name "chain".
    PipelineManager manager = new PipelineManager();
    manager.setChain("chain", new PipelineProcessor[] {pProcessor});
    PipelinedDataReporter reporter = new PipelinedDataReporter();
    reporter.setPipelineManager(manager);
    reporter.setProcessADCDataChainName("chain");
    // The args class is given by name, so the third test can name a class that is not an
    // ADCPipelineArgs.
    reporter.setPipelineArgsClass(pArgsClass);
    try {
      reporter.processADCData(new ADCRequestData());
    }
    catch (ADCException e) {
      return e;
    }
    // Reaching this point means processADCData returned without an ADCException, which fails the
    // test; the return after it is never reached because fail throws.
    fail();
    return null;
  }

  @Test
  public void testFailingProcessor()
  {
    ADCPipelineProcessor processor = new ADCPipelineProcessor() {
      public int updateADCData(ADCPipelineArgs pArgs)
      {
        // PipelineManager.runProcess catches any Exception a processor throws and wraps it in a
        // RunProcessException, so the reporter's exception holds that as its cause and "broken"
        // one level further down.
        throw new IllegalStateException("broken");
      }
    };
    ADCException e = failure(processor, "atg.adc.pipeline.ADCPipelineArgs");
    assertTrue(e.getCause() instanceof RunProcessException);
    assertEquals("broken", e.getCause().getCause().getMessage());
  }

  @Test
  public void testErrorsInResult()
  {
    PipelineProcessor processor = new PipelineProcessor() {
      public int[] getRetCodes()
      {
        return new int[] {1};
      }

      public int runProcess(Object pParam, PipelineResult pResult)
      {
        // The processor returns normally with an error in the result, so the reporter has to
        // notice the error itself; the test expects it to throw an ADCPipelineException that
        // carries the result.
        pResult.addError("key", "failed");
        return 1;
      }
    };
    ADCException e = failure(processor, "atg.adc.pipeline.ADCPipelineArgs");
    assertTrue(((ADCPipelineException) e).getPipelineResult().hasErrors());
  }

  @Test
  public void testArgsClassThatIsNotADCPipelineArgs()
  {
    ADCException e = failure(new AppendStringProcessor(), "java.util.HashMap");
    assertEquals("The class java.util.HashMap is not an ADCPipelineArgs.", e.getMessage());
  }
}
