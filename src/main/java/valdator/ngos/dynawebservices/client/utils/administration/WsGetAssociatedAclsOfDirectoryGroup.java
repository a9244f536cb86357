package valdator.ngos.dynawebservices.client.utils.administration;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.administration.GetAssociatedAclsOfDirectoryGroupRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Lists the ACLs a group is named in (directOnly: only those naming the group itself, not a group it is in).
 */
public class WsGetAssociatedAclsOfDirectoryGroup extends WsBase {

	private GetAssociatedAclsOfDirectoryGroupRequestBean reqBean = null;

	public WsGetAssociatedAclsOfDirectoryGroup(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new GetAssociatedAclsOfDirectoryGroupRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public ItemsResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (ItemsResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSAdministrationService", "getAssociatedAclsOfDirectoryGroup", reqBean);
	}

	public void setDirectoryGroup(ObjectLookupBean directoryGroup) {
		this.reqBean.setDirectoryGroup(directoryGroup);
	}

	public void setDirectOnly(boolean directOnly) {
		this.reqBean.setDirectOnly(directOnly);
	}

	public void setAttributeNames(String[] attributeNames) {
		this.reqBean.setRequestAttributes(attributeNames);
	}
}
