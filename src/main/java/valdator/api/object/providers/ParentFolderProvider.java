/*
 * Lists the parent objects of the object named by source as handlers, one page at a time.
 * gatherObjects adds only the requested slice to result and returns the count of all parents.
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
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.List;

public class ParentFolderProvider extends SortingProvider {

	@Override
	@ApiDoc(version = "1.0.0", group = Groups.OBJECT, category = Category.CORE_OBJECT_OPERATIONS, summary = "list parent folders of an object", notes = "Get the parent folders of a in \"source\" defined object.", nickname = "parent")
	@ApiDocParams(values = { @ApiDocParam(name = "provider", desc = "the parent provider", arrayTypes = { "parent" }) })
	@ApiDocExclude(types = { "query", "parameters" })

	protected long gatherObjects(SessionController sessionController, String source, String query, SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start, int limit) throws ApiException {
		// If the lookup yields null, nothing is added and the total is 0.
		GlobalObjectClientBean object = (GlobalObjectClientBean) Objects.findObject(sessionController, source);

		if (object != null) {
			GlobalObjectClientBean[] items = null;
			try {
				// If getParents throws, the trace is printed and items stays null, so nothing is
				// added and 0 is returned.
				items = object.getParents();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (items != null) {
				// Clamps the page end to the array length. For example, 5 parents with start 3 and
				// limit 10 give len 5, so parents 3 and 4 are added.
				int len = Math.min(items.length, start + limit);

				for (int i = start; i < len; i++) {
					result.add(BeanHandler.getHandler(sessionController, items[i], providerContext));
				}

				// The total is the number of all parents, which can be larger than the page added
				// to result.
				return items.length;
			}
		}
		return 0;
	}

}
