/*
 * Exercises the web-service client end to end: logs in with fixed demo credentials, prints the
 * connected flag and session id to standard error, then logs out with that session id; any
 * Throwable is printed rather than thrown.
 */
package valdator.agceptit.dynawebservices.client.test.client;

import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LogoutRequestBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;

public class TestClient {

  public void startTest() {
    try {
      DynaWebservicesCall call = new DynaWebservicesCall();
      LoginRequestBean reqBean = new LoginRequestBean();
      reqBean.setUserName("demo");
      reqBean.setPassWord("PASSWORD_PLACEHOLDER");
      LoginResponseBean responseBean = call.login(null, reqBean);
      System.err.println("We are connected ? " + responseBean.getConnected() + ", sessionId: "
          + responseBean.getWsSessionId());
      LogoutRequestBean logout = new LogoutRequestBean();
      // Logout depends on the session id returned by the login call above, so it must run after
      // it.
      call.logout(responseBean.getWsSessionId(), logout);
    } catch (Throwable t) {
      t.printStackTrace(System.err);
    }
  }

  public static void main(String[] args) {
    TestClient tClient = new TestClient();
    tClient.startTest();
  }

}
