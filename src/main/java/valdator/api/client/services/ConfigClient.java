/*
 * Reads and writes configuration as PropertyMaps through the API client: load sends a GET and save
 * a POST to /config, optionally extended by the handler fixed at construction and a per-call node.
 * Every overload funnels into the two-argument load or the three-argument save. Those build the
 * path with withHandlerAndNode and the request map with withDataAndParameters, then return the
 * 'data' map of the response.
 */
package valdator.api.client.services;

import valdator.api.client.common.ApiClient;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.UriBuilder;

public class ConfigClient {
    private final ApiClient client;
    /**
     * Optional path segment right after /config; when null it is left out of every request this
     * client makes.
     */
    private final String handler;

    public ConfigClient(ApiClient client) {
        this(client, null);
    }

    public ConfigClient(ApiClient client, String handler) {
        this.client = client;
        this.handler = handler;
    }

    public PropertyMap load() throws ApiException {
        return load(null, null);
    }

    public PropertyMap load(String node) throws ApiException {
        return load(node, null);
    }

    public PropertyMap load(PropertyMap parameters) throws ApiException {
        return load(null, parameters);
    }

    public PropertyMap load(String node, PropertyMap parameters) throws ApiException {
        // A load never sends data, so with no parameters the request map passed to get is null;
        // the result is the response's 'data' entry, or null when that entry is absent.
        return this.client.get(withHandlerAndNode("/config", this.handler, node), withDataAndParameters(null, parameters))
                .getMap().getMap("data");
    }

    public PropertyMap save(PropertyMap data) throws ApiException {
        return save(null, data, null);
    }

    public PropertyMap save(String node, PropertyMap data) throws ApiException {
        return save(node, data, null);
    }

    public PropertyMap save(String node, PropertyMap data, PropertyMap parameters) throws ApiException {
        return this.client.post(withHandlerAndNode("/config", this.handler, node), withDataAndParameters(data, parameters))
                .getMap().getMap("data");
    }

    private static String withHandlerAndNode(String path, String handler, String node) {
        Map<String, Object> values = new HashMap<>();
        // String.valueOf turns a null path into the text "null" rather than failing.
        path = String.valueOf(path);
        if (handler != null) {
            path = path + "/{handler}";
            values.put("handler", handler);
        }
        // Example: handler "app" and node "mail" give /config/app/mail, while a null handler with
        // node "mail" gives /config/mail.
        if (node != null) {
            path = path + "/{node}";
            values.put("node", node);
        }
        // UriBuilder fills the templates by name, so handler always takes its own segment and
        // node the one after it.
        return UriBuilder.fromPath(path).buildFromMap(values).toString();
    }

    private static Map<String, Object> withDataAndParameters(PropertyMap data, PropertyMap parameters) {
        if (data == null && parameters == null) {
            return null;
        }
        // Only non-null parts become entries, so the map holds at most the keys 'data' and
        // 'parameters'.
        Map<String, Object> params = new HashMap<>();
        if (data != null) {
            params.put("data", data);
        }
        if (parameters != null) {
            params.put("parameters", parameters);
        }
        return params;
    }
}
