/*
 * Runs a configured search: it takes a search name and a field-to-values map out of the request
 * parameters, normalises the map, lets an optional configured script rewrite it and extend the
 * query, then turns the map into query clauses with QueryBuilder and passes the final query to the
 * inherited search. Each step mutates the same data map in place. convert therefore runs before
 * the script and again after it, and QueryBuilder relies on the list-of-maps shape that convert
 * produces.
 */
package valdator.filingassistant.v2.api.providers;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.providers.SearchProvider;
import valdator.api.object.providers.SortingProviderContext;
import valdator.commons.tuple.Pair;
import valdator.filingassistant.v2.api.impl.FilingAssistantImpl;
import valdator.filingassistant.v2.common.ScriptCache;
import valdator.metadatadesigner.common.Metadata;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsaSearchProvider extends SearchProvider {

	@Override
	protected long gatherObjects(SessionController ctrl, String querySource, String query, Collection<String> props,
			SortingProviderContext sortCtx, PropertyMap param, List<SortableHandler> result, int skip, int limit) {
		// Both parameters are removed rather than read, so name and data are no longer in param
		// when it is passed to the inherited search.
		final String name = param.removeString("name");
		final Map<String, Object> data = (Map<String, Object>) Property.unwrap(param.removeMap("data"));

		if (null == name)
			throw new ApiMissingParameterException("Missing name parameter");

		if (null == data)
			throw new ApiMissingParameterException("Missing data parameter");

		// The configuration is looked up under the Search section by name, and its jsPre entry
		// drives the pre step.
		final PropertyMap conf = FilingAssistantImpl.getConfig(ctrl, "Search", name);

		convert(ctrl, data);

		// pre process
		query = pre(ctrl, conf, data, null == query ? "" : query);

		final QueryBuilder qb = new QueryBuilder(data);

		query = qb.build(query);

		return super.gatherObjects(ctrl, querySource, query, props, sortCtx, param, result, skip, limit);
	}

	private static String pre(SessionController ctrl, PropertyMap conf, Map<String, Object> data, String query) {
		final String scr = conf.getString("jsPre");

		if (ScriptCache.isEmpty(scr))
			return query;

		final Pair<Object, Object> preResult = ScriptCache.eval(ctrl,
				SessionControllerAdmin.getSessionControllerAdmin(AsaSearchProvider.class.getSimpleName()), data, scr);

		// A non-string first result leaves the query unchanged; for example, query "a" with result
		// "b" gives "a b".
		if (preResult.getFirst() instanceof String)
			query += " " + (String) preResult.getFirst();

		// The script's output replaces the whole map, so keys it omits are dropped; the result is
		// converted again because the script may return plain scalars.
		data.clear();
		data.putAll((Map<String, Object>) preResult.getSecond());

		convert(ctrl, data);

		return query;
	}

	/**
	 * Rewrites each entry into a list of maps, so {"state": "open"} becomes {"state": [{"value":
	 * "open"}]}. Maps already present keep their value, start and end keys, which are converted by
	 * the field's metadata only when the key is a known field.
	 */
	private static void convert(SessionController ctrl, Map<String, Object> data) {
		final Map<String, Metadata.Field> fieldsMap = Metadata.getFieldsMap(ctrl);

		for (Map.Entry<String, Object> e : data.entrySet()) {
			final String key = e.getKey();
			final Object valObj = e.getValue();

			List<?> vals;
			if (!(valObj instanceof List)) {
				vals = new ArrayList<>();
				((List<Object>) vals).add(valObj);
			} else {
				vals = (List<?>) valObj;
			}

			Object converted;
			final List<Object> newVals = new ArrayList<Object>(vals.size());

			final Metadata.Field field = fieldsMap.get(key);

			for (Object val : vals) {
				if (val instanceof Map) {
					if (null != field) {
						Map<String, Object> dataEntry = (Map<String, Object>) val;
						convert(field, dataEntry, "value");
						convert(field, dataEntry, "start");
						convert(field, dataEntry, "end");
					}
					converted = val;
				} else {
					Map<String, Object> dataEntry = new HashMap<String, Object>();
					if (null != field)
						val = field.convert(val);

					dataEntry.put("value", val);
					converted = dataEntry;
				}
				newVals.add(converted);
			}

			e.setValue(newVals);
		}
	}

	/**
	 * Absent keys stay absent instead of getting a converted null.
	 */
	private static void convert(Metadata.Field field, Map<String, Object> dataEntry, String key) {
		if (dataEntry.containsKey(key))
			dataEntry.put(key, field.convert(dataEntry.get(key)));
	}
}
