package valdator.commons.file;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts files whose name matches a pattern in which the wildcard character stands for any
 * number of characters (e.g. "OSL_PIPE*" with '*').
 */
public class WildcardFilter implements FileFilter
{
  private final String pattern;
  private final char wildcard;

  public WildcardFilter(String pattern, char wildcard)
  {
    this.pattern = pattern;
    this.wildcard = wildcard;
  }

  public boolean accept(File file)
  {
    return matches(file.getName());
  }

  public boolean matches(String name)
  {
    StringBuilder regex = new StringBuilder();
    StringBuilder literal = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++)
    {
      char c = pattern.charAt(i);
      if (c == wildcard)
      {
        if (literal.length() > 0)
          regex.append(java.util.regex.Pattern.quote(literal.toString()));
        literal.setLength(0);
        regex.append(".*");
      }
      else
        literal.append(c);
    }
    if (literal.length() > 0)
      regex.append(java.util.regex.Pattern.quote(literal.toString()));
    return name.matches(regex.toString());
  }
}
