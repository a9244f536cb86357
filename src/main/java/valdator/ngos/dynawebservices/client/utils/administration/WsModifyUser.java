package valdator.ngos.dynawebservices.client.utils.administration;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.administration.AdministrationResponseBean;
import valdator.ngos.dynawebservices.client.beans.administration.ModifyUserRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Changes a user through the administration service; values not set stay as they are.
 */
public class WsModifyUser extends WsBase {

	private ModifyUserRequestBean reqBean = null;

	public WsModifyUser(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new ModifyUserRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public AdministrationResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (AdministrationResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSAdministrationService", "modifyUser", reqBean);
	}

	public void setUser(ObjectLookupBean user) {
		this.reqBean.setUser(user);
	}

	public void setPassWord(String passWord) {
		this.reqBean.setPassWord(passWord);
	}
}
