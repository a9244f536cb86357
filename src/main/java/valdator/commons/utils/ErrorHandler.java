package valdator.commons.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * What happens when the autoupdates fail.
 */
public class ErrorHandler
{
  /** system property: "true" stops the start at the first failing autoupdate */
  public static final String ABORT_PROPERTY = "valdator.autoupdate.abortOnFailure";

  /** file in the installation folder (written by handleError) telling of the last failure */
  public static final String ERROR_FILE = "autoupdate_error.log";

  /**
   * Whether a failing autoupdate stops the start: system property
   * valdator.autoupdate.abortOnFailure, or a file "abortOnAutoupdateFailure" in the
   * installation folder.
   */
  public static boolean abortOnAutoupdateFailure(String installPath)
  {
    if (Boolean.parseBoolean(System.getProperty(ABORT_PROPERTY, "false")))
      return true;
    return installPath != null && new File(installPath, "abortOnAutoupdateFailure").exists();
  }

  /**
   * Reports the failure: printed and appended to autoupdate_error.log in the installation
   * folder.
   *
   * @param activation the failure happened while activating the application (after the database
   *                   updates)
   */
  public static void handleError(String installPath, Throwable t, boolean activation) throws Exception
  {
    String what = activation ? "Activating the application failed" : "Autoupdate failed";
    System.err.println(what + ": " + t);
    t.printStackTrace(System.err);
    if (installPath == null)
      return;
    File file = new File(installPath, ERROR_FILE);
    PrintStream ps = new PrintStream(new FileOutputStream(file, true), true, "UTF-8");
    try
    {
      ps.println(new Date() + " " + what + ":");
      t.printStackTrace(ps);
      ps.println();
    }
    finally
    {
      ps.close();
    }
  }
}
