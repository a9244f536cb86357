/*
 * Reads a field name and an optional term limit from the metadb entry at the given path, asks the
 * session controller for index terms of that field matching the query, and returns them sorted as
 * entries whose text and value are both the term. The configuration and term-lookup steps have
 * separate catch blocks. A configuration problem is reported as an internal server error naming
 * the metadb path, and a term-lookup failure is converted through ApiException.get.
 */
package valdator.api.object.data;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.roi.ejb.common.SessionController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchEngineTermsDataHandler extends BaseDataHandler {

    @Override
    @ApiDoc(version = "1.0.0", group = Groups.OBJECT, category = Category.CORE_DATAHANDLER, summary = "handling data of lucene tags", notes = "The configuration of a in metadb saved searchengine terms data handler. Get data through a in metaDb pre defined field."
            + "<br />Following entries can/must be set:"
            + "<br />/Class: valdator.api.object.data.SearchEngineTermsDataHandler"
            + "<br />/AllowedIdentity (optional): User or group (id or name) that is allowed to access this data source"
            + "<br/>/Field: the field from where to get the terms"
            + "<br />/MaxAmount: optional max amount of terms to return (if not set, the limit is 100)"
            + "<br />", nickname = "searchenginetermsdatahandler")
    @ApiDocParams(values = { @ApiDocParam(name = "provider", desc = "the provider", arrayTypes = "data"),
            @ApiDocParam(name = "query", desc = "specified pattern of the term value (for filtering)", required = false),
            @ApiDocParam(name = "source", desc = "metadb path") })
    @ApiDocExclude(types = { "provider", "filer", "sort", "group", "start", "limit", "sessionId", "transactionId",
            "filter", "properties", "parameters" })
    public List<Map<String, Object>> read(SessionController sessionController, String metaDbPath, String query,
            PropertyMap parameters) throws ApiException, IOException {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        MetaDb metaDb = null;
        String field;
        // Default limit, kept whenever the MaxAmount entry is absent or cannot be parsed.
        int maxAmount = 100;
        try {
            metaDb = sessionController.getMetaDbInstance();
            // Only the first value of the Field property is used; any exception while reading it
            // leaves through the outer catch as an internal server error.
            field = metaDb.getSimplePropertyValue(metaDbPath + "/Field")[0];
            try {
                // Any exception here, including a NumberFormatException, leaves maxAmount at 100;
                // for example "25" gives 25 and "abc" gives 100.
                maxAmount = Integer.valueOf(metaDb.getSimplePropertyValue(metaDbPath + "/MaxAmount")[0]);
            } catch (Exception exc) {
                // MaxAmount is optional, keep the default limit
            }
        } catch (Exception exc) {
            throw new ApiInternalServerErrorException(
                    "Could not read configuration for searchengineterms data source at " + metaDbPath, exc);
        }

        List<String> terms;
        try {
            // The query is passed on unchanged and may be null, since it is an optional parameter.
            terms = sessionController.getIndexTerms(field, query, maxAmount);
        } catch (Exception e) {
            throw ApiException.get(e);
        }
        // Sorts in place in natural String order, which is case-sensitive, so "Zeta" comes before
        // "alpha"; the returned list must therefore be modifiable.
        Collections.sort(terms);
        Map<String, Object> entry;
        for (String term : terms) {
            // A fresh map per term keeps entries independent; text and value hold the same string.
            entry = new HashMap<>();
            entry.put("text", term);
            entry.put("value", term);
            result.add(entry);
        }

        return result;
    }
}
