package valdator.roi.ejb.common;

/**
 * The installed content backend handler; null when content is kept in the database only (no
 * backend installed).
 */
public class BackendHelper {

   public static BackendHandlerInterface backendInterface = null;
}
