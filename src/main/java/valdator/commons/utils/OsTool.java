package valdator.commons.utils;

/**
 * The operating system the JVM runs on.
 */
public class OsTool
{
  /**
   * "WINDOWS", "MAC" or "UNIX".
   */
  public static String getOs()
  {
    String os = System.getProperty("os.name", "").toLowerCase();
    if (os.startsWith("windows"))
      return "WINDOWS";
    if (os.startsWith("mac"))
      return "MAC";
    return "UNIX";
  }

  /**
   * "Windows" on Windows, else "Unix".
   */
  public static String getUnixOrWindows()
  {
    return getOs().equals("WINDOWS") ? "Windows" : "Unix";
  }
}
