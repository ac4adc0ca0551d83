package atg.beans;

/**
 * Stand-in for the host framework's exception for a property that an object does not have.
 */
public class PropertyNotFoundException extends Exception
{
  public PropertyNotFoundException(String pMessage, Throwable pCause)
  {
    super(pMessage, pCause);
  }
}
