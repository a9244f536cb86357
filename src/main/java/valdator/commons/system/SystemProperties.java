package valdator.commons.system;

import java.nio.charset.Charset;

/**
 * Settings of the system the server runs on.
 */
public class SystemProperties
{
  /** system property naming the charset the server writes texts in */
  public static final String CHARSET_PROPERTY = "valdator.charset";

  /**
   * The charset texts are written in: system property valdator.charset, default UTF-8.
   */
  public static String getCharsetName()
  {
    return System.getProperty(CHARSET_PROPERTY, "UTF-8");
  }

  public static Charset getCharset()
  {
    return Charset.forName(getCharsetName());
  }
}
