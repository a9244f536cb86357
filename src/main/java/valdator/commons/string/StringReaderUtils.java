package valdator.commons.string;

import java.util.ArrayList;
import java.util.List;

/**
 * Static string helpers for reading form values.
 */
public class StringReaderUtils
{
  /**
   * "" for null, else the value's text.
   */
  public static String getStrValue(Object value)
  {
    return value == null ? "" : value.toString();
  }

  /**
   * The parts between the delimiters (no regular expression); empty parts are left out, so ""
   * gives none.
   */
  public static List<String> tokenizer(String s, String delimiter)
  {
    List<String> tokens = new ArrayList<String>();
    int start = 0;
    int pos;
    while ((pos = s.indexOf(delimiter, start)) >= 0)
    {
      if (pos > start)
        tokens.add(s.substring(start, pos));
      start = pos + delimiter.length();
    }
    if (start < s.length())
      tokens.add(s.substring(start));
    return tokens;
  }

  /**
   * The parts between the delimiters as array, see {@link #tokenizer(String, String)}; null gives
   * an empty array.
   */
  public static String[] getStringArray(String s, String delimiter)
  {
    if (s == null)
      return new String[0];
    List<String> tokens = tokenizer(s, delimiter);
    return tokens.toArray(new String[tokens.size()]);
  }
}
