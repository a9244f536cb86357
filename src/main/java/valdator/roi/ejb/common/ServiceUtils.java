package valdator.roi.ejb.common;

/**
 * The state of the server the services wait for: the web application has started (system property
 * valdator.roi.server.Started, set by ServerStartedServlet) and the autoupdates have finished
 * (valdator.roi.autoupdate.Finished, set by AutoUpdateApplicationService). The services start their
 * work one at a time, synchronized on synchronizer.
 */
public class ServiceUtils {

   public static final Object synchronizer = new Object();

   public static boolean systemStarted() {
      return "true".equals(System.getProperty("valdator.roi.server.Started"));
   }

   public static boolean autoupdateFinished() {
      return "true".equals(System.getProperty("valdator.roi.autoupdate.Finished"));
   }
}
