/*
 * Lists content objects waiting in the content hash queue and turns one page of them into
 * handlers, ignoring source, query and parameters. Paging works like the hash lookup provider: the
 * whole queue is fetched, only indexes from start to start plus limit become handlers, and the
 * full queue size is returned.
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

public class ContentHashQueueProvider extends SortingProvider {

	@Override
	@ApiDoc(version = "1.0.0", group = Groups.OBJECT, category = Category.CORE_OBJECT_OPERATIONS, summary = "list objects, that are in the content hash queue", notes = "Get all objects that are in the content hash queue, and are about to be hashed. This service returns GlobalObjects.", nickname = "contenthashqueue")
	@ApiDocParams(values = { @ApiDocParam(name = "provider", desc = "the contenthash queue provider", arrayTypes = "contenthashqueue") })
	@ApiDocExclude(types = { "query", "source", "parameters" })
	protected long gatherObjects(SessionController sessionController, String source, String query,
			SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start,
			int limit) throws ApiException {
		try {
			Collection<ContentInterface> objects = ContentHashUtils.getQueuedEntries(sessionController);
			List<ContentInterface> list = (List<ContentInterface>) objects;
			if (objects != null) {
				// Because the end is clamped to the list size, a start at or past the end adds
				// nothing, though the full size is still returned.
				int len = Math.min(list.size(), start + limit);
				for (int i = start; i < len; i++) {
					result.add(BeanHandler.getHandler(sessionController, list.get(i), providerContext));
				}
			}
			// A null queue reports zero entries.
			return list == null ? 0 : list.size();
		} catch (Exception e) {
			// Any failure while reading the queue or building a handler reaches the caller wrapped
			// as an ApiException.
			throw ApiException.get(e);
		}
	}

}
