/*
 * Runs one round trip against the static web services: log in, submit an XML document describing a
 * folder to the XML parse service, then log out, all on the session id from the login. Each
 * response passes through checkResponseError, which throws on an error key, so the first failing
 * call stops the sequence before the later calls, logout included. main supplies the credentials
 * and the service URL, falling back to defaults.
 */
package valdator.ngos.dynawebservices.client.utils.test;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LogoutRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LogoutResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesClientProperties;
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLRequestBean;
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLResponseBean;

public class TestXmlService {

	public void test(String url, String userName, String passWord) throws Throwable {

		/****
		 * Run the login of the StaticNgOsService to get the WsSessionId
		 ****/
		LoginRequestBean loginRequestBean = new LoginRequestBean();
		loginRequestBean.setUserName(userName);
		loginRequestBean.setPassWord(passWord);
		DynaWebservicesCall wsCall = new DynaWebservicesCall();

		// Login is called with a null session id because none exists yet; every later call passes
		// the returned wsSessionId.
		LoginResponseBean loginResponseBean = (LoginResponseBean) wsCall.callStaticService(null, "StaticNgOsService", "login", url, LoginResponseBean.class, loginRequestBean);

		checkResponseError(loginResponseBean);

		// If the response has no error key but is not connected, the method returns without
		// parsing or logging out.
		if (loginResponseBean.getConnected()) {
			System.err.println("Login is ok.");

			String wsSessionId = loginResponseBean.getWsSessionId();

			// Create a folder using the XML service
			String xml = "<ObjectList>\n" + "  <FolderObject>\n" + "    <Name>TestFolderPerWebService und XML</Name>\n" + "    <Description>Mein erster Folder per XML</Description>\n" + "    <AddToFolder>/Home/demo/MyFiles</AddToFolder>\n" + "  </FolderObject>\n" + "</ObjectList>\n";
			ParseXMLRequestBean parseXMLRequestBean = new ParseXMLRequestBean();
			parseXMLRequestBean.setInnerXML(xml);

			// The parse call sends the XML inside the request bean and uses the same session as
			// the login.
			ParseXMLResponseBean parseXMLResponseBean = (ParseXMLResponseBean) wsCall.callStaticService(wsSessionId, "NgOSParseXmlService", "parse", url, ParseXMLResponseBean.class, parseXMLRequestBean);
			checkResponseError(parseXMLResponseBean);

			LogoutRequestBean logoutRequestBean = new LogoutRequestBean();

			// Call the staticService
			LogoutResponseBean logoutResponseBean = (LogoutResponseBean) wsCall.callStaticService(wsSessionId, "StaticNgOsService", "logout", url, LogoutResponseBean.class, logoutRequestBean);

			checkResponseError(logoutResponseBean);

		}
	}

	/**
	 * A null error key counts as success and returns quietly; any other value prints the bean's
	 * class, log error and key, then throws an Exception whose message is the key.
	 */
	public void checkResponseError(DynaGenericResponseBean baseResponseBean) throws Exception {
		if (baseResponseBean.getErrorKey() != null) {
			System.err.println("CheckError :" + baseResponseBean.getClass().getName() + "\n" + "LogError    : " + baseResponseBean.getLogError() + "\n" + "ErrorKey    : " + baseResponseBean.getErrorKey() + "\n" + "\n");
			throw new Exception(baseResponseBean.getErrorKey());
		}
	}

	public static void main(String args[]) {
		try {
			// user, password and router url from the arguments; the url defaults to the client
			// properties' (valdator.agceptit.dynawebservices.WebServiceUrl)
			String username = args.length > 0 ? args[0] : "demo";
			String password = args.length > 1 ? args[1] : "<password>";
			String url = args.length > 2 ? args[2] : new DynaWebservicesClientProperties().getWebServiceUrl();
			// Any Throwable from the calls, including the exceptions from checkResponseError, is
			// caught and printed, and the finish message prints in both cases.
			TestXmlService test = new TestXmlService();
			test.test(url, username, password);
		} catch (Throwable e) {
			e.printStackTrace(System.err);
		}
		System.err.println("test finished");
	}

}
