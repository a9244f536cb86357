/*
 * Resolves and post-processes data sources configured in the MetaDb. getHandler reads the /Class
 * entry under a path, checks that the session's identity may use that path, and instantiates the
 * named class by reflection as a DataHandler. translate then rewrites selected columns of rows a
 * handler has read, using the ApiSession's translations. The private constructor leaves this class
 * as a holder of the two static methods.
 */
package valdator.api.object.data;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.session.ApiSession;
import valdator.api.common.session.ApiSessionFactory;
import valdator.roi.ejb.common.SessionController;

import java.util.List;
import java.util.Map;

public final class DataHandlerFactory {

  private DataHandlerFactory() {
  }

  /**
   * returns an initialized DataHandler object
   *
   * @param metaDbPath
   * @return datahandler
   * @throws ApiException
   */
  public static DataHandler getHandler(SessionController sessionController, String metaDbPath) throws ApiException {

    try {
      MetaDb metaDb = sessionController.getMetaDbInstance();
      // The class name is read before the access check, so a missing /Class entry fails first and
      // the catch below reports it as a configuration error.
      String className = metaDb.getSimplePropertyValue(metaDbPath + "/Class")[0];
      // lookup if the current user or any of his groups are in configured identity list
      if (!sessionController.checkAllowedIdentity(metaDbPath)) {
        throw new ApiAccessDeniedException("user not allowed to access this data source");
      }

      // The named class needs a no-argument constructor and must implement DataHandler; otherwise
      // the cast or the construction throws and is reported as an internal error.
      return (DataHandler) Class.forName(className).newInstance();
    } catch (ApiAccessDeniedException e) {
      // Rethrown unchanged so that the general catch below does not turn a denial into an internal
      // error.
      throw e;
    } catch (Exception e) {
      throw new ApiInternalServerErrorException("Could not read configuration for data source at " + metaDbPath, e);
    }
  }

  public static void translate(SessionController sessionController, String metaDbPath,
                               List<Map<String, Object>> data) throws ApiException {
    try {
      MetaDb metaDb = sessionController.getMetaDbInstance();
      // Each value names a column whose cell is replaced by its translation; with no /Translate
      // entry the rows stay as they are.
      String[] translate = metaDb.getSimplePropertyValue(metaDbPath + "/Translate");
      if (translate == null) {
        // nothing to do
        return;
      }
      ApiSession session = ApiSessionFactory.getApiSession(sessionController);
      if (session == null) {
        throw new ApiInternalServerErrorException("No API session found");
      }
      for (Map<String, Object> row : data) {
        for (String key : translate) {
          // Changes rows in place. For example, with Translate ["Status"], Status "open" becomes
          // session.translate("open"). A listed column missing from a row gives null, and toString
          // then throws into ApiException.handle.
          row.put(key, session.translate(row.get(key).toString()));
        }
      }
    } catch (Exception e) {
      ApiException.handle(e);
    }
  }


}
