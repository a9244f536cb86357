/*
 * Builds the list of areas from a MetaDb bundle whose path is given in source. Each child entry of
 * the bundle becomes one area. An area is shown only if its optional access identifier is granted
 * to the session and its StartPath resolves to an object. The visible areas are sorted, counted
 * and then paged into AreaHandlers. Each handler gets its own empty sorting context.
 */
package valdator.api.object.providers;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.MetaDbEntry;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.AreaHandler;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaProvider extends BaseObjectProvider {

	/**
	 * Overrides the list method directly, so the query, properties, sort and filter arguments play
	 * no part in the result.
	 */
	@Override
	@ApiDoc(
			version = "1.0.0",
			group = Groups.OBJECT,
			category = Category.CORE_ADMINISTRATION,
			summary = "list area configuration",
			notes = "List configuration informations of stored areas in a metaDb bundle. The path to the metaDb bundle in wich the areas settings are stored must be specified in \"source\".",
			nickname = "areaProvider"
	)
	@ApiDocParams(
			values = {
					@ApiDocParam(name = "provider", desc = "the area provider", arrayTypes = "area"),
					@ApiDocParam(name = "properties", desc = "Default response properties: id, name, text, description<br />Requesting only a subset of these response properties, for each property a new \"properties\" as parameter key and a affiliated value must be set.In swagger only one value can be set.", required = false),
					@ApiDocParam(name = "source", desc = "metaDb path, e.g. /MAIN_MODULE_MANAGEMENT/mobileclient/control/areas")
			}
	)
	@ApiDocExclude(types = {"parameters", "query"})
	public ProviderResult getObjects(SessionController sessionController, String source, String query, java.util.Collection<String> properties, PropertyMap parameters, PropertyArray sort, PropertyArray filter, int start, int limit) throws ApiException {

		MetaDb metaDb;
		String[] entries = null;
		try {
			metaDb = sessionController.getMetaDbInstance();
		}
		catch (Exception e) {
			throw new ApiInternalServerErrorException("Could not access the MetaDb", e);
		}
		// A missing or unreadable bundle leaves entries null, which leads to the invalid-parameter
		// error at the end.
		try {
			entries = metaDb.listSimplePropertyBundle(source);
		}
		catch (Exception e) {
			// nothing to do - source does not exists
		}

		ProviderResult result = new ProviderResult();

		// An existing but empty bundle returns an empty result with total 0 instead of throwing.
		if (entries != null) {
			ParameterAccessIdentifierHelper paiH = null;
			try {
				paiH = ParameterAccessIdentifierHelper.getInstance(sessionController);
			}
			catch (Exception e) {
				throw ApiException.get(e);
			}
			List<MetaDbEntry> tmpList = new ArrayList<MetaDbEntry>();
			String t;
			int s;
			MetaDbEntry mdbe;
			for (int i = 0; i < entries.length; i++) {
				// Per-entry values keyed by name, id, object, text and description; the handler
				// receives them as its data.
				Map<String, Object> staticData = new HashMap<String, Object>();
				staticData.put("name", entries[i]);

				// Starts true, so an entry with no identifier, an empty one, or a failing read or
				// check stays visible.
				boolean hasPai = true;
				String pai = null;
				try {
					// Only the first value of each property is read; an empty array throws and is
					// handled like a missing value.
					pai = metaDb.getSimplePropertyValue(source + "/" + entries[i] + "/ParameterAccessIdentifier")[0];
					if (pai != null && pai.length() > 0)
						hasPai = paiH.getHasIdentifier(pai);
				}
				catch (Exception e) {
					// nothing to do
				}
				// Entries whose identifier the session lacks are dropped without error.
				if (hasPai) {
					GlobalObjectClientBean startPathObj;
					String startPath = null;
					try {
						// A missing StartPath fails the whole request, not just this entry.
						startPath = metaDb.getSimplePropertyValue(source + "/" + entries[i] + "/StartPath")[0];
					}
					catch (Exception e) {
						throw new ApiInternalServerErrorException("StartPath parameter is not defined in: " + source, e);
					}
					// If the path does not resolve, the result is not a GlobalObjectClientBean or
					// getId fails, the entry is skipped silently.
					try {
						startPathObj = (GlobalObjectClientBean) Objects.findObject(sessionController, startPath);
						staticData.put("id", startPathObj.getId());
						staticData.put("object", startPathObj);
					}
					catch (Exception e) {
						continue;
					}

					try {
						// Text is required like StartPath, so its absence also fails the request.
						t = metaDb.getSimplePropertyValue(source + "/" + entries[i] + "/Text")[0];
						staticData.put("text", t);
					}
					catch (Exception e) {
						throw new ApiInternalServerErrorException("Text parameter is not defined in: " + source, e);
					}

					try {
						// Description is optional; when it is missing the key is simply absent.
						t = metaDb.getSimplePropertyValue(source + "/" + entries[i] + "/Description")[0];
						staticData.put("description", t);
					}
					catch (Exception e) {
						// nothing to do
					}

					mdbe = new MetaDbEntry(staticData);

					try {
						// A missing or non-numeric SortOrder falls back to 0.
						s = Integer.parseInt(metaDb.getSimplePropertyValue(source + "/" + entries[i] + "/SortOrder")[0]);
						mdbe.setSortValue(s);
					}
					catch (Exception e) {
						mdbe.setSortValue(0);
					}

					tmpList.add(mdbe);
				}
			}

			// Sorts by MetaDbEntry's natural ordering before paging, so paging runs over the
			// sorted list.
			Collections.sort(tmpList);
			// The total counts only visible, resolvable entries, ignoring start and limit.
			result.total = tmpList.size();

			Map<String, Object> data;
			PropertyMap meta;
			AreaHandler ah;
			// Same paging cap as elsewhere: e.g. 7 entries, start 5, limit 10 gives indices 5 and
			// 6.
			int len = Math.min(tmpList.size(), start + limit);
			for (int i = start; i < len; i++) {
				data = tmpList.get(i).getData();
				meta = new PropertyMap();
				// Passes the resolved StartPath object and the static data; the new context
				// carries a fresh empty meta map.
				ah = new AreaHandler(sessionController, data.get("object"), new valdator.api.object.providers.SortingProviderContext(meta, new SortingProviderContext.SortContext(), new SortingProviderContext.FilterContext()), data);
				result.objects.add(ah);
			}

			return result;
		}

		throw new ApiInvalidParameterException("No area configuration found under: " + source);

	}

}
