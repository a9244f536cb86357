package valdator.commons.jboss;

import java.io.File;

/**
 * Folders of the server installation, from the system properties the start sets.
 */
public class JBossPathUtil
{
  /**
   * The server home (system property jboss.server.home.dir).
   */
  public static String getServerHomePath()
  {
    return System.getProperty("jboss.server.home.dir");
  }

  /**
   * The document service's folder: system property valdator.documentservice.path, else
   * "documentservice" in the installation folder (three levels above the server home).
   */
  public static String getDocumentServicePath()
  {
    String path = System.getProperty("valdator.documentservice.path");
    if (path != null)
      return path;
    File install = new File(getServerHomePath()).getAbsoluteFile().getParentFile().getParentFile().getParentFile();
    return new File(install, "documentservice").getPath();
  }
}
