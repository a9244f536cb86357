package valdator.api.object.data;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.utils.MetaDbToProperty;
import valdator.api.config.common.MetaDbUtil;
import valdator.api.object.handlers.ObjectHandler;
import valdator.api.object.impl.ObjectImpl;
import valdator.api.object.providers.ObjectProvider;
import valdator.api.object.providers.ProviderResult;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Use provider as data handler.
 * <p>
 * Additional properties:
 * <ul>
 *   <li>Provider: id of the provider to be used</li>
 *   <li>Columns: must be a list structure containing the properties to be read. The property
 *   name can be chosen freely and is later returned in the resulting datahandler map.</li>
 *   <li>Source: is used as source parameter of the provider</li>
 *   <li>Query: optional query parameter of the provider, defaults to the incoming query</li>
 *   <li>Start: optional start parameter of the provider</li>
 *   <li>Limit: optional limit parameter of the provider</li>
 *   <li>Parameters: passed as parameters to the provider</li>
 * </ul>
 * </p>
 */
public class ProviderDataHandler extends BaseDataHandler {

  @Override
  public List<Map<String, Object>> read(final valdator.roi.ejb.common.SessionController sc, final String source,
      final String query, final PropertyMap parameters) throws ApiException {
    try (MetaDbUtil db = new MetaDbUtil(sc, source +"/", true)) {
      String providerKey = db.getString("Provider");
      ObjectProvider provider = ObjectImpl.getProvider(providerKey);
      if (provider == null) {
        throw new ApiNotFoundException("Unknown provider " + providerKey);
      }
      Map<String, String> columns = new HashMap<>();
      for (String column : db.listEntries("Columns")) {
        columns.put(column, db.getString("Columns/" + column));
      }

      ProviderResult result = provider.getObjects(
          sc,
          db.getString("Source"),
          db.getString("Query", query),
          columns.values(),
          new valdator.api.common.utils.MetaDbToProperty(db).getBundle("Parameters").getMap(),
          null,
          null,
          db.getInt("Start", 0),
          db.getInt("Limit", Integer.MAX_VALUE));

      List<Map<String, Object>> resultList = new ArrayList<>(result.objects.size());
      for (ObjectHandler object : result.objects) {
        PropertyMap properties = object.get(columns.values());
        Map<String, Object> row = new HashMap<>();
        for (Map.Entry<String, String> column : columns.entrySet()) {
          row.put(column.getKey(), Property.unwrap(properties.get(column.getValue())));
        }
        resultList.add(row);
      }
      return resultList;
    }
  }
}
