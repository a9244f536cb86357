/*
 * Exercises the event-assistance web services for one user inside a single transaction. After
 * login, test begins a transaction and asks whether new items exist; only then does it read a
 * first page of up to 50 items with the attributes ID, NAME and ANYPATH, print them, delete
 * exactly those entries, count what remains with a second large read and finally delete all
 * remaining entries. The transaction is ended on success; if anything fails before that, the
 * finally block aborts the still open transaction.
 */
package valdator.ngos.dynawebservices.client.utils.test;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.beans.TransactionResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceGetItemsResponseBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceHasNewItemsResponseBean;
import valdator.ngos.dynawebservices.client.utils.eventassistance.WsEventAssistanceDeleteAllItems;
import valdator.ngos.dynawebservices.client.utils.eventassistance.WsEventAssistanceDeleteItems;
import valdator.ngos.dynawebservices.client.utils.eventassistance.WsEventAssistanceGetItems;
import valdator.ngos.dynawebservices.client.utils.eventassistance.WsEventAssistanceHasNewItems;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsEndTransaction;

public class TestEventAssistance extends TestBaseClass {

    /**
     * Only the first two arguments are read, as user name and password; main ensures there are at
     * least two.
     */
    public TestEventAssistance(String[] args) {
        setUserName(args[0]);
        setPassWord(args[1]);
    }

    /**
     * The MetaDb setup runs outside the try, so its exceptions reach the caller; exceptions from
     * the abort in finally do too.
     */
    public void test(LoginResponseBean loginResponseBean) throws DynaWebservicesException,
            MetaDbException {

        StringUtils su = new StringUtils();

        String transactionId = null;
        WsBeginTransaction wsBeginTransaction = null;

        MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
        String wsSessionId = loginResponseBean.getWsSessionId();
        mdbEnv.setParameter("wsSessionId", wsSessionId);
        // Every request object below shares this MetaDb, bound to the session id from the login
        // response.
        MetaDb metaDb = MetaDb.getInstance(mdbEnv);

        try {

            wsBeginTransaction = new WsBeginTransaction(loginResponseBean, metaDb);
            int transactionTimeout = 30;
            wsBeginTransaction.setTransactionTimeout(transactionTimeout);
            TransactionResponseBean beginResponse = wsBeginTransaction.doWs();
            checkResponseError(beginResponse);
            // Once this id is set, the finally block aborts the transaction unless the end call
            // below succeeds and clears it.
            transactionId = beginResponse.getTransactionId();

            WsEventAssistanceHasNewItems wseahni = new WsEventAssistanceHasNewItems(
                    loginResponseBean, transactionId, metaDb);

            EventAssistanceHasNewItemsResponseBean responseBeanHasNewItems = wseahni.doWs();
            checkResponseError(responseBeanHasNewItems);

            boolean hasNewItems = responseBeanHasNewItems.getHasNewItems();
            System.err.println("HasNewItems : " + hasNewItems);

            // When there are no new items nothing is read or deleted and the transaction is ended
            // right away.
            if (hasNewItems) {

                WsEventAssistanceGetItems wseagi = new WsEventAssistanceGetItems(loginResponseBean,
                        transactionId, metaDb);

                // The order of these names fixes the attribute indices used on each item later: 0
                // is ID, 1 is NAME, 2 is ANYPATH.
                wseagi.setAttributeNames(new String[] { "ID", "NAME", "ANYPATH" });
                // Reading starts at the first item and asks for at most 50, so only this first
                // page is printed and queued for deletion in the loop below.
                wseagi.setStartItem(0);
                // Hier 50 anzahl der Item die ich haben moechte (als Objekte)
                wseagi.setItemsPerRequest(50);

                EventAssistanceGetItemsResponseBean responseBean = wseagi.doWs();
                checkResponseError(responseBean);

                EventAssistanceBean[] eaBeans = responseBean.getEventAssistanceBeans();
                long userID = 0;
                int counter = 0;
                if (eaBeans != null) {

                    // One delete request collects a lookup for each entry in the loop and is sent
                    // once after it.
                    WsEventAssistanceDeleteItems wseadi = new WsEventAssistanceDeleteItems(
                            loginResponseBean, transactionId, metaDb);

                    int len = eaBeans.length;

                    for (int i = 0; i < len; i++) {

                        System.err.println("-------  EventAssistance-Info ----------------");
                        System.err.println("EventAssistance ID (Has Read with this ID) : "
                                + eaBeans[i].getId());
                        System.err.println("EventAssistance TYPE                       : "
                                + eaBeans[i].getType());
                        System.err.println("EventAssistance ClassName                  : "
                                + eaBeans[i].getClassName());

                        ObjectLookupBean objectLookupBean = new ObjectLookupBean();
                        // The lookup uses the event-assistance entry's own class name and id, not
                        // the ID attribute of its item printed below.
                        objectLookupBean.setClassName(eaBeans[i].getClassName());
                        objectLookupBean.setObjectId(eaBeans[i].getId());
                        wseadi.addObjectLookupBean(objectLookupBean);

                        System.err.println("-------  ITEMS-Info ----------------");
                        // Attribute values arrive wrapped in double quotes; strReplace removes
                        // them before printing.
                        System.err.println("ID : "
                                + su.strReplace(eaBeans[i].getItemBean().getAttributes()[0], "\"",
                                        ""));
                        userID = (new Long(su.strReplace(
                                eaBeans[i].getItemBean().getAttributes()[0], "\"", ""))).longValue();
                        System.err.println("NAME : "
                                + su.strReplace(eaBeans[i].getItemBean().getAttributes()[1], "\"",
                                        ""));
                        System.err.println("ANYPATH : "
                                + su.strReplace(eaBeans[i].getItemBean().getAttributes()[2], "\"",
                                        ""));
                        counter += 1;

                    }

                    // The result count from the response is printed beside counter, which holds
                    // the number of entries printed from this page.
                    System.err.println("\nGEFUNDEN    : " + responseBean.getResultCount());
                    System.err.println("\nDargestellt : " + counter);

                    System.err.println("\nL\u00f6schen der gelesenen Items");
                    // Sent after the loop, so all collected lookups go out in a single request
                    // within the same transaction.
                    DynaGenericResponseBean responseBeanDelete = wseadi.doWs();
                    checkResponseError(responseBeanDelete);
                    System.err.println("\nItems wurden gel\u00f6scht");

                }

                // A fresh request with a single attribute and a very large page size is used only
                // to report how many entries are still found after the delete.
                wseagi = new WsEventAssistanceGetItems(loginResponseBean, transactionId, metaDb);
                wseagi.setAttributeNames(new String[] { "ID" });
                wseagi.setStartItem(0);
                wseagi.setItemsPerRequest(1000000);
                responseBean = wseagi.doWs();
                checkResponseError(responseBean);
                System.err.println("\nNoch GEFUNDEN    : " + responseBean.getResultCount()
                        + "\n\n");

                // The delete-all request is sent unconditionally after that count, still inside
                // the same transaction.
                WsEventAssistanceDeleteAllItems wseadai = new WsEventAssistanceDeleteAllItems(
                        loginResponseBean, transactionId, metaDb);
                System.err.println("\nAlle Items die noch vorhanden sind werden gel\u00f6scht");
                DynaGenericResponseBean responseBeanDeleteAll = wseadai.doWs();
                checkResponseError(responseBeanDeleteAll);
                System.err.println("\nAlle restlichen Items wurden gel\u00f6scht");

            }

            WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean,
                    transactionId, metaDb);
            TransactionResponseBean responseEnd = wsEndTransaction.doWs();
            checkResponseError(responseEnd);
            // Cleared after a successful end so the finally block does not abort a finished
            // transaction.
            transactionId = null;
        } catch (Exception e) {
            // Only Exception is caught; an Error still propagates once the finally block has
            // aborted the open transaction.
            e.printStackTrace(System.err);
        } finally {
            if (transactionId != null) {
                System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
                WsAbortTransaction wsAbortTransaction = new WsAbortTransaction(loginResponseBean,
                        transactionId, metaDb);
                wsAbortTransaction.doWs();
                transactionId = null;
            }
        }

    }

    /**
     * Prints usage for fewer than two arguments; otherwise runs test only when login reports a
     * connection, printing any throwable and then the end message.
     */
    public static void main(String[] args) {

        if (args.length < 2) {
            System.err.println("Usage: TestEventAssistance <UserName> <PassWord>");
        } else {
            try {
                TestEventAssistance test = new TestEventAssistance(args);
                LoginResponseBean loginResponseBean = test.runLogin(test.getUserName(),
                        test.getPassWord());
                if (loginResponseBean.getConnected()) {
                    test.test(loginResponseBean);
                }
            } catch (Throwable e) {
                e.printStackTrace(System.err);
            }
            System.err.println("ende test");
        }
    }
}
