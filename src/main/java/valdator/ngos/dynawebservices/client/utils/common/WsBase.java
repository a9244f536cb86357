package valdator.ngos.dynawebservices.client.utils.common;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.metadb.client.common.MetaDb;

/**
 * Base of the web service utilities: the login (its web service session), the transaction the
 * calls run in (null: none) and the MetaDb the providers' URLs and out-beans are read from.
 */
public class WsBase {

	private LoginResponseBean loginResponseBean = null;
	private String transactionId = null;
	private MetaDb metaDb = null;

	public WsBase(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		this.loginResponseBean = loginResponseBean;
		this.transactionId = transactionId;
		this.metaDb = metaDb;
	}

	public LoginResponseBean getLoginResponseBean() {
		return loginResponseBean;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public MetaDb getMetaDb() {
		return metaDb;
	}
}
