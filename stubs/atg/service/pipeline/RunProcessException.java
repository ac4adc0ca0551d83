package atg.service.pipeline;

/**
 * Stand-in for the host framework's exception for a chain that could not run to its end.
 */
public class RunProcessException extends Exception
{
  public RunProcessException(String pMessage, Throwable pCause)
  {
    super(pMessage, pCause);
  }
}
