/*
 * Lists the objects reached from the object named by source through relations of the class named
 * in query. The direction parameter chooses between rightward and leftward relations. The lookup
 * returns the matching objects as an array. One page of that array is added to result as handlers,
 * and the full array length is returned as the total.
 */
package valdator.api.object.providers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.List;

public class RelationProvider extends SortingProvider {

	@Override
	@ApiDoc(version = "1.0.0", group = Groups.OBJECT, category = Category.CORE_OBJECT_OPERATIONS, summary = "list relations of an object", notes = "Get all relation objects rightward or leftward of a in \"source\" defined object.", nickname = "relation")
	@ApiDocParams(values = {
			@ApiDocParam(name = "query", desc = "specified relation object class, to get the list of relation classes <a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">click here</a>"),
			@ApiDocParam(name = "provider", desc = "the relation provider", arrayTypes = { "relation" }),
			@ApiDocParam(name = "parameters", desc = "additional parameters to set", required = false, modelName = "RelationParameters", params = {
					@ApiDocModelParam(name = "direction", desc = "<br />'r' (default): get rightward relations<br />'l': get leftward relations", type = ApiDocModelParam.ReturnType.STRING) }) })
	protected long gatherObjects(SessionController sessionController, String source, String query, SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start, int limit) throws ApiException {

		// The relation class name is lower-cased before the lookup, so differently cased queries
		// send the same name.
		String relationName = query.toLowerCase();
		
		// A query that is empty or made only of whitespace is rejected before any lookup is made.
		if (relationName.trim().length() == 0) {
			throw new ApiInvalidParameterException("query not defined, please specify a valid relation name in the query parameter.");
		}
		
		// Direction ignores case. Only l selects leftward relations, and any other value or no
		// value means rightward.
		String direction = parameters.getString("direction");
		if (direction == null) {
			direction = "r";
		} else {
			direction = direction.toLowerCase();
		}
		
		GlobalObjectClientBean obj = (GlobalObjectClientBean) valdator.api.common.utils.Objects.findObject(sessionController, source);

		if (obj != null) {
			GlobalObjectClientBean[] items = null;
			try {
				if ("l".equals(direction)) {
					items = obj.getLeftwardRelationObjects(relationName);
				} else {
					items = obj.getRightwardRelationObjects(relationName);
				}
			} catch (Exception e) {
				// If the lookup throws, the trace is printed and items stays null, so 0 is
				// returned.
				e.printStackTrace();
			}

			if (items != null) {
				// For example, 4 related objects with start 0 and limit 2 add objects 0 and 1 and
				// return 4.
				int len = Math.min(items.length, start + limit);

				for (int i = start; i < len; i++) {
					result.add(BeanHandler.getHandler(sessionController, items[i], providerContext));
				}

				return items.length;
			}
		}
		return 0;
	}
}
