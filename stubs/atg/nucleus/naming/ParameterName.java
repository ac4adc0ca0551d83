package atg.nucleus.naming;

/**
 * Stand-in for the host framework's name of a page parameter.
 */
public class ParameterName
{
  private String mName;

  private ParameterName(String pName)
  {
    mName = pName;
  }

  public static ParameterName getParameterName(String pName)
  {
    return new ParameterName(pName);
  }

  public String getName()
  {
    return mName;
  }
}
