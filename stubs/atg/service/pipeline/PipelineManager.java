package atg.service.pipeline;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host framework's pipeline manager: named chains of processors, each run in
 * order on one parameter object until a processor returns 0.
 */
public class PipelineManager
{
  private Map mChains = new HashMap();

  /**
   * Defines or replaces the chain of that name.
   */
  public synchronized void setChain(String pChainName, PipelineProcessor[] pProcessors)
  {
    mChains.put(pChainName, pProcessors);
  }

  //-------------------------------------
  /**
   * Runs the chain on the parameter object.
   * @exception RunProcessException if there is no such chain or a processor throws
   */
  public PipelineResult runProcess(String pChainName, Object pParam)
    throws RunProcessException
  {
    PipelineProcessor[] processors;
    synchronized (this) {
      processors = (PipelineProcessor[]) mChains.get(pChainName);
    }
    if (processors == null)
      throw new RunProcessException("No chain named " + pChainName, null);

    PipelineResult result = new PipelineResult();
    for (int i = 0; i < processors.length; i++) {
      int returnCode;
      try {
        returnCode = processors[i].runProcess(pParam, result);
      }
      catch (Exception e) {
        throw new RunProcessException("Chain " + pChainName + " failed in " + processors[i], e);
      }
      if (returnCode == 0)
        break;
    }
    return result;
  }
}
