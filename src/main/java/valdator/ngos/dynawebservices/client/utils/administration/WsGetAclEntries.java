package valdator.ngos.dynawebservices.client.utils.administration;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.administration.GetAclEntriesRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.GetAclEntriesResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Reads the entries of an ACL.
 */
public class WsGetAclEntries extends WsBase {

	private GetAclEntriesRequestBean reqBean = null;

	public WsGetAclEntries(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new GetAclEntriesRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public GetAclEntriesResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (GetAclEntriesResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSAdministrationService", "getAclEntries", reqBean);
	}

	public void setAcl(ObjectLookupBean acl) {
		this.reqBean.setAcl(acl);
	}
}
