package valdator.api.object.data;

import valdator.api.common.beans.common.PropertyMap;
import valdator.roi.ejb.common.SessionController;

import java.util.List;
import java.util.Map;

/**
 *
 * Interface handling all kinds of data
 *
 */
public interface DataHandler {

  /**
   * create data
   *
   * @param sessionController
   * @param metaDbPath
   * @param query
   * @param parameters
   * @return number of created items
   * @throws Exception
   */
  int create(SessionController sessionController, String metaDbPath, String query, PropertyMap parameters)
      throws Exception;

  /**
   * read multiple items from a data source
   *
   * @param sessionController
   * @param metaDbPath
   * @param query
   * @param parameters
   * @return list with items as Map (key= columnname)
   * @throws Exception
   */
  List<Map<String, Object>> read(SessionController sessionController, String metaDbPath, String query,
                                 PropertyMap parameters) throws Exception;

  /**
   * read single data
   *
   * @param sessionController
   * @param metaDbPath
   * @param query
   * @param parameters
   * @return item
   * @throws Exception
   */
  Map<String, Object> get(SessionController sessionController, String metaDbPath, String query, PropertyMap parameters)
      throws Exception;

  /**
   * update data
   *
   * @param sessionController
   * @param metaDbPath
   * @param query
   * @param parameters
   * @return number of updated items
   * @throws Exception
   */
  int update(SessionController sessionController, String metaDbPath, String query, PropertyMap parameters)
      throws Exception;

  /**
   * delete data
   *
   * @param sessionController
   * @param metaDbPath
   * @param query
   * @param parameters
   * @return number of deleted items
   * @throws Exception
   */
  int delete(SessionController sessionController, String metaDbPath, String query, PropertyMap parameters)
      throws Exception;
}
