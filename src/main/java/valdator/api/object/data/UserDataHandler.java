/*
 * Searches directory user objects whose name attribute matches the query and turns each into an
 * entry whose text is the full name with the login name in brackets and whose value is the user
 * id. read and get both go through getEntry, so list results and single lookups have the same
 * shape. Every failure in read is reported as an internal server error.
 */
package valdator.api.object.data;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.utils.Objects;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDataHandler extends BaseDataHandler {

    @Override
    @ApiDoc(version = "1.0.0", group = Groups.OBJECT, category = Category.CORE_DATAHANDLER, summary = "handling data of a user source", notes = "A data handler to get a list of users and their ids. "
            + "The configuration of this data handler is saved in the metadb. "
            + "A property entry with name \"Class\" and value \"valdator.api.object.data.UserDataHandler\" must be set. "
            + "With the \"query\" parameter you can define the name syntax of the returning usernames. "
            + "/Class: valdator.api.object.data.UserDataHandler<br />/AllowedIdentity (optional): User or group (id or name) that is allowed to access this data source<br/>", nickname = "userhandler")
    @ApiDocParams(values = { @ApiDocParam(name = "provider", desc = "the provider", arrayTypes = "data"),
            @ApiDocParam(name = "query", desc = "specified pattern of the user name", required = false),
            @ApiDocParam(name = "source", desc = "metadb path") })
    @ApiDocExclude(types = { "provider", "filer", "sort", "group", "start", "limit", "sessionId", "transactionId",
            "filter", "properties", "parameters" })
    public List<Map<String, Object>> read(SessionController sessionController, String metaDbPath, String query,
            PropertyMap parameters) throws ApiException, IOException {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        if (query != null) {
            // Wraps the query in % on both sides, so "mil" becomes "%mil%"; a null query is left
            // null and passed on as is.
            query = "%" + query + "%";
        }
        try {
            String classToSearch = DirectoryUserObjectClientBean.CLASS_NAME;
            // Restricts the search to the directory user class and matches on the name attribute.
            SuperObjectClientBean[] superObjects = sessionController.getSuperObjectByAttribute(sessionController,
                    GlobalObjectClientBean.NAME_ATTRIBUTE, query, true, sessionController.getClassObject(classToSearch));
            // A null or empty result array yields an empty list, not an error.
            if (superObjects != null) {
                int len = superObjects.length;
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        // Each hit is cast to a user bean; a hit of another type raises a
                        // ClassCastException, which the catch below reports as an internal server
                        // error.
                        result.add(getEntry((DirectoryUserObjectClientBean) superObjects[i]));
                    }
                }
            }
        } catch (Exception exc) {
            // This catch also takes ApiExceptions thrown inside the block, so every failure
            // reaches the caller as an internal server error with this message.
            throw new ApiInternalServerErrorException("Unknown error, when searching for users", exc);
        }

        return result;
    }

    @Override
    public Map<String, Object> get(SessionController sessionController, String metaDbPath, String key,
            PropertyMap parameters) throws Exception {

        // Resolves one key through Objects.tryFind; if that yields null, getEntry returns null and
        // so does this method.
        return getEntry((DirectoryUserObjectClientBean) Objects.tryFind(sessionController, key));
    }

    /**
     * Builds the entry for one user; for full name "Ann Lee" and name "alee" the text is "Ann Lee
     * (alee)". A null user gives null.
     */
    private static Map<String, Object> getEntry(DirectoryUserObjectClientBean user) throws Exception {
        if (user == null) {
            return null;
        }
        Map<String, Object> entry = new HashMap<>();
        entry.put("text", user.getFullName() + " (" + user.getName() + ")");
        entry.put("value", user.getId());
        return entry;
    }
}
