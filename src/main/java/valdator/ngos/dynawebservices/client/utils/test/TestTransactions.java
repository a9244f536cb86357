/*
 * Opens and closes server transactions many times in a row. After main logs in with the
 * command-line credentials, testTransactions builds a MetaDb instance from the session id and runs
 * 30,000 rounds. Each round reads one attribute of a fixed path without a transaction id, begins a
 * transaction with a timeout of 30, then ends it using the id returned by the begin call. The
 * first exception stops all remaining rounds and is printed.
 */
package valdator.ngos.dynawebservices.client.utils.test;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.ngos.dynawebservices.client.beans.TransactionResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.utils.items.WsGetItemsAttributes;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsEndTransaction;

public class TestTransactions extends TestBaseClass {

    public TestTransactions(String[] args) {
        setUserName(args[0]);
        setPassWord(args[1]);
    }

    public void testTransactions(LoginResponseBean loginResponseBean) throws DynaWebservicesException, MetaDbException {
        String transactionId = null;

        MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
        String wsSessionId = loginResponseBean.getWsSessionId();

        mdbEnv.setParameter("wsSessionId", wsSessionId);

        MetaDb metaDb = MetaDb.getInstance(mdbEnv);

        try {

            for (int i = 0; i < 30000; i++) {

                // The read's response is discarded; its only role is to make a request before each
                // transaction begins.
                WsGetItemsAttributes wsgia = new WsGetItemsAttributes(loginResponseBean, null, metaDb);

                ObjectLookupBean objectLookupBean = new ObjectLookupBean();
                objectLookupBean.setFullPath("/agorum/roi/Files/d4wdemo");
                wsgia.addObject(objectLookupBean);
                wsgia.addAttribute("Name");

                wsgia.doWs();

                WsBeginTransaction wsBeginTransaction = new WsBeginTransaction(loginResponseBean, metaDb);
                int transactionTimeout = 30;
                wsBeginTransaction.setTransactionTimeout(transactionTimeout);
                TransactionResponseBean beginResponse = wsBeginTransaction.doWs();

                // checkResponseError is applied to the begin response before its transaction id is
                // read, and to the end response below.
                checkResponseError(beginResponse);

                transactionId = beginResponse.getTransactionId();
                // Printed after begin but before end, so if the last number shown is 1234, round
                // 1234 began and rounds 0 through 1233 completed.
                System.err.println("begin transaction: " + i);
                WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean, transactionId, metaDb);
                TransactionResponseBean endResponse = wsEndTransaction.doWs();
                checkResponseError(endResponse);
                // Cleared after a successful end, so transactionId is non-null only between the
                // begin and the end of a round.
                transactionId = null;
            }

        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("Usage: TestTransactions <UserName> <PassWord>");
        } else {
            try {
                TestTransactions test = new TestTransactions(args);
                LoginResponseBean loginResponseBean = test.runLogin(test.getUserName(), test.getPassWord());
                if (loginResponseBean.getConnected()) {
                    test.testTransactions(loginResponseBean);
                }
            } catch (Throwable e) {
                e.printStackTrace(System.err);
            }
            System.err.println("ende test");
        }
    }

}
