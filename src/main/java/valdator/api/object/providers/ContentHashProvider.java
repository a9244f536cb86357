/*
 * Looks up content objects matching a hash code and its identifier, and turns one page of them
 * into handlers for a sorted result. The utility returns every match. gatherObjects copies only
 * the slice from start up to start plus limit into the caller's list and reports the full match
 * count, so callers can page through the matches.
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
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.roi.contenthash.common.ContentHashUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;

import java.util.Collection;
import java.util.List;

public class ContentHashProvider extends SortingProvider {

	@Override
	@ApiDoc(version = "1.0.0", group = Groups.OBJECT, category = Category.CORE_OBJECT_OPERATIONS, summary = "list objects, that fit the given hash code", notes = "Get all objects that fit the given hash code and identifier This service returns GlobalObjects.", nickname = "contenthash")
	@ApiDocParams(values = {
			@ApiDocParam(name = "provider", desc = "the contenthash provider", arrayTypes = "contenthash"),
			@ApiDocParam(name = "query", desc = "the hash code", required = true),
			@ApiDocParam(name = "source", desc = "the hash code identifier", required = true) })
	@ApiDocExclude(types = { "parameters" })
	protected long gatherObjects(SessionController sessionController, String source, String query,
			SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start,
			int limit) throws ApiException {
		try {
			Collection<ContentInterface> objects = ContentHashUtils.getObjectsByHash(sessionController,
					source, query);
			List<ContentInterface> list = (List<ContentInterface>) objects;
			if (objects != null) {
				// The end index is clamped to the list size. For example, with 12 matches, start
				// 10 and limit 5, len is 12 and only items 10 and 11 are added.
				int len = Math.min(list.size(), start + limit);
				for (int i = start; i < len; i++) {
					result.add(BeanHandler.getHandler(sessionController, list.get(i), providerContext));
				}
			}
			// Returns the total number of matches, not the number added, so a null lookup yields 0
			// and an empty page.
			return list == null ? 0 : list.size();
		} catch (Exception e) {
			throw ApiException.get(e);
		}
	}

}
