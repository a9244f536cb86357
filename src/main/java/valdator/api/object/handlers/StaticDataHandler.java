package valdator.api.object.handlers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiNotImplementedException;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.ejb.common.SessionController;

import java.util.Collection;
import java.util.Map;

/**
 * Static data object with properties from a map.
 */
public class StaticDataHandler extends SortableHandler {
    /**
     * Properties.
     */
    protected Map<String, ? extends Object> data;

    /**
     * Default constructor.
     */
    public StaticDataHandler() {
    }

    /**
     * Constructor for properties.
     * 
     * @param data
     *            properties
     */
    public StaticDataHandler(Map<String, ? extends Object> data) {
        // The map is kept by reference, so later changes the caller makes to it are visible
        // through this handler.
        this.data = data;
    }

    /**
     * Constructor for properties.
     * 
     * @param data
     *            properties
     */
    public StaticDataHandler(PropertyMap data) {
        this.data = data.getProperties();
    }

    /**
     * Constructor for properties and provider context.
     * 
     * @param data
     *            properties
     * @param providerContext
     *            provider context
     */
    public StaticDataHandler(Map<String, ? extends Object> data, ProviderContext providerContext) {
        this.data = data;
        setProviderContext(providerContext);
    }

    /**
     * Constructor for properties and provider context.
     * 
     * @param data
     *            properties
     * @param providerContext
     *            provider context
     */
    public StaticDataHandler(PropertyMap data, ProviderContext providerContext) {
        this.data = data.getProperties();
        setProviderContext(providerContext);
    }

    /**
     * Not implemented.
     */
    @Override
    public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException {
        // Lookup by id is always rejected; this handler only serves the map it was built with.
        throw new ApiNotImplementedException();
    }

    /**
     * Not implemented.
     */
    @Override
    public PropertyMap create(PropertyMap data, Collection<String> properties) throws ApiException {
        // Creation is always rejected; the handler is read-only over its map.
        throw new ApiNotImplementedException();
    }
    
    /**
     * Gets properties.
     * 
     * @return properties
     */
    @Override
    public PropertyMap get(Collection<String> properties) throws ApiException {
        PropertyMap result = new PropertyMap();
        // A null or empty request returns every entry, null values included. A specific request
        // skips absent keys and null values, so the result can hold fewer entries than were asked
        // for.
        if (properties == null || properties.isEmpty()) {
            for (Map.Entry<String, ? extends Object> property: data.entrySet()) {
                result.putObject(property.getKey(), property.getValue());
            }
        } else {
            for (String key: properties) {
                Object value = data.get(key);

                if (value != null) {
                    result.putObject(key, value);
                }
            }
        }
        return result;
    }

    /**
     * Gets a property.
     * 
     * @return property
     */
    @Override
    public Object get(String property) throws ApiException {
        // Returns null both for a missing key and for a key mapped to null.
        return data.get(property);
    }

    /**
     * Gets the id.
     * 
     * @return id
     */
    @Override
    public String getId() throws ApiException {
        // Any value type is accepted and turned into text, e.g. an Integer 42 gives "42".
        Object id = data.get("id");
        if (id == null) {
            return null;
        }
        return id.toString();
    }
}
