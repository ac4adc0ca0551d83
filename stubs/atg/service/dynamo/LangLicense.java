package atg.service.dynamo;

import java.util.Locale;

/**
 * Stand-in for the host framework's language settings.
 */
public class LangLicense
{
  /**
   * @return the default locale
   */
  public static Locale getLicensedDefault()
  {
    return Locale.getDefault();
  }
}
