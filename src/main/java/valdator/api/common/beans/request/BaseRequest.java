/*
 * Carries the fields shared by API requests: a session id and an optional transaction id, both
 * documented for the API, plus values marked XmlTransient, namely a callback, the resolved
 * ApiSession and the servlet request. The two session controller getters read through the stored
 * ApiSession, so setSession must run before either of them is called.
 */
package valdator.api.common.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.session.ApiSession;
import valdator.roi.ejb.common.SessionController;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "BaseRequest")
public class BaseRequest {

    @ApiDocParam(desc = "the session id from login", required = false)
    private String sessionId;

    @ApiDocParam(desc = "a transaction id, when a transaction has been started", required = false)
    private String transactionId;

    @XmlTransient
    private String callback;

    @XmlTransient
    private ApiSession session;

    @XmlTransient
    private HttpServletRequest httpServletRequest;

    public BaseRequest() {
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
    
    public String getTransactionId() {
        return transactionId;
    }

    public void setSession(ApiSession session) {
        this.session = session;
    }

    @XmlTransient
    public ApiSession getSession() {
        return session;
    }

    /**
     * Delegates to the stored session, so calling this before setSession throws
     * NullPointerException.
     */
    @XmlTransient
    public SessionController getSessionController() {
        return session.getSessionController();
    }

    /**
     * Has the same precondition as getSessionController but returns the session's admin
     * controller.
     */
    @XmlTransient
    public SessionController getSessionControllerAdmin() {
        return session.getSessionControllerAdmin();
    }

    public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
    }

    @XmlTransient
    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

}
