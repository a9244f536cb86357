/*
 * Default base for DataHandler implementations: create, update and delete return 0, get returns
 * null, and read delegates to the deprecated getRows, which returns null here. A subclass
 * overrides only the operations it supports. One that overrides read directly bypasses getRows,
 * while a subclass that overrides only getRows still answers read calls.
 */
package valdator.api.object.data;

import valdator.api.common.beans.common.PropertyMap;
import valdator.roi.ejb.common.SessionController;

import java.util.List;
import java.util.Map;

public abstract class BaseDataHandler implements DataHandler {

  @Override
  public int create(SessionController sessionController, String metaDbPath, String query, PropertyMap parameters)
      throws Exception {
    // not implemented
    return 0;
  }

  @Override
  public List<Map<String, Object>> read(SessionController sessionController, String metaDbPath, String query,
                                        PropertyMap parameters) throws Exception {
    // This delegation keeps getRows-based subclasses reachable through read; without it their rows
    // would never be returned.
    return getRows(sessionController, metaDbPath, query, parameters);
  }

  @Override
  public Map<String, Object> get(SessionController sessionController, String metaDbPath, String key,
                                 PropertyMap parameters) throws Exception {
    // not implemented
    return null;
  }

  @Override
  public int update(SessionController sessionController, String metaDbPath, String query, PropertyMap parameters)
      throws Exception {
    // not implemented
    return 0;
  }

  @Override
  public int delete(SessionController sessionController, String metaDbPath, String query, PropertyMap parameters)
      throws Exception {
    // not implemented
    return 0;
  }

  /**
   * @deprecated use {@link BaseDataHandler#read(SessionController, String, String, PropertyMap)} instead
   */
  @Deprecated
  public List<Map<String, Object>> getRows(SessionController sessionController, String metaDbPath, String query,
                                           PropertyMap parameters) throws Exception {
    // not implemented
    return null;
  }
}
