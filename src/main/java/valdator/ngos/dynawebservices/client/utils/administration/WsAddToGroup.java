package valdator.ngos.dynawebservices.client.utils.administration;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.administration.AddToGroupRequestBean;
import valdator.ngos.dynawebservices.client.beans.administration.AdministrationResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Adds users or groups to a group through the administration service.
 */
public class WsAddToGroup extends WsBase {

	private AddToGroupRequestBean reqBean = null;

	public WsAddToGroup(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new AddToGroupRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public AdministrationResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (AdministrationResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSAdministrationService", "addToGroup", reqBean);
	}

	public void setGroup(ObjectLookupBean group) {
		this.reqBean.setGroup(group);
	}

	public void setMembers(ObjectLookupBean[] members) {
		this.reqBean.setMembers(members);
	}
}
