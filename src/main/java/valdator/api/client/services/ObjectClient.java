/*
 * Wraps object requests to the API client. get, update and create address /object, with the id as
 * an extra path segment for get, update and download. read sends a GET to /object with provider,
 * source and properties as request values. The name given at construction is sent as 'handler' by
 * get, update and create only when it is set, but as 'provider' by read even when null. get,
 * update and create return the response's 'data' map, read returns the whole response map, and
 * download returns the raw stream.
 */
package valdator.api.client.services;

import valdator.api.client.common.ApiClient;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.UriBuilder;

public class ObjectClient {
    private final ApiClient client;
    private final String providerOrHandler;

    public ObjectClient(ApiClient client) {
        this(client, null);
    }

    public ObjectClient(ApiClient client, String providerOrHandler) {
        this.client = client;
        this.providerOrHandler = providerOrHandler;
    }

    public InputStream download(Object id) throws ApiException {
        return this.client.getStream(withId("/object/download", id));
    }

    /**
     * The varargs array is wrapped by Arrays.asList into a fixed-size list backed by it and sent
     * on as the 'properties' value.
     */
    public PropertyMap get(Object id, String... properties) throws ApiException {
        return get(id, Arrays.asList(properties));
    }

    public PropertyMap get(Object id, List<String> properties) throws ApiException {
        Map<String, Object> params = new HashMap<>();
        // Unlike update and create, properties is put even when it is null.
        params.put("properties", properties);
        if (this.providerOrHandler != null) {
            params.put("handler", this.providerOrHandler);
        }
        return this.client.get(withId("/object", id), params).getMap().getMap("data");
    }

    public PropertyMap read(Object source, String... properties) throws ApiException {
        return read(source, null, properties);
    }

    public PropertyMap read(Object source, List<String> properties) throws ApiException {
        return read(source, null, properties);
    }

    public PropertyMap read(Object source, PropertyMap parameters, String... properties) throws ApiException {
        return read(source, parameters, Arrays.asList(properties));
    }

    public PropertyMap read(Object source, PropertyMap queryParameters, PropertyMap parameters, List<String> properties) throws ApiException {
        Map<String, Object> params = new HashMap<>();
        // Put unconditionally, so a null name is still sent as an entry.
        params.put("provider", this.providerOrHandler);
        params.put("source", source);
        params.put("properties", properties);
        if (queryParameters != null) {
            // Each query parameter becomes a top-level request value as a string, e.g.
            // query=willkommen; a key named provider, source or properties replaces the entry set
            // above.
            for (String name : queryParameters.keySet()) {
                params.put(name, queryParameters.getString(name));
            }
        }
        // parameters, by contrast, stays nested as one map under its own key.
        if (parameters != null) {
            params.put("parameters", parameters);
        }
        return this.client.get("/object", params).getMap();
    }

    public PropertyMap read(Object source, PropertyMap parameters, List<String> properties) throws ApiException {
        return read(source, null, parameters, properties);
    }

    public PropertyMap update(String id, PropertyMap data) throws ApiException {
        // The (List) cast selects the List overload; a bare null would be ambiguous between
        // String... and List and would not compile.
        return update(id, data, (List) null);
    }

    public PropertyMap update(String id, PropertyMap data, String... properties) throws ApiException {
        return update(id, data, Arrays.asList(properties));
    }

    public PropertyMap update(String id, PropertyMap data, List<String> properties) throws ApiException {
        Map<String, Object> params = new HashMap<>();
        params.put("data", data);
        if (properties != null) {
            params.put("properties", properties);
        }
        if (this.providerOrHandler != null) {
            params.put("handler", this.providerOrHandler);
        }
        return this.client.put(withId("/object", id), params).getMap().getMap("data");
    }

    public PropertyMap create(PropertyMap data, List<String> properties) throws ApiException {
        Map<String, Object> params = new HashMap<>();
        params.put("data", data);
        if (properties != null) {
            params.put("properties", properties);
        }
        if (this.providerOrHandler != null) {
            params.put("handler", this.providerOrHandler);
        }
        return this.client.post("/object", params).getMap().getMap("data");
    }

    private static String withId(String path, Object id) {
        // build fills {id} from the id's string form, so an id of 42 gives /object/42.
        return UriBuilder.fromPath(String.valueOf(path) + "/{id}").build(id).toString();
    }
}
