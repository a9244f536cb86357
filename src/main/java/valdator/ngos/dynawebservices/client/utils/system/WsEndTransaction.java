/*
 * Closes a transaction by calling endTransaction on NgOSSystemService with the login session. The
 * transaction id goes both to the base class and to the request bean built in the constructor.
 * Unlike the begin call, doWs returns the response even when it carries an error key and only
 * prints the key and log error, so callers must inspect the result themselves.
 */
package valdator.ngos.dynawebservices.client.utils.system;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.EndTransactionRequestBean;
import valdator.ngos.dynawebservices.client.beans.TransactionResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class WsEndTransaction extends WsBase {

    private EndTransactionRequestBean reqBean = null;

    public WsEndTransaction(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
        super(loginResponseBean, transactionId, metaDb);

        this.reqBean = new EndTransactionRequestBean();
        this.reqBean.setTransactionId(transactionId);
    }

    public TransactionResponseBean doWs() throws DynaWebservicesException {

        new WebServiceUtils();
        DynaWebservicesCall wsCall = new DynaWebservicesCall();

        TransactionResponseBean responseBean = (TransactionResponseBean) wsCall.callDynamicService(
                getLoginResponseBean().getWsSessionId(), getMetaDb(),
                "NgOSSystemService", "endTransaction", reqBean);

        // Any non-null key is printed, including an empty one, yet the response is still returned.
        if (responseBean.getErrorKey() != null) {
            System.err.println(responseBean.getErrorKey() + ", " + responseBean.getLogError());
        }

        return responseBean;
    }

}
