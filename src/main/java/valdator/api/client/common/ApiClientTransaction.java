/*
 * Runs calls inside a server transaction of a session, adding its transactionId to every request
 * on top of the session's sessionId. Construction posts to /session/transaction, optionally with a
 * timeout. end deletes the transaction and abort deletes it with rollback set; both return the
 * wrapped session.
 */
package valdator.api.client.common;

import valdator.api.common.exceptions.ApiException;

import java.util.HashMap;
import java.util.Map;

public class ApiClientTransaction extends ApiClientSession {

	private final ApiClientSession wrappedSession;

	private final String transactionId;

	@Override
	public String toString() {
		return super.toString() + " | ApiClientTransaction: transaction id = " + transactionId;
	}

	protected ApiClientTransaction(ApiClientSession session) throws ApiException {

		super(session);
		this.wrappedSession = session;

		// During this post transactionId is still null, so callInternal adds a null value that the
		// base client drops.
		transactionId = post("/session/transaction").getMap().getString("transactionId");

	}

	protected ApiClientTransaction(ApiClientSession session, long timeout) throws ApiException {

		super(session);
		this.wrappedSession = session;

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("timeout", timeout);
		transactionId = post("/session/transaction", params).getMap().getString("transactionId");

	}

	public ApiClientSession end() throws ApiException {
		delete("/session/transaction");
		return wrappedSession;
	}

	public ApiClientSession abort() throws ApiException {
		Map<String, Object> params = new HashMap<String, Object>();
		// DELETE is not GET, so rollback, sessionId and transactionId go as form fields, with
		// rollback sent as "true".
		params.put("rollback", true);
		delete("/session/transaction", params);
		return wrappedSession;
	}

	@Override
	public ApiClientTransaction connectionTimeout(long connectionTimeout) {
		super.connectionTimeout(connectionTimeout);
		return this;
	}
	
	@Override
	public ApiClientTransaction receiveTimeout(long receiveTimeout) {
		super.receiveTimeout(receiveTimeout);
		return this;
	}

	@Override
	public ApiClientTransaction reset() {
		super.reset();
		return this;
	}
	
	@Override
	protected <T> T callInternal(Method method, String path, Map<String, Object> params, Class<T> responseClass) throws ApiException { 

		params = hashMap(params);
		// Added here before the session adds sessionId, so both reach the request.
		params.put("transactionId", transactionId);

		return super.callInternal(method, path, params, responseClass);

	}

}
