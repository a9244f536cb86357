/*
 * Request that ends a transaction, choosing between commit and rollback.
 */
package valdator.api.session.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "EndTransactionRequest")

/**
 * DTO with request data
 */
public class EndTransactionRequest extends BaseRequest {

	/**
	 * true: rollback the transaction<br/>
	 * false (default)
	 */
	@ApiDocParam(desc = "true: rollback the transaction<br />false (default)")
	private boolean rollback;

	/**
	 * The primitive field defaults to false, so a request that leaves it unset commits.
	 */
	public void setRollback(boolean rollback) {
		this.rollback = rollback;
	}

	public boolean getRollback() {
		return rollback;
	}

}
