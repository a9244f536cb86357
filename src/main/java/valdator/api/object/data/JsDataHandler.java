/*
 * Hands every CRUD operation to a script configured in MetaDb for the given source, with a command
 * name telling the script which operation it serves. run builds a scripting context holding the
 * session controller, query, unwrapped parameters and command. It then evaluates either inline
 * script text or a stored content object. Reads convert the script's return value into a list of
 * plain maps, and writes read it as an integer count.
 */
package valdator.api.object.data;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.utils.Objects;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.scripting.EngineContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsDataHandler extends BaseDataHandler {

  @Override
  public int create(final valdator.roi.ejb.common.SessionController sc, final String source, final String query,
      final PropertyMap parameters) {

    // All four operations share one script, which tells them apart by the command variable, here
    // "create".
    return update(sc, source, query, parameters, "create");
  }

  @Override
  public List<Map<String, Object>> read(final valdator.roi.ejb.common.SessionController sc, final String source,
      final String query, final PropertyMap parameters) {

    return query(sc, source, query, parameters, "read");
  }

  @Override
  public int update(final valdator.roi.ejb.common.SessionController sc, final String source, final String query,
      final PropertyMap parameters) {

    return update(sc, source, query, parameters, "update");
  }

  @Override
  public int delete(final valdator.roi.ejb.common.SessionController sc, final String source, final String query,
      final PropertyMap parameters) {

    return update(sc, source, query, parameters, "delete");
  }

  private List<Map<String, Object>> query(final valdator.roi.ejb.common.SessionController sc, final String source,
      final String query, final PropertyMap parameters, final String command) {
    // The script's return value is wrapped as a Property. A null wrap yields an empty list;
    // otherwise it must be an array whose items are maps.
    Property prop = Property.valueOf(run(sc, source, query, parameters, command));

    PropertyArray array = prop == null ? new PropertyArray() : prop.getArray();
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(array.size());

    for (final Property item : array) {

      // convert PropertyMap to Map<String, Object>
      final PropertyMap srcRow = item.getMap();
      Map<String, Object> dstRow = new HashMap<String, Object>();
      // Each value is unwrapped from Property, so callers receive plain Java objects per row,
      // keyed as the script named them.
      for (Map.Entry<String, Property> entry : srcRow.entrySet()) {
        dstRow.put(entry.getKey(), Property.unwrap(entry.getValue()));
      }
      result.add(dstRow);
    }

    return result;
  }

  private int update(final valdator.roi.ejb.common.SessionController sc, final String source, final String query,
      final PropertyMap parameters, final String command) {
    Object obj = run(sc, source, query, parameters, command);
    // A null return counts as zero affected rows. Any other return must be an Integer for the cast
    // to succeed.
    return obj == null ? 0 : ((Integer) obj).intValue();
  }

  private Object run(final valdator.roi.ejb.common.SessionController sc, final String source, final String query,
      final PropertyMap parameters, final String command) {
    EngineContext context = new EngineContext(false, sc);
    try {

      // The same controller is bound under four names, so scripts may use any of them.
      context.put("sessionController", sc);
      context.put("sc", sc);
      context.put("sessionControllerAdmin", sc);
      context.put("sca", sc);

      context.put("query", query);
      context.put("parameters", Property.unwrap(parameters));
      context.put("command", command);

      MetaDb metaDb = sc.getMetaDbInstance();

      // /Script holds the id of a stored content object and takes precedence over /Script.js,
      // which holds script text. With neither present, the call fails with a missing-parameter
      // error.
      String id = metaDb.getString(source + "/Script");
      if (id == null) {
        String script = metaDb.getString(source + "/Script.js");
        if (script == null) {
          throw new ApiMissingParameterException("Missing script in configuration");
        }
        return context.eval(script);
      } else {
        ContentInterface script = (ContentInterface) Objects.find(sc, id);
        return context.exec(script);
      }
    } catch (final Exception e) {
      // Every failure, including the missing-script error, leaves this method through
      // ApiException.get.
      throw ApiException.get(e);
    }
  }
}
