package atg.core.util;

import java.util.regex.Pattern;

/**
 * Stand-in for the host framework's page pattern: '*' matches any run of characters, every other
 * character stands for itself, and the whole path must match.
 */
public class PagePattern
{
  private Pattern mPattern;

  private PagePattern(Pattern pPattern)
  {
    mPattern = pPattern;
  }

  public static PagePattern compile(String pPattern)
  {
    StringBuilder regex = new StringBuilder();
    for (String literal : pPattern.split("\\*", -1)) {
      if (regex.length() > 0)
        regex.append(".*");
      regex.append(Pattern.quote(literal));
    }
    return new PagePattern(Pattern.compile(regex.toString(), Pattern.DOTALL));
  }

  public boolean matches(String pPath)
  {
    return mPattern.matcher(pPath).matches();
  }
}
