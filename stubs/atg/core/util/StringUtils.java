package atg.core.util;

/**
 * Stand-in for the host framework's string helpers.
 */
public class StringUtils
{
  /**
   * @return true if the string is null or has no characters
   */
  public static boolean isEmpty(String pString)
  {
    return pString == null || pString.length() == 0;
  }

  /**
   * @return the string with every occurrence of pOld replaced by pNew
   */
  public static String replace(String pString, String pOld, String pNew)
  {
    return pString.replace(pOld, pNew);
  }
}
