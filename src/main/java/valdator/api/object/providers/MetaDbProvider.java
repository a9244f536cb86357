/*
 * Lists the elements of the metaDb property bundle named by source. The "mode" parameter either
 * picks a list variant of listPropertyBundle, whose elements become MetaDbHandlers, or selects
 * "tree". In tree mode the whole bundle is built as a Property through MetaDbToProperty, and each
 * map of a top-level array becomes a StaticDataHandler. Unknown modes are rejected, and no paging
 * is applied.
 */
package valdator.api.object.providers;

import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.utils.MetaDbToProperty;
import valdator.api.object.handlers.MetaDbHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.handlers.StaticDataHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.List;

public class MetaDbProvider extends SortingProvider {

  @ApiDoc(version = "1.0.0", category = Category.CORE_ADMINISTRATION, group = Groups.OBJECT, summary = "list elements of a metaDb bundle", notes = "Get all elements of a in \"source\" defined metaDb bundle.", nickname = "history")
  @ApiDocParams(values = {
      @ApiDocParam(name = "provider", desc = "the metaDb provider", arrayTypes = "metadb"),
      @ApiDocParam(name = "parameters", desc = "additional parameters to set", required = false, modelName = "MetaDbParameters", params = @ApiDocModelParam(name = "mode", desc = "entries: entries only<br/>bundles: bundles only<br/>tree: all sub-elements as tree<br/>", type = ApiDocModelParam.ReturnType.STRING)),
      @ApiDocParam(name = "source", desc = "metaDb path of the property bundle", required = true)
  })
  @Override
  protected long gatherObjects(SessionController sessionController, String source, String query, SortingProviderContext providerContext,
      PropertyMap parameters, List<SortableHandler> result, int start, int limit) throws ApiException {
    // An absent mode is null, which selects the default listing.
    String mode = parameters.getString("mode", null);
    try {
      MetaDb metaDb = sessionController.getMetaDbInstance();
      PropertyIdentifierBean identifierBean = new PropertyIdentifierBean();
      // The source string is used directly as the property key of the bundle.
      identifierBean.setPropertyKey(source);
      Property p = null;
      PropertyElementBean[] items;
      if (mode == null) {
        // Each mode passes its own numeric selector to listPropertyBundle.
        items = metaDb.listPropertyBundle(identifierBean, 1);
      } else if ("entries".equals(mode)) {
        items = metaDb.listPropertyBundle(identifierBean, 2);
      } else if ("bundles".equals(mode)) {
        items = metaDb.listPropertyBundle(identifierBean, 3);
      } else if ("tree".equals(mode)) {
        // Leaving items null routes the later check to the tree result in p.
        items = null;
        p = new MetaDbToProperty(sessionController).getBundle(source);
      } else {
        // This is thrown inside the try and passes unchanged through the ApiException catch.
        throw new ApiInvalidParameterException("Listing mode " + mode + " unknown");
      }
      if (items != null) {
        for (PropertyElementBean item : items)
          result.add(new MetaDbHandler(sessionController, item, providerContext));
        // The count is the number of listed elements.
        return items.length;
      } else if (p != null) {
        // Only an array result adds entries; any other Property type adds nothing.
        if (p instanceof PropertyArray) {
          PropertyArray pArr = (PropertyArray) p;
          for (int i = 0; i < pArr.size(); i++) {
            PropertyMap pMap = pArr.getMap(i);
            StaticDataHandler sdh = new StaticDataHandler(pMap);
            result.add(sdh);
          }
        }
        // The count is the size of the whole result list, so it includes any entries the list held
        // before this call.
        return result.size();
      }
    } catch (ApiException e) {
      // API errors pass through unchanged, keeping their own type.
      throw e;
    } catch (Exception e) {
      // Any other exception during listing is passed on to the caller.
      e.printStackTrace();
      // Other errors are printed and converted with ApiException.get.
      throw ApiException.get(e);
    }
    // This is reached only when the tree lookup returned null.
    return 0;
  }

}
