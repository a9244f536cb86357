package valdator.ngos.dynawebservices.client.utils.administration;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.administration.AdministrationResponseBean;
import valdator.ngos.dynawebservices.client.beans.administration.RemoveFromAclRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Removes every entry of the given members from an ACL.
 */
public class WsRemoveMembersFromAcl extends WsBase {

	private RemoveFromAclRequestBean reqBean = null;

	public WsRemoveMembersFromAcl(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new RemoveFromAclRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public AdministrationResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (AdministrationResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSAdministrationService", "removeFromAcl", reqBean);
	}

	public void setMembers(ObjectLookupBean[] members) {
		this.reqBean.setMembers(members);
	}

	public void setAcl(ObjectLookupBean acl) {
		this.reqBean.setAcl(acl);
	}
}
