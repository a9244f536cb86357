/*
 * Keeps a logged-in session on top of an ApiClient and adds its sessionId to every request.
 * Construction logs in at once, with a password or with a token read from MetaDb and decrypted,
 * and stores the session id from the reply. Before each request, callInternal calls reconnect,
 * which checks the session after a minute without calls and logs in again if the server asks for
 * authentication. The session shares the wrapped client's WebClient, and logout hands that client
 * back.
 */
package valdator.api.client.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAuthenticationNeededException;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;

import java.util.HashMap;
import java.util.Map;

public class ApiClientSession extends ApiClient {

	private final ApiClient wrappedClient;

	private final String username;
	private final String password;
	private final String token;

	private String sessionId;

	@Override
	public String toString() {
		return super.toString() + " | ApiClientSession: user name = " + username + ", session id = " + sessionId;
	}

	protected ApiClientSession(ApiClient client, String username, String password, String tokenId) throws ApiException {
		super(client);
		this.wrappedClient = client;

		this.username = username;
		this.password = password;

		// A token id is looked up under the Tokens property path, and lookup errors are ignored,
		// so only a missing value fails; if decryption fails, the stored value is kept as the
		// token.
		if (tokenId != null) {
			String token = null;
			SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("ApiClientSession");
			try {
				MetaDb metaDb = sessionController.getMetaDbInstance();
				token = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/api/control/Client/Session/Tokens/" + tokenId)[0];
			} catch (Exception e) {
			}
			if (token == null)
				throw new ApiAuthenticationNeededException("No token found with id: " + tokenId);
			try {
				token = new CryptKeyController().decrypt(token, "metadb", sessionController);
			} catch (Exception e) {
			}
			this.token = token; 
		} else {
			this.token = null;
		}

		// login posts through the overridden callInternal: reconnect returns at once because
		// lastCall is still Long.MAX_VALUE, and the null sessionId is dropped from the params.
		login();

	}

	protected ApiClientSession(ApiClient client, String username, String password) throws ApiException {
		this(client, username, password, null);
	}

	/**
	 * Used by transactions: the copy keeps the session id and WebClient but gets no token, and its
	 * fresh lastCall makes its first call skip the session check.
	 */
	protected ApiClientSession(ApiClientSession session) {
		super(session);
		this.wrappedClient = session.wrappedClient;

		this.username = session.username;
		this.password = session.password;
		this.token = null;

		this.sessionId = session.sessionId;

	}

	public String getSessionId() {
		return sessionId;
	}

	public ApiClientTransaction startTransaction() throws ApiException {
		return new ApiClientTransaction(this);
	}

	public ApiClientTransaction startTransaction(long timeout) throws ApiException {
		return new ApiClientTransaction(this, timeout);
	}

	private static final long MAX_SILENCE = 60 * 1000l;

	/**
	 * Long.MAX_VALUE makes the first call skip the check, since the current time minus MAX_SILENCE
	 * is below it.
	 */
	private long lastCall = Long.MAX_VALUE;

	// checks the session only after MAX_SILENCE without calls and logs in again if it has expired
	public void reconnect() throws ApiException {
		// lastCall is updated before the check, so the get below and any login, which re-enter
		// callInternal, return from reconnect at once; with the last call at 0 and now at 70 000,
		// 10 000 < 0 is false and the session is checked.
		boolean noReconnect = System.currentTimeMillis() - MAX_SILENCE < lastCall;
		lastCall = System.currentTimeMillis();
		if (noReconnect)
			return;
		try {
			get("/session");
		} catch (ApiAuthenticationNeededException e) {
			login();
		}
	}

	private void login() throws ApiException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		if (token != null) {
			params.put("token", token);
		} else {
			params.put("password", password);
		}
		// The reply must be a map, and its sessionId replaces the old one.
		sessionId = post("/session", params).getMap().getString("sessionId");
	}

	/**
	 * sessionId is not cleared here, and the returned client shares the same WebClient.
	 */
	public ApiClient logout() throws ApiException {
		delete("/session");
		return wrappedClient;
	}

	@Override
	public ApiClientSession connectionTimeout(long connectionTimeout) {
		super.connectionTimeout(connectionTimeout);
		return this;
	}
	
	@Override
	public ApiClientSession receiveTimeout(long receiveTimeout) {
		super.receiveTimeout(receiveTimeout);
		return this;
	}

	@Override
	public ApiClientSession reset() {
		super.reset();
		return this;
	}
	
	@Override
	protected <T> T callInternal(Method method, String path, Map<String, Object> params, Class<T> responseClass) throws ApiException {

		reconnect();

		params = hashMap(params);
		// Set after reconnect so that the new id from any login there is the one sent.
		params.put("sessionId", sessionId);

		T response = super.callInternal(method, path, params, responseClass);

		return response;

	}

}
