package atg.nucleus;

/**
 * Stand-in for the host framework's service base class: logging switches (error and warning on,
 * debug off) that write to the console, and the start hook.
 */
public class GenericService
{
  //-------------------------------------
  private boolean mLoggingError = true;
  private boolean mLoggingWarning = true;
  private boolean mLoggingDebug = false;

  public boolean isLoggingError()
  {
    return mLoggingError;
  }

  public boolean isLoggingWarning()
  {
    return mLoggingWarning;
  }

  public boolean isLoggingDebug()
  {
    return mLoggingDebug;
  }

  //-------------------------------------
  /**
   * Called when the service starts.
   */
  public void doStartService()
    throws ServiceException
  {
  }

  //-------------------------------------
  public void logError(Object pMessage)
  {
    log("Error", pMessage);
  }

  public void logWarning(Object pMessage)
  {
    log("Warning", pMessage);
  }

  public void logDebug(Object pMessage)
  {
    log("Debug", pMessage);
  }

  /**
   * Writes one line: the level, this service's class and the message or throwable.
   */
  protected void log(String pLevel, Object pMessage)
  {
    System.out.println("**** " + pLevel + "\t" + getClass().getName() + "\t" + pMessage);
  }
}
