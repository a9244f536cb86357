/*
 * Searches directory objects by name, like the user data handler, but the metadb Type entry
 * chooses users, groups or both. read skips locked objects, while get returns whatever the key
 * resolves to. getEntry shapes users and groups differently. Every failure in read, including an
 * unknown Type, leaves through ApiException.get.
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
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.utils.Objects;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserGroupDataHandler extends BaseDataHandler {

    @Override
    @ApiDoc(version = "1.0.0", group = Groups.OBJECT, category = Category.CORE_DATAHANDLER, summary = "handling data of a user source", notes = "A data handler to get a list of users and/or groups and their ids. "
            + "The configuration of this data handler is saved in the metadb. "
            + "A property entry with name \"Class\" and value \"valdator.api.object.data.UserGroupDataHandler\" must be set. "
            + "With the \"query\" parameter you can define the name syntax of the returning usernames. "
            + "/Class: valdator.api.object.data.UserGroupDataHandler<br />/AllowedIdentity (optional): User or group (id or name) that is allowed to access this data source<br/>/Type (default: user-group): Type of objects to search for: user, group or user-group<br/>", nickname = "userhandler")
    @ApiDocParams(values = { @ApiDocParam(name = "provider", desc = "the provider", arrayTypes = "data"),
            @ApiDocParam(name = "query", desc = "specified pattern of the user/group name", required = false),
            @ApiDocParam(name = "source", desc = "metadb path") })
    @ApiDocExclude(types = { "provider", "filer", "sort", "group", "start", "limit", "sessionId", "transactionId",
            "filter", "properties", "parameters" })
    public List<Map<String, Object>> read(SessionController sessionController, String metaDbPath, String query,
            PropertyMap parameters) throws ApiException, IOException {
        if (query != null) {
            // Wraps the query in % on both sides, so "adm" becomes "%adm%"; a null query stays
            // null.
            query = "%" + query + "%";
        }
        try {
            // The Type value is compared exactly and case-sensitively, so "User" falls through to
            // the unknown-type error.
            String type = sessionController.getMetaDbInstance().getString(metaDbPath + "/Type");
            String className;
            if (type == null || "user-group".equals(type)) {
                // Without a Type entry, or with "user-group", the search covers the common
                // directory object class instead of a single subtype.
                className = DirectoryObjectClientBean.CLASS_NAME;
            } else if ("user".equals(type)) {
                className = DirectoryUserObjectClientBean.CLASS_NAME;
            } else if ("group".equals(type)) {
                className = DirectoryGroupObjectClientBean.CLASS_NAME;
            } else {
                // Thrown inside the try, so it is passed through ApiException.get in the catch
                // below like any other failure.
                throw new ApiInvalidParameterException("Unknown type: " + type);
            }
            SuperObjectClientBean[] superObjects = sessionController.getSuperObjectByAttribute(sessionController,
                    GlobalObjectClientBean.NAME_ATTRIBUTE, query, true, sessionController.getClassObject(className));
            List<Map<String, Object>> result = new ArrayList<>();
            // A null result array gives an empty list.
            if (superObjects != null) {
                for (int i = 0; i < superObjects.length; i++) {
                    // Locked users and groups are left out of the list; get applies no such filter
                    // and no Type restriction.
                    if (!((DirectoryObjectClientBean) superObjects[i]).isLocked()) {
                        result.add(getEntry((DirectoryObjectClientBean) superObjects[i]));
                    }
                }
            }
            return result;
        } catch (Exception exc) {
            // Converts every exception raised above, checked or not, into the API's exception
            // type.
            throw ApiException.get(exc);
        }
    }

    @Override
    public Map<String, Object> get(SessionController sessionController, String metaDbPath, String key,
            PropertyMap parameters) throws Exception {

        // Resolves one key through Objects.tryFind; a null lookup result gives a null entry.
        return getEntry((DirectoryObjectClientBean) Objects.tryFind(sessionController, key));
    }

    /**
     * Builds an entry from either subtype; a null object gives null.
     */
    private static Map<String, Object> getEntry(DirectoryObjectClientBean userOrGroup) throws Exception {
        if (userOrGroup == null) {
            return null;
        }
        Map<String, Object> entry = new HashMap<>();
        // The value is set before the type check, so every non-null object gets one.
        entry.put("value", userOrGroup.getID());

        // Users get "Full Name (name)" as text, groups only their name; any other directory object
        // type gets a value but no text.
        if (userOrGroup instanceof DirectoryUserObjectClientBean) {
            DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) userOrGroup;
            entry.put("text", user.getFullName() + " (" + user.getName() + ")");
        } else if ((Object) userOrGroup instanceof DirectoryGroupObjectClientBean) {
            DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) (Object) userOrGroup;
            entry.put("text", group.getName());
        }
        return entry;
    }
}
