package valdator.ngos.dynawebservices.client.utils.administration;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.administration.AccessControlEntryBean;
import valdator.ngos.dynawebservices.client.beans.administration.AddToAclRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.AdministrationResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Adds entries (member, permission bundle, grant or revoke) to an ACL; an entry of a member already in the
 * ACL replaces its old one.
 */
public class WsAddEntriesToAcl extends WsBase {

	private AddToAclRequestBean reqBean = null;

	public WsAddEntriesToAcl(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new AddToAclRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public AdministrationResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (AdministrationResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSAdministrationService", "addToAcl", reqBean);
	}

	public void setAccessControlEntryBeans(AccessControlEntryBean[] accessControlEntryBeans) {
		this.reqBean.setAccessControlEntries(accessControlEntryBeans);
	}

	public void setAcl(ObjectLookupBean acl) {
		this.reqBean.setAcl(acl);
	}
}
