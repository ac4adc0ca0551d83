package atg.service.pipeline;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host framework's result of a chain run: the errors that processors add.
 */
public class PipelineResult
{
  private Map mErrors = new LinkedHashMap();

  public void addError(Object pKey, Object pError)
  {
    mErrors.put(pKey, pError);
  }

  public boolean hasErrors()
  {
    return !mErrors.isEmpty();
  }
}
