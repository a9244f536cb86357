/*
 * Shared helpers for the command-line test programs: credential fields that subclasses fill from
 * their arguments, and a login that prints its outcome with the password masked. It also provides
 * a check that turns an error key in any generic response into an exception. Subclasses log in
 * first, pass the returned bean to their test steps, and call checkResponseError after each
 * service call.
 */
package valdator.ngos.dynawebservices.client.utils.test;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.ngos.dynawebservices.client.utils.login.WsLogin;

public class TestBaseClass {

    private String passWord = null;
    private String userName = null;

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Logs in with the given arguments rather than the stored fields; callers pass the getters
     * explicitly.
     */
    public LoginResponseBean runLogin(String userName, String passWord) throws DynaWebservicesException {
        WsLogin wsl = new WsLogin();

        wsl.setUserName(userName);
        wsl.setPassWord(passWord);

        LoginResponseBean loginResponseBean = wsl.doWs();

        System.err.println(
                "Login :\n" +
                        "UserName    : " + userName + "\n" +
                        "PassWord    : " + "****" + "\n " +
                        "LogError    : " + loginResponseBean.getLogError() + "\n" +
                        "ErrorKey    : " + loginResponseBean.getErrorKey() + "\n" +
                        "Connected   : " + loginResponseBean.getConnected() + "\n" +
                        "WsSessionId : " + loginResponseBean.getWsSessionId());

        return loginResponseBean;
    }

    public void checkResponseError(DynaGenericResponseBean baseResponseBean) throws Exception {
        // A null or empty key means success; otherwise the details are printed and an Exception
        // carrying the key as its message is thrown. A null bean, as WsBeginTransaction returns on
        // error, makes this line throw NullPointerException instead.
        if (baseResponseBean.getErrorKey() != null && baseResponseBean.getErrorKey().length() > 0) {
            System.err.println("CheckError :" + baseResponseBean.getClass().getName() + "\n" +
                    "LogError    : " + baseResponseBean.getLogError() + "\n" +
                    "ErrorKey    : " + baseResponseBean.getErrorKey() + "\n" + "\n");
            throw new Exception(baseResponseBean.getErrorKey());
        }
    }

}
