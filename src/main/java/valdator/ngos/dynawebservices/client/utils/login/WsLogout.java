package valdator.ngos.dynawebservices.client.utils.login;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LogoutRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LogoutResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Logs the session of the login out at the StaticNgOsService.
 */
public class WsLogout extends WsBase {

	public WsLogout(LoginResponseBean loginResponseBean, MetaDb metaDb) {
		super(loginResponseBean, null, metaDb);
	}

	public LogoutResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return wsCall.logout(getLoginResponseBean().getWsSessionId(), new LogoutRequestBean());
	}
}
