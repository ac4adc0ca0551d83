package atg.core.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Stand-in for the host framework's resource helper: messages from a resource bundle.
 */
public class ResourceUtils
{
  public static String getMsgResource(String pKey, String pResourceName, ResourceBundle pBundle)
  {
    return pBundle.getString(pKey);
  }

  /**
   * @return the message with its {n} arguments filled in
   */
  public static String getMsgResource(String pKey, String pResourceName, ResourceBundle pBundle,
                                      Object[] pArgs)
  {
    return MessageFormat.format(pBundle.getString(pKey), pArgs);
  }
}
