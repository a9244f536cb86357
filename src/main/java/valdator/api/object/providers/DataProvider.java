/*
 * Reads records from an external data source whose configuration lives under the metadb path given
 * as source, and wraps them as static data handlers. A MinChars setting can suppress the read for
 * short queries. The records are paged, then rows named in the include parameter are fetched one
 * by one and placed ahead of the page, and the combined list is translated before wrapping. The
 * returned total counts all read records plus each included row that was found.
 */
package valdator.api.object.providers;

import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.object.data.DataHandler;
import valdator.api.object.data.DataHandlerFactory;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.handlers.StaticDataHandler;
import valdator.commons.logging.Log;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataProvider extends SortingProvider {

	@Override
	@ApiDoc(version = "1.0.0", group = Groups.OBJECT, category = Category.CORE_DATAHANDLER, summary = "get data of external data source", notes = "Get data of an external data source. " +
			"The configuration for accessing external data source and handling its data must be stored in metadb. " +
			"Metadb path of the property entry with the configuration must be set as value of parameter \"source\". ", nickname = "dataProvider",  position = 0)
	@ApiDocParams(values = {
			@ApiDocParam(name = "provider", desc = "the provider", arrayTypes = "data"),
			@ApiDocParam(name = "source", desc = "metadb path"),
			@ApiDocParam(name = "parameters", desc = "parameter to set", required = false, modelName = "DataProviderParameters", params = {
					@ApiDocModelParam(name = "filter", desc = "define filters for the request (key:value)", type = ApiDocModelParam.ReturnType.MODEL)
			})
	})
	@ApiDocExclude(types = "filter")
	protected long gatherObjects(SessionController sessionController, String source, String query,
			SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start, int limit)
					throws ApiException {
		boolean doRead = true;
		try {
			// When MinChars is set and the query is shorter, the read is skipped. For example,
			// query "ab" against MinChars 3 gives an empty record list. A null query counts as
			// length 0.
			String minChars = sessionController.getMetaDbInstance().getString(source + "/MinChars");
			if (minChars != null) {
				if ((query == null ? 0 : query.length()) < Integer.parseInt(minChars)) {
					doRead = false;
				}
			}
		} catch (MetaDbException e) {
			throw ApiException.get(e);
		}
		DataHandler dataHandler = DataHandlerFactory.getHandler(sessionController, source);
		List<Map<String, Object>> records = null;
		int total;
		try {
			if (doRead) {
				records = dataHandler.read(sessionController, source, query, parameters);
			} else {
				records = new ArrayList<>();
			}

			// The total is taken before paging. Both subList bounds are clamped, so start 20 on 15
			// records gives an empty page instead of an exception.
			total = records.size();
			records = records.subList(Math.min(start, records.size()), Math.min(records.size(), start + limit));
			PropertyArray include = parameters.getArray("include");
			if (include != null) {
				// Included rows come first in the output. A row whose lookup throws is only logged
				// at debug level and, like a missing row, is skipped without raising the total.
				List<Map<String, Object>> allRecords = new ArrayList<>(total + include.size());
				for (Property key : include) {
					Map<String, Object> row = null;
					try {
						row = dataHandler.get(sessionController, source, key.getString(), parameters);
					} catch (Exception e) {
						Log.debug(e);
					}
					if (row != null) {
						allRecords.add(row);
						total++;
					}
				}
				allRecords.addAll(records);
				records = allRecords;
			}
			DataHandlerFactory.translate(sessionController, source, records);
			for (Map<String, Object> row : records) {
				result.add(new StaticDataHandler(row, providerContext));
			}
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw ApiException.get(e);
		}
		return total;
	}

}
