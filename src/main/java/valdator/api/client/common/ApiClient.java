/*
 * Sends REST calls to a server through one CXF WebClient and turns the JSON replies into Property
 * objects. Every public request method funnels into callInternal. That method drops null
 * parameters, prefixes the path with /api/rest and resets the shared client. It then sends the
 * parameters as query values for GET, or as a form or JSON body for the other methods. A
 * WebApplicationException is read back as JSON and rethrown as the matching ApiException.
 * Subclasses share the same WebClient through the protected copy constructor and add their own
 * parameters by overriding callInternal, so timeout changes and the last response are seen by all
 * of them.
 */
package valdator.api.client.common;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiUnknownErrorException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.client.WebClient;

public class ApiClient {

	/**
	 * Holds per-call state such as path, query and the last response, and is shared with every
	 * session and transaction built from this client, so their calls all run through this one
	 * object.
	 */
	private final WebClient webClient;
	private final String baseAddress;
	/**
	 * Timeouts given at construction; the setters change only the WebClient, so these keep the
	 * values that reset() returns to and toString prints.
	 */
	private final long connectionTimeout;
	private final long receiveTimeout;

	public static enum Method {

		POST("POST"), GET("GET"), PUT("PUT"), DELETE("DELETE");

		private String value;

		private Method(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

	}

	@Override
	public String toString() {
		return "ApiClient: base URI = " + webClient.getBaseURI() + ", connection timeout = " + connectionTimeout + ", receive timeout = " + receiveTimeout;
	}

	public ApiClient(String baseAddress) {
		// Defaults of 30 000 for the connection timeout and 60 000 for the receive timeout, passed
		// on to WebClientFactory.
		this(baseAddress, 30 * 1000l, 60 * 1000l);
	}

	public ApiClient(String baseAddress, long connectionTimeout, long receiveTimeout) {
		this.baseAddress = baseAddress;
		this.connectionTimeout = connectionTimeout;
		this.receiveTimeout = receiveTimeout;
		webClient = WebClientFactory.create(baseAddress, connectionTimeout, receiveTimeout);
	}

	/**
	 * Copies the settings and reuses the same WebClient instead of creating one, so the new object
	 * and the given client act on one connection state.
	 */
	protected ApiClient(ApiClient client) {
		this.baseAddress = client.baseAddress;
		this.connectionTimeout = client.connectionTimeout;
		this.receiveTimeout = client.receiveTimeout;
		this.webClient = client.webClient;
	}

	/**
	 * Changes the timeout on the shared WebClient, so it also applies to any client, session or
	 * transaction sharing it until reset() is called.
	 */
	public ApiClient connectionTimeout(long connectionTimeout) {
		WebClientFactory.connectionTimeout(webClient, connectionTimeout);
		return this;
	}

	public ApiClient receiveTimeout(long receiveTimeout) {
		WebClientFactory.receiveTimeout(webClient, receiveTimeout);
		return this;
	}

	public ApiClient reset() {
		WebClientFactory.connectionTimeout(webClient, connectionTimeout);
		WebClientFactory.receiveTimeout(webClient, receiveTimeout);
		return this;
	}

	@Override
	public ApiClient clone() {
		return new ApiClient(this.baseAddress, this.connectionTimeout, this.receiveTimeout);
	}

	/**
	 * Returns a HashMap the caller may change: the same instance if one is passed, so later puts
	 * and removals act on that map, otherwise a copy, or an empty map for null.
	 */
	protected static Map<String, Object> hashMap(Map<String, Object> map) {
		if (map instanceof HashMap)
			return map;
		else if (map != null)
			return new HashMap<String, Object>(map);
		else
			return new HashMap<String, Object>();
	}

	// parameter key under which a raw (JSON) request body is passed
	private static final String RAW_PARAM = "__raw__";

	/**
	 * Wraps a body under RAW_PARAM so it travels through the same params map. A null body is
	 * dropped with the other null values, leaving an empty map that is sent as an empty form.
	 */
	private static Map<String, Object> wrapRaw(Object raw) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(RAW_PARAM, raw);
		return params;
	}

	public ApiClientSession login(String username, String password) throws ApiException {
		return new ApiClientSession(this, username, password);
	}

	public ApiClientSession loginToken(String username, String tokenId) throws ApiException {
		return new ApiClientSession(this, username, null, tokenId);
	}

	public Property post(String path, Map<String, Object> params) throws ApiException {
		return call(Method.POST, path, params);
	}

	public Property post(String path, Object raw) throws ApiException {
		return call(Method.POST, path, wrapRaw(raw));
	}

	public Property post(String path) throws ApiException {
		return call(Method.POST, path, null);
	}

	public Property get(String path, Map<String, Object> params) throws ApiException {
		return call(Method.GET, path, params);
	}

	public Property get(String path) throws ApiException {
		return call(Method.GET, path, null);
	}

	/**
	 * Same request as get, but returns the response body as a stream without parsing it.
	 */
	public InputStream getStream(String path, Map<String, Object> params) throws ApiException {
		return callInternal(Method.GET, path, params, InputStream.class);
	}

	public InputStream getStream(String path) throws ApiException {
		return callInternal(Method.GET, path, null, InputStream.class);
	}

	/**
	 * Response of the most recent call on the shared WebClient, whichever client, session or
	 * transaction made it.
	 */
	public Response getResponse() {
		return webClient.getResponse();
	}

	public Property put(String path, Map<String, Object> params) throws ApiException {
		return call(Method.PUT, path, params);
	}

	public Property put(String path, Object raw) throws ApiException {
		return call(Method.PUT, path, wrapRaw(raw));
	}

	public Property put(String path) throws ApiException {
		return call(Method.PUT, path, null);
	}

	public Property delete(String path, Map<String, Object> params) throws ApiException {
		return call(Method.DELETE, path, params);
	}

	public Property delete(String path) throws ApiException {
		return call(Method.DELETE, path, null);
	}

	/**
	 * Reads the response body as a String and parses it into a Property.
	 */
	public Property call(Method method, String path, Map<String, Object> params) throws ApiException {
		return Property.fromString(callInternal(method, path, params, String.class));
	}

	protected <T> T callInternal(Method method, String path, Map<String, Object> params, Class<T> responseClass) throws ApiException {
		try {
			if (params != null) {

				// Works on a HashMap so entries can be removed; null values are dropped so they
				// are sent neither as query values nor as form fields.
				params = hashMap(params);

				Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
				while (iter.hasNext()) {
					if (iter.next().getValue() == null)
						iter.remove();
				}
			}

			// Every path is taken relative to /api/rest, so "/session" becomes
			// "/api/rest/session".
			path = "/api/rest" + path;

			// reset() brings the shared client back to its base address so path and query from an
			// earlier call do not carry over. init then sees the client with the path and JSON
			// accept type already set.
			init(webClient.reset().path(path).accept(MediaType.APPLICATION_JSON_TYPE));

			if (method == Method.GET) {
				if (params != null) {
					for (Map.Entry<String, Object> entry : params.entrySet()) {
						webClient.query(entry.getKey(), entry.getValue());
					}
				}
				return webClient.get(responseClass);
			} else {
				Object entity;
				// Without params no body is sent.
				if (params == null) {
					entity = null;
				} else {
					entity = params.get(RAW_PARAM);
					// With no raw body, every remaining param becomes a form field with its value
					// converted by toString, so a timeout of 5000 is sent as "5000".
					if (entity == null) {
						webClient.type(MediaType.APPLICATION_FORM_URLENCODED_TYPE);
						MultivaluedHashMap<String, String> map = new MultivaluedHashMap<String, String>();
						for (Map.Entry<String, Object> entry : params.entrySet()) {
							Object value = entry.getValue();
							if (value != null)
								value = value.toString();
							((MultivaluedMap<String, String>) map).add(entry.getKey(), (String) value);
						}
						entity = map;
					} else if (entity instanceof Property) {
						webClient.type(MediaType.APPLICATION_JSON_TYPE);
						// Other params, such as a session id, go with the JSON body as query parameters.
						for (Map.Entry<String, Object> entry : params.entrySet()) {
							if (!RAW_PARAM.equals(entry.getKey()))
								webClient.query(entry.getKey(), entry.getValue());
						}
						entity = ((Property) entity).toString();
					} else {
						// Any other body type is rejected before a request is made, and this
						// IllegalArgumentException is not caught below.
						throw new IllegalArgumentException("Unsupported entity type: " + entity.getClass());
					}
				}
				return webClient.invoke(method.getValue(), entity, responseClass);
			}
		} catch (WebApplicationException e) {
			try {
				// The error body must parse to a map, and a missing errorClass, errorCode or
				// errorKey becomes -1; {"errorClass":2,"errorCode":5,"message":"x"} gives
				// getInstance(2, 5, -1, "x").
				PropertyMap response = getEntityProperty(e).getMap();
				throw ApiException.getInstance((int) response.getLong("errorClass", -1), (int) response.getLong("errorCode", -1), (int) response.getLong("errorKey", -1),
						response.getString("message"));
			} catch (ApiException ex) {
				// The ApiException built above is rethrown as it is; any other failure while
				// parsing becomes ApiUnknownErrorException holding the original error.
				throw ex;
			} catch (Exception ex) {
				throw new ApiUnknownErrorException("Unparseable unknown error", e);
			}
		}
	}

	/**
	 * Hook for subclasses, called on every request with the prepared client; it does nothing here.
	 */
	protected void init(WebClient webClient) {
	}

	/**
	 * Reads the error body into a Property. A String is used directly and a stream is read to its
	 * end; any other entity goes into the message field of a JSON object whose error class and
	 * code are -1.
	 */
	private static Property getEntityProperty(WebApplicationException e) {
		Object entity = e.getResponse().getEntity();
		String json;
		if (entity instanceof String)
			json = (String) entity;
		else if (entity instanceof InputStream) {
			try (Scanner scanner = new Scanner((InputStream) entity, "UTF-8")) {
				// \A matches only at the start of input, so the single token is the whole stream;
				// an empty stream gives "".
				scanner.useDelimiter("\\A");
				json = scanner.hasNext() ? scanner.next() : "";
			}
		} else {
			json = "{\"success\":false,\"errorClass\":-1,\"errorCode\":-1,\"message\":\"" + entity + "\"}";
		}
		return Property.fromString(json);
	}

}
