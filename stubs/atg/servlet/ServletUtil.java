package atg.servlet;

/**
 * Stand-in for the host framework's servlet utilities: the request that the current thread
 * serves.
 */
public class ServletUtil
{
  private static final ThreadLocal sCurrentRequest = new ThreadLocal();

  public static DynamoHttpServletRequest getCurrentRequest()
  {
    return (DynamoHttpServletRequest) sCurrentRequest.get();
  }

  /**
   * Binds the request to the current thread; null clears it.
   */
  public static void setCurrentRequest(DynamoHttpServletRequest pRequest)
  {
    sCurrentRequest.set(pRequest);
  }

  /**
   * @return false: Jetty, which serves the requests here, is not that server
   */
  public static boolean isDynamoJ2EEServer()
  {
    return false;
  }
}
