package valdator.ngos.dynawebservices.client.utils.administration;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.administration.GetAssociatedGroupsOfDirectoryObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Lists the groups a user or group is in, up to the given depth of group memberships; the attribute DEPTH
 * gives the depth each group was found at.
 */
public class WsGetAssociatedGroupsOfDirectoryObject extends WsBase {

	private GetAssociatedGroupsOfDirectoryObjectRequestBean reqBean = null;

	public WsGetAssociatedGroupsOfDirectoryObject(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new GetAssociatedGroupsOfDirectoryObjectRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public ItemsResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (ItemsResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSAdministrationService", "getAssociatedGroupsOfDirectoryObject", reqBean);
	}

	public void setDirectoryObject(ObjectLookupBean directoryObject) {
		this.reqBean.setDirectoryObject(directoryObject);
	}

	public void setDepth(int depth) {
		this.reqBean.setDepth(depth);
	}

	public void setUnique(boolean unique) {
		this.reqBean.setUnique(unique);
	}

	public void setAttributeNames(String[] attributeNames) {
		this.reqBean.setRequestAttributes(attributeNames);
	}
}
