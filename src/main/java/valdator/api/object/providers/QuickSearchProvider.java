/*
 * Lists the quick searches stored as child bundles under the MetaDb path given in source. Each
 * entry's ParameterAccessIdentifier is checked against the session. Visible entries get their
 * name, query, text and a sort order from sub-properties. The visible entries are then sorted and
 * counted, and one page of them is returned as static handlers.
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
import valdator.api.object.handlers.StaticDataHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickSearchProvider extends BaseObjectProvider {

	
	@Override
	@ApiDoc(version = "1.0.0", group = Groups.OBJECT, category = Category.CORE_ADMINISTRATION, summary = "list configuration informations of quick searches", nickname = "quicksearch",
		notes = "List configuration informations of an in metaDb bundle stored quicksearches. "
				+ "The path to the metaDb bundle in wich the quicksearches settings are stored must be set as value of the parameter \"source\"."
				+ "<br /><br />Example:<br />source:  /MAIN_MODULE_MANAGEMENT/mobileclient/control/quicksearch/[ Default ]<br />properties: name<br />properties: text<br /><br /><br />The response is:<br />"
				+ "<p>{<br />...<br />&nbsp;&nbsp;data: [<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;{<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;name: Files<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;text: Files<br />"
				+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;},<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;{<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;name: AllButNoMail<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;text: AllButNoMail<br />"
				+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;},<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;...<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;}<br />&nbsp;&nbsp;]<br />}</p>")
	@ApiDocParams(values = { 
			@ApiDocParam(name = "provider", desc = "the provider", arrayTypes = { "quicksearch" }) ,
			@ApiDocParam(name = "source", desc = "metaDb path", required = false),
			@ApiDocParam(name = "properties", desc = "default response properties: name, query and text<br />"
					+ "Requesting only a subset of these response properties, for each property a new \"properties\" as parameter key and a affiliated value must be set."
					+ "In swagger only one value can be set.", required = false) 
	})
	@ApiDocExclude(types = { "parameters", "query" })
	
	public ProviderResult getObjects(SessionController sessionController, String source, String query, Collection<String> selectProperties, PropertyMap parameters, PropertyArray sort, PropertyArray filter, int start, int limit) throws ApiException {
		MetaDb metaDb;
		String entries[] = null;
		try {
			// A failure to reach the MetaDb is a server error, unlike a failure to list the bundle
			// below.
			metaDb = sessionController.getMetaDbInstance();
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Could not access the MetaDb", e);
		}
		
		try {
			// A listing failure is swallowed and leaves entries null. That ends in the
			// invalid-parameter error at the end of the method instead of a server error.
			entries = metaDb.listSimplePropertyBundle(source);
		} catch (Exception e) {}
		
		ProviderResult result = new ProviderResult();

		if (entries != null) {
			ParameterAccessIdentifierHelper paiH = null;
			try {
				// The identifier helper is fetched only once it is known that there are entries to
				// check.
				paiH = ParameterAccessIdentifierHelper.getInstance(sessionController);
			} catch (Exception e) {
				throw ApiException.get(e);
			}
			
			List<MetaDbEntry> tmpList = new ArrayList<>();
			for (int i=0; i < entries.length; i++) {
				
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("name", entries[i]);
				
				// Entries are visible by default. A missing, empty or unreadable identifier leaves
				// hasPai true, and so does a check that throws.
				boolean hasPai = true;
				String pai = null;
				try {
					pai = metaDb.getSimplePropertyValue(source + "/" + entries[i] + "/ParameterAccessIdentifier")[0];
					if (pai != null && pai.length() > 0) {
						// With a non-empty identifier, the entry is kept only if getHasIdentifier
						// returns true for this session.
						hasPai = paiH.getHasIdentifier(pai);
					}
				}
				catch (Exception e) {}
				
				if(hasPai) {
					try {
						// Query and Text are required for a visible entry. If either cannot be
						// read, the whole request fails rather than skipping that entry.
						String q = metaDb.getSimplePropertyValue(source + "/" + entries[i] + "/Query")[0];
						data.put("query", q);
					} catch (Exception e) {
						throw new ApiInternalServerErrorException("Query parameter is not defined in: " + source, e);
					}
					
					try {
						String t = metaDb.getSimplePropertyValue(source + "/" + entries[i] + "/Text")[0];
						data.put("text", t);
					} catch (Exception e) {
						throw new ApiInternalServerErrorException("Text parameter is not defined in: " + source, e);
					}
					
					MetaDbEntry mdbe = new MetaDbEntry(data);
					
					int s;
					try {
						// A missing or non-numeric SortOrder falls back to a sort value of 0.
						s = Integer.parseInt(metaDb.getSimplePropertyValue(source + "/" + entries[i] + "/SortOrder")[0]);
						mdbe.setSortValue(s);
					} catch (Exception e) {
						mdbe.setSortValue(0);
					}
					
					tmpList.add(mdbe);
				}
			}
			
			// The order comes from MetaDbEntry's natural ordering, using the sort values set
			// above.
			Collections.sort(tmpList);
			
			// total counts only the entries that passed the identifier check, and it is taken
			// before paging.
			result.total = tmpList.size();
			
			// For example, 7 visible entries with start 5 and limit 5 give len 7, so entries 5 and
			// 6 are returned.
			int len = Math.min(tmpList.size(), start + limit);
			
			for (int i = start; i < len; i++) {
				// Each handler exposes the map built above, holding name, query and text.
				Map<String, Object> data = tmpList.get(i).getData();
				StaticDataHandler sdh = new StaticDataHandler(data);
				result.objects.add(sdh);
			}
			
		}
		else {
			// Reached when the bundle listing failed or returned null for source.
			throw new ApiInvalidParameterException("No quicksearch configuration found under: " + source);
		}

		return result;
	}
	
}
