package valdator.ngos.dynawebservices.client.utils.administration;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.administration.GetAssociatedAclsOfDirectoryUserRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Lists the ACLs a user is named in, directly or through its groups.
 */
public class WsGetAssociatedAclsOfDirectoryUser extends WsBase {

	private GetAssociatedAclsOfDirectoryUserRequestBean reqBean = null;

	public WsGetAssociatedAclsOfDirectoryUser(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new GetAssociatedAclsOfDirectoryUserRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public ItemsResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (ItemsResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSAdministrationService", "getAssociatedAclsOfDirectoryUser", reqBean);
	}

	public void setDirectoryUser(ObjectLookupBean directoryUser) {
		this.reqBean.setDirectoryUser(directoryUser);
	}

	public void setAttributeNames(String[] attributeNames) {
		this.reqBean.setRequestAttributes(attributeNames);
	}
}
