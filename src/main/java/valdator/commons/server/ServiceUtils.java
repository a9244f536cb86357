package valdator.commons.server;

/**
 * State of the server's services.
 */
public class ServiceUtils
{
  /**
   * Whether the autoupdates have finished (system property valdator.roi.autoupdate.Finished,
   * set by the autoupdate service).
   */
  public static boolean autoupdateFinished()
  {
    return "true".equals(System.getProperty("valdator.roi.autoupdate.Finished"));
  }
}
