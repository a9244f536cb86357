/*
 * Lists the charset names known to the server JVM, filtered by a case-insensitive substring of the
 * query. Each matching name becomes a StaticDataHandler whose data holds only "name". The returned
 * count is the number of all available charsets, not the number of matches.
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
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.handlers.StaticDataHandler;
import valdator.roi.ejb.common.SessionController;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CharsetProvider extends SortingProvider {

	@Override
	@ApiDoc(
			version = "1.0.0",
			group = Groups.OBJECT,
			category = Category.CORE_ADMINISTRATION,
			summary = "list charsets",
			notes = "Get all supported charsets of the server JVM.",
			nickname = "charset"
	)
	@ApiDocParams(
			values = {
					@ApiDocParam(name = "provider", desc = "the charset provider", arrayTypes = "charset"),
					@ApiDocParam(name = "query", desc = "specified name pattern of the requested charsets")
			}
	)
	@ApiDocExclude(types = {"source", "parameters"})
	protected long gatherObjects(SessionController sessionController, String source, String query, SortingProviderContext context, PropertyMap parameters, List<SortableHandler> result, int start,
			int limit) throws ApiException {

		// An empty query is left as is; since every name contains "", it matches all charsets just
		// like null.
		if (query != null && query.isEmpty() == false)
			query = query.toLowerCase();

		// Charset.availableCharsets returns a sorted map, so names are visited in that map's
		// order.
		Set<String> charsets = Charset.availableCharsets().keySet();
		for (String name : charsets) {
			if (query == null || name.toLowerCase().contains(query)) {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("name", name);
				// Every match is added; start and limit are not applied here.
				result.add(new StaticDataHandler(data, context));
			}
		}

		// Counts every available charset, even when the query filtered some out.
		return charsets.size();

	}

}
