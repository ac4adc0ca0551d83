package atg.service.perfmonitor;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the host framework's performance monitor: keeps each thread's stack of open
 * operations, so that every end must match the latest start.
 */
public class PerformanceMonitor
{
  private static final ThreadLocal sOperations = ThreadLocal.withInitial(ArrayDeque::new);

  public static void startOperation(String pOpName, String pParameter)
  {
    ((Deque) sOperations.get()).push(pOpName + ":" + pParameter);
  }

  /**
   * @exception PerfStackMismatchException if this is not the latest open operation
   */
  public static void endOperation(String pOpName, String pParameter)
    throws PerfStackMismatchException
  {
    Deque operations = (Deque) sOperations.get();
    String operation = pOpName + ":" + pParameter;
    if (!operation.equals(operations.peek()))
      throw new PerfStackMismatchException("Ended " + operation + " while " + operations.peek() + " is open");
    operations.pop();
  }
}
