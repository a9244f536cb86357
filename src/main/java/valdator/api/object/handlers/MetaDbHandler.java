/*
 * Exposes MetaDb property entries as API objects, each addressed by a slash-separated key whose
 * last segment names the entry and whose leading part is the MetaDb path. getHandler loads an
 * entry by its full key, while create writes a value through MetaDbUtil, reloads the entry and
 * applies the remaining fields through update. The "value" and "object" properties are read in
 * getDirect and written in setDirect. propertyBean is a typed view of the handler's object, kept
 * in step by the constructor and by setObject.
 */
package valdator.api.object.handlers;

import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.beans.PropertyEntryBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.utils.Objects;
import valdator.api.config.common.MetaDbUtil;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Collection;
import java.util.List;

public class MetaDbHandler extends BeanHandler {

    /**
     * This is null for a handler built without an object, such as the one getHandler returns for
     * an empty id, which create uses.
     */
    protected PropertyElementBean propertyBean;

    public MetaDbHandler() {
        BeanHandler.registerHandler(PropertyElementBean.class, MetaDbHandler.class);
    }

    public MetaDbHandler(SessionController sessionController, Object object, ProviderContext providerContext) {
        super(sessionController, object, providerContext);
        // The cast throws if the object is not a PropertyElementBean; a null object simply leaves
        // the field null.
        propertyBean = (PropertyElementBean)object;
    }

    @Override
    @ApiDoc(group = Groups.OBJECT_CREATE, nickname = "createMetaDb", version = "1.0.0",
            summary = "create a metaDb entry",
            notes = "Create a new metaDb entry. When a non existing bundle in the metaDb path of the \"key\" is defined, it will be created, too." +
                    "Returns the id of the successfully created metaDb entry by default.",
            category = Category.CORE_ADMINISTRATION
    )
    @ApiDocParams(
        values = {
            @ApiDocParam(name = "handler", desc = "the metadb handler", arrayTypes = {"metadb"}),
            @ApiDocParam(name = "data", desc = "list of data to set", modelName = "MetaDbData", params = {
                    @ApiDocModelParam(name = "key", desc = "MetaDb path + key of the new metaDb entry, e.g. \"MAIN_MODULE_MANAGEMENT/Entry\"", required = true, type = ApiDocModelParam.ReturnType.STRING ),
                    @ApiDocModelParam(name = "value", desc = "value of the entry", type = ApiDocModelParam.ReturnType.STRING, required = true ),
            })
        }
    )
    @ApiDocExclude(types = "source")
    public PropertyMap create(PropertyMap data, Collection<String> properties) throws ApiException {
        // The RoiTransactionHandler is begun explicitly, and end is reached only when the whole
        // create succeeds.
        try(RoiTransactionHandler rth = new RoiTransactionHandler()) {
            rth.begin();

            // key, value and type are removed from data, so the update call below applies only the
            // remaining properties to the new entry.
            String key = data.getString("key", null);

            if(key == null || key.isEmpty()) throw new ApiMissingParameterException("Key is missing");
            data.remove("key");

            Object value = data.get("value").getObject();
            if(value == null) throw new ApiMissingParameterException("Missing value");
            data.remove("value");

            data.remove("type");

            // The key is split at the last slash, with the path keeping that slash.
            // "MAIN_MODULE_MANAGEMENT/Entry" has its slash at index 22, giving the path
            // "MAIN_MODULE_MANAGEMENT/" and the entry "Entry". A key without a slash gives an
            // empty path and uses the whole key as the entry.
            int indexOfLastSlash = key.lastIndexOf("/");
            String path = key.substring(0, indexOfLastSlash + 1);
            String entry = key.substring(indexOfLastSlash+1);
            try (MetaDbUtil metaDbUtil = new MetaDbUtil(sessionController, path)) {
                // Only String, String[], List, PropertyArray and Boolean values are written; any
                // other type writes nothing, but commit is still called.
                if (value instanceof String) {
                    metaDbUtil.setString(entry, (String) value);
                } else if (value instanceof String[]) {
                    metaDbUtil.setStringArray(entry, (String[]) value);
                } else if (value instanceof List) {
                    metaDbUtil.setStringArray(entry, (List<String>) value);
                } else if (value instanceof PropertyArray) {
                    metaDbUtil.setStringArray(entry, (PropertyArray) value);
                } else if (value instanceof Boolean) {
                    metaDbUtil.setBoolean(entry, (Boolean) value);
                }
                metaDbUtil.commit();
            }

            // The entry is reloaded by its full key and becomes the handler's object, so update
            // and the returned map work on the stored entry.
            PropertyIdentifierBean identifierBean = new PropertyIdentifierBean();
            identifierBean.setPropertyKey(key);

            setObject(sessionController.getMetaDbInstance().getPropertyValue(identifierBean));

            PropertyMap result = update(data, properties);
            rth.end();
            return result;
        } catch (Exception e) {
            // Every failure, including the missing-parameter checks, is wrapped by
            // ApiException.get and rethrown.
            throw ApiException.get(e);
        }
    }

    @Override
    public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException {
        // A non-empty id is taken as the full MetaDb key, and the loaded entry becomes the new
        // handler's object.
        if(id == null || id.isEmpty()) {
            return new MetaDbHandler(sessionController, null, null);
        } else {
            try {
                MetaDb metaDb = sessionController.getMetaDbInstance();
                PropertyIdentifierBean identifierBean = new PropertyIdentifierBean();
                identifierBean.setPropertyKey(id);
                PropertyEntryBean propertyValue = metaDb.getPropertyValue(identifierBean);
                return new MetaDbHandler(sessionController, propertyValue, null);
            } catch (Exception e) {
                throw ApiException.get(e);
            }
        }
    }

    @Override
    public void setObject(Object object) {
        // propertyBean is updated along with the base object, so getDirect and setMetaDbValue
        // always see the current entry.
        super.setObject(object);
        this.propertyBean = (PropertyElementBean) object;
    }

    @Override
    public Object getDirect(String property) throws ApiException {
        // "value" is matched case-sensitively here, whereas setDirect ignores case. A
        // single-element value is unwrapped, so {"a"} gives "a", and longer arrays are returned
        // whole.
        if("value".equals(property)) {
            if(propertyBean instanceof PropertyEntryBean) {
                String[] value = ((PropertyEntryBean) propertyBean).getValue();
                if (value != null) {
                    if (value.length == 1) {
                        return value[0];
                    } else {
                        return value;
                    }
                }
            }
        } else if("object".equals(property)) {
            // "object" resolves each stored string with Objects.tryFind: a single value gives one
            // result, and several values give an array cast to GlobalObjectClientBean.
            if(propertyBean instanceof PropertyEntryBean) {
                String[] value = ((PropertyEntryBean) propertyBean).getValue();
                if (value != null) {
                    if (value.length == 1) {
                        return Objects.tryFind(this.sessionController, value[0]);
                    } else {
                        GlobalObjectClientBean[] objects = new GlobalObjectClientBean[value.length];
                        for (int i = 0, len = value.length; i < len; i++) {
                            objects[i] = (GlobalObjectClientBean) Objects.tryFind(this.sessionController, value[i]);
                        }
                        return objects;
                    }
                }
            }
        }
        // This is reached for other properties, for beans that are not entries, and for entries
        // with a null value.
        return super.getDirect(property);
    }

    @Override
    public void setDirect(String property, Object value) throws ApiException {
        try {
            // A "value" property in any case is written to MetaDb first. Errors from that write go
            // to ApiException.handle, and super.setDirect is then still called for every property.
            if ("value".equalsIgnoreCase(property)) {
                setMetaDbValue(value);
            }
        } catch (Exception e) {
            ApiException.handle(e);
        }

        super.setDirect(property, value);
    }

    /**
     * This uses the same last-slash split as create but takes the key from the current bean. It
     * handles the same set of value types, and other types are silently not written before commit.
     */
    private void setMetaDbValue(Object value) throws ApiException {
            String propertyKey = this.propertyBean.getKey();
            int indexOfLastSlash = propertyKey.lastIndexOf("/");
            String path = propertyKey.substring(0, indexOfLastSlash + 1);
            String key = propertyKey.substring(indexOfLastSlash + 1);
            try(MetaDbUtil metaDbUtil = new MetaDbUtil(sessionController, path)) {
                if (value instanceof String) {
                    metaDbUtil.setString(key, (String) value);
                } else if (value instanceof String[]) {
                    metaDbUtil.setStringArray(key, (String[]) value);
                } else if (value instanceof List) {
                    metaDbUtil.setStringArray(key, (List) value);
                } else if (value instanceof PropertyArray) {
                    metaDbUtil.setStringArray(key, (PropertyArray) value);
                } else if (value instanceof Boolean) {
                    metaDbUtil.setBoolean(key, (Boolean) value);
                }
                metaDbUtil.commit();
            }
    }
}
