package atg.service.perfmonitor;

/**
 * Stand-in for the host framework's exception for an operation ended out of turn.
 */
public class PerfStackMismatchException extends Exception
{
  public PerfStackMismatchException(String pMessage)
  {
    super(pMessage);
  }
}
