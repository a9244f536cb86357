package valdator.ngos.dynawebservices.client.utils.administration;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.administration.AdministrationResponseBean;
import valdator.ngos.dynawebservices.client.beans.administration.DeleteUserRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Deletes a user (by name); its objects go to the owning user (by name), its home folder too if asked.
 */
public class WsDeleteUser extends WsBase {

	private DeleteUserRequestBean reqBean = null;

	public WsDeleteUser(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new DeleteUserRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public AdministrationResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (AdministrationResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSAdministrationService", "deleteUser", reqBean);
	}

	public void setUser(String user) {
		this.reqBean.setUser(userLookupBean(user));
	}

	public void setOwningUser(String owningUser) {
		this.reqBean.setOwningUser(userLookupBean(owningUser));
	}

	public void setDeleteHomeFolder(boolean deleteHomeFolder) {
		this.reqBean.setDeleteHomeFolder(deleteHomeFolder);
	}

	private ObjectLookupBean userLookupBean(String userName) {
		ObjectLookupBean user = new ObjectLookupBean();
		user.setName(userName);
		user.setClassName("DirectoryUserObject");
		return user;
	}
}
