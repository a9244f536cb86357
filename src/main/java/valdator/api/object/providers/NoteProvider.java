/*
 * Lists the notes attached to an object. It reads the ids on the right side of the source object's
 * note relations, resolves the requested page of ids one by one to objects, and wraps each in a
 * BeanHandler. The return value is the total number of note ids.
 */
package valdator.api.object.providers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteRelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.List;

public class NoteProvider extends SortingProvider {

  @ApiDoc(version = "1.0.0", category = Category.CORE_NOTE, group = Groups.OBJECT,
      summary = "list notes of an object", notes = "Get all notes of an object. The id of the object must be set as the value of the parameter \"source\".",
      nickname = "note")
  @ApiDocParams(values = { @ApiDocParam(name = "provider", desc = "the provider", arrayTypes = "note") })
  @ApiDocExclude(types = { "parameters", "query" })
  @Override
  protected long gatherObjects(SessionController sessionController, String source, String query, SortingProviderContext providerContext,
      PropertyMap parameters, List<SortableHandler> result, int start, int limit) {
    // Any failure from here on, including a null object, is converted with ApiException.get.
    GlobalObjectClientBean object = (GlobalObjectClientBean) Objects.findObject(sessionController, source);
    try {
      Long[] itemIds = object.getRightwardIdsFromRelations(NoteRelationObjectClientBean.CLASS_NAME);
      // An object without note relations yields 0.
      if (itemIds == null)
        return 0;
      int len = Math.min(itemIds.length, start + limit);
      for (int i = start; i < len; i++)
        try {
          result.add(BeanHandler.getHandler(sessionController, Objects.findObject(sessionController, itemIds[i]),
              providerContext));
        } catch (Exception e) {
          Log.warning(e);
        }
      // The count covers all note ids, not only this page.
      return itemIds.length;
    } catch (Exception e) {
      throw ApiException.get(e);
    }
  }

}
