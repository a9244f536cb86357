package valdator.commons.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the steps of the server's start (services starting, autoupdates running) to the
 * start description file <code>log/valdatorcore_start.log</code> under the server home
 * (system property jboss.server.home.dir), and to the log.
 */
public class ValdatorCoreStartDescLogger
{
  public static final String FILE_NAME = "valdatorcore_start.log";

  /** ident written before each entry, for all start loggers (null: none) */
  private static volatile String logIdent = null;

  public void setLogIdent(String logIdent)
  {
    ValdatorCoreStartDescLogger.logIdent = logIdent;
  }

  /**
   * Appends one entry to the start description file.
   *
   * @param desc   what is being done
   * @param detail details (progress, newlines), written after the description
   */
  public void writeDescToFile(String desc, String detail)
  {
    String ident = logIdent;
    String line = (ident != null ? "[" + ident + "] " : "") + (desc != null ? desc : "")
        + (detail != null ? detail : "");
    Log.info(line.trim());

    File file = getDescFile();
    if (file == null)
      return;

    synchronized (ValdatorCoreStartDescLogger.class)
    {
      try
      {
        file.getParentFile().mkdirs();
        Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        try
        {
          w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + line + "\n");
        }
        finally
        {
          w.close();
        }
      }
      catch (Exception e)
      {
        Log.debug("Could not write start description", e);
      }
    }
  }

  private static File getDescFile()
  {
    String serverHome = System.getProperty("jboss.server.home.dir");
    if (serverHome == null || serverHome.length() == 0)
      return null;
    return new File(new File(serverHome, "log"), FILE_NAME);
  }
}
