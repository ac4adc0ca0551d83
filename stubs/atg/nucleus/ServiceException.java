package atg.nucleus;

/**
 * Stand-in for the host framework's exception for a service that cannot start.
 */
public class ServiceException extends Exception
{
  public ServiceException(String pMessage)
  {
    super(pMessage);
  }
}
