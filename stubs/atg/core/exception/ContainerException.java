package atg.core.exception;

/**
 * Stand-in for the host framework's base exception with an optional cause.
 */
public class ContainerException extends Exception
{
  public ContainerException()
  {
    super();
  }

  public ContainerException(String pMessage)
  {
    super(pMessage);
  }

  public ContainerException(Throwable pCause)
  {
    super(pCause);
  }

  public ContainerException(String pMessage, Throwable pCause)
  {
    super(pMessage, pCause);
  }
}
