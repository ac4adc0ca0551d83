package atg.service.pipeline;

/**
 * Stand-in for the host framework's pipeline processor: one link of a chain.
 */
public interface PipelineProcessor
{
  /**
   * @return the return codes this processor may give; 0 ends the chain
   */
  public int[] getRetCodes();

  /**
   * Processes the chain's parameter object.
   * @return a return code; 0 ends the chain
   */
  public int runProcess(Object pParam, PipelineResult pResult)
    throws Exception;
}
