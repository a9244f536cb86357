package valdator.ngos.dynawebservices.client.utils.login;

import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;

/**
 * Logs in at the StaticNgOsService of the server the client properties name
 * (valdator.agceptit.dynawebservices.WebServiceUrl). The response carries the web service session id
 * of all later calls; a refused login comes back not connected, with its error key.
 */
public class WsLogin {

	private String userName = null;
	private String passWord = null;

	public LoginResponseBean doWs() throws DynaWebservicesException {
		LoginRequestBean requestBean = new LoginRequestBean();
		requestBean.setUserName(userName);
		requestBean.setPassWord(passWord);
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return wsCall.login(null, requestBean);
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
}
