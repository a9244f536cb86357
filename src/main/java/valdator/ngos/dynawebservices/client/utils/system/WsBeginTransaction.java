/*
 * Opens a server-side transaction by calling beginTransaction on NgOSSystemService through a
 * dynamic web service call that uses the login session. The request bean is created in the
 * constructor, so a timeout can be set on it before doWs. doWs returns the response, or null when
 * the response carries a non-empty error key.
 */
package valdator.ngos.dynawebservices.client.utils.system;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.BeginTransactionRequestBean;
import valdator.ngos.dynawebservices.client.beans.TransactionResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsBeginTransaction extends WsBase {

    private BeginTransactionRequestBean reqBean = null;

    public WsBeginTransaction(LoginResponseBean loginResponseBean, MetaDb metaDb)
    {
        // No transaction id is passed, since this call is what creates one.
        super(loginResponseBean, null, metaDb);
        this.reqBean = new BeginTransactionRequestBean();
    }

    public TransactionResponseBean doWs() throws DynaWebservicesException {

        new WebServiceUtils();
        DynaWebservicesCall wsCall = new DynaWebservicesCall();

        TransactionResponseBean responseBean = (TransactionResponseBean) wsCall.callDynamicService(
                getLoginResponseBean().getWsSessionId(), getMetaDb(),
                "NgOSSystemService", "beginTransaction", reqBean);

        // An empty error key counts as success; callers must handle the null returned on error.
        if (responseBean.getErrorKey() != null && responseBean.getErrorKey().length() > 0) {
            System.err.println(responseBean.getErrorKey() + ", " + responseBean.getLogError());

            return null;
        }

        return responseBean;
    }

    public void setTransactionTimeout(int timeout_sec) {
        // Converts seconds to milliseconds, so 30 becomes 30000; int arithmetic overflows above
        // 2147483 seconds.
        this.reqBean.setTransactionTimeout(timeout_sec * 1000);
    }
}
