package valdator.commons.string;

/**
 * Changes strings for use as names.
 */
public class StringModifierUtils
{
  /** characters that are not allowed in file names */
  private static final String FILENAME_CHARS = "\\/:*?\"<>|";

  /**
   * Replaces each character that is not allowed in a file name by '_'.
   */
  public static String filterFileNameChars(String name)
  {
    return filterFileNameChars(name, "_");
  }

  /**
   * Replaces each character that is not allowed in a file name (\ / : * ? " < > | and control
   * characters) by the replacement; null stays null.
   */
  public static String filterFileNameChars(String name, String replacement)
  {
    if (name == null)
      return null;
    StringBuilder sb = new StringBuilder(name.length());
    for (int i = 0; i < name.length(); i++)
    {
      char c = name.charAt(i);
      if (c < ' ' || FILENAME_CHARS.indexOf(c) >= 0)
        sb.append(replacement);
      else
        sb.append(c);
    }
    return sb.toString();
  }
}
