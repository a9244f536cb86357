package valdator.ngos.dynawebservices.client.utils.administration;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.administration.GetGroupMembersRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Lists the direct members of a group, each with the attributes ID, CLASSNAME and NAME.
 */
public class WsGetGroupMembers extends WsBase {

	private GetGroupMembersRequestBean reqBean = null;

	public WsGetGroupMembers(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new GetGroupMembersRequestBean();
		this.reqBean.setTransactionId(transactionId);
		this.reqBean.setRequestAttributes(new String[] { "ID", "CLASSNAME", "NAME" });
	}

	public ItemsResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (ItemsResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSAdministrationService", "getGroupMembers", reqBean);
	}

	public void setGroup(ObjectLookupBean group) {
		this.reqBean.setGroup(group);
	}
}
