/*
 * Request that starts a transaction with an optional timeout in seconds.
 */
package valdator.api.session.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "StartTransactionRequest")
public class StartTransactionRequest extends BaseRequest {
	/**
	 * Starts at -1, meaning the server default, so an unset timeout does not mean "no timeout",
	 * which is 0.
	 */
	@ApiDocParam(desc = "transaction timeout in seconds, 0: no timeout, -1: server default timeout (initially 3600), default value: -1", required = false)
	private long timeout = -1;

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}
}
