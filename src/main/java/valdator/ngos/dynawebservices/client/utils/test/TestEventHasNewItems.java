/*
 * Runs one manual check of the event-assistance web services, using credentials given on the
 * command line. main logs in, and test opens a transaction with a timeout of 30. Inside it, test
 * asks whether new items exist, then fetches one page of event-assistance items with the
 * attributes ID, NAME and ANYPATH and prints each to standard error. Every service call receives
 * the same login bean, transaction id and MetaDb instance. The local transactionId also acts as a
 * flag: if it is still non-null when the finally block runs, the transaction is aborted instead of
 * being left open.
 */
package valdator.ngos.dynawebservices.client.utils.test;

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
import valdator.ngos.dynawebservices.client.utils.eventassistance.WsEventAssistanceGetItems;
import valdator.ngos.dynawebservices.client.utils.eventassistance.WsEventAssistanceHasNewItems;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsEndTransaction;

/**
 * Credentials, runLogin and checkResponseError are inherited, so this class only adds the argument
 * handling and the sequence of calls.
 */
public class TestEventHasNewItems extends TestBaseClass {

    /**
     * args[0] is the user name and args[1] the password; an array with fewer than two elements
     * throws here, which is why main checks the length first.
     */
    public TestEventHasNewItems(final String[] args) {
        super();
        setUserName(args[0]);
        setPassWord(args[1]);
    }

    /**
     * The session id from the login is stored under "wsSessionId" in the MetaDb environment, so
     * the MetaDb instance handed to every service call is tied to that login session.
     */
    public void test(final LoginResponseBean loginResponseBean) throws DynaWebservicesException, MetaDbException {

        StringUtils su = new StringUtils();

        // Stays null until the begin call succeeds, and is reset to null after a normal end; the
        // finally block therefore aborts only a transaction that was begun but not ended.
        String transactionId = null;
        WsBeginTransaction wsBeginTransaction = null;

        MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
        final String wsSessionId = loginResponseBean.getWsSessionId();
        mdbEnv.setParameter("wsSessionId", wsSessionId);
        MetaDb metaDb = MetaDb.getInstance(mdbEnv);

        try {

            wsBeginTransaction = new WsBeginTransaction(loginResponseBean, metaDb);
            int transactionTimeout = 30;
            wsBeginTransaction.setTransactionTimeout(transactionTimeout);
            TransactionResponseBean beginResponse = wsBeginTransaction.doWs();
            // The response is checked before its id is read, so a failed begin leaves
            // transactionId null and nothing is aborted.
            checkResponseError(beginResponse);
            transactionId = beginResponse.getTransactionId();

            WsEventAssistanceHasNewItems wseahni =
                    new WsEventAssistanceHasNewItems(loginResponseBean, transactionId, metaDb);
            EventAssistanceHasNewItemsResponseBean responseBeanHasNewItems = wseahni.doWs();
            checkResponseError(responseBeanHasNewItems);

            // The flag is only printed; items are fetched below whatever its value.
            boolean hasNewItems = responseBeanHasNewItems.getHasNewItems();
            System.err.println("HasNewItems : " + hasNewItems);

            WsEventAssistanceGetItems wseagi = new WsEventAssistanceGetItems(loginResponseBean, transactionId, metaDb);

            // The order here sets the index in each item's getAttributes(): 0 is ID, 1 is NAME and
            // 2 is ANYPATH, as read in the loop.
            String attributeNames[] = new String[3];
            attributeNames[0] = "ID";
            attributeNames[1] = "NAME";
            attributeNames[2] = "ANYPATH";

            wseagi.setAttributeNames(attributeNames);
            // Only one page is requested, starting at item 0 with up to 50 items, so the result
            // count printed later may be larger than the number of beans shown.
            wseagi.setStartItem(0);
            wseagi.setItemsPerRequest(50);

            EventAssistanceGetItemsResponseBean responseBean = wseagi.doWs();
            checkResponseError(responseBean);

            EventAssistanceBean[] eaBeans = responseBean.getEventAssistanceBeans();

            long userID = 0;

            int counter = 0;
            // A null array skips both the loop and the two summary lines.
            if (eaBeans != null) {
                int len = eaBeans.length;
                for (int i = 0; i < len; i++) {

                    System.err.println("-------  EventAssistance-Info ----------------");
                    System.err.println("EventAssistance ID (Has Read with this ID) : " + eaBeans[i].getId());
                    System.err.println("EventAssistance TYPE                       : " + eaBeans[i].getType());
                    System.err.println("EventAssistance ClassName                  : " + eaBeans[i].getClassName());

                    ObjectLookupBean objectLookupBean = new ObjectLookupBean();
                    objectLookupBean.setClassName(eaBeans[i].getClassName());
                    objectLookupBean.setObjectId(eaBeans[i].getId());

                    System.err.println("-------  ITEMS-Info ----------------");
                    // Attribute values carry double quotes that strReplace strips before printing
                    // or parsing; for example "\"42\"" becomes "42" and then the long 42. A
                    // non-numeric ID throws NumberFormatException, which the catch prints before
                    // the finally block aborts the transaction.
                    System.err.println("ID : " + su.strReplace(eaBeans[i].getItemBean().getAttributes()[0], "\"", ""));
                    userID = new Long(su.strReplace(eaBeans[i].getItemBean().getAttributes()[0], "\"", "")).longValue();
                    System.err
                            .println("NAME : " + su.strReplace(eaBeans[i].getItemBean().getAttributes()[1], "\"", ""));
                    System.err.println("ANYPATH : "
                            + su.strReplace(eaBeans[i].getItemBean().getAttributes()[2], "\"", ""));
                    counter++;

                }
                // Prints the server's total result count, then the number of beans actually listed
                // in this response.
                System.err.println("\nGEFUNDEN    : " + responseBean.getResultCount());
                System.err.println("\nDargestellt : " + counter);
            }

            // Ending the transaction and then clearing transactionId is what stops the finally
            // block from aborting it.
            WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean, transactionId, metaDb);
            wsEndTransaction.doWs();

            checkResponseError(beginResponse);
            transactionId = null;

        } catch (final Exception e) {
            // Exceptions are printed, not rethrown, so test returns normally and main still prints
            // its closing line.
            e.printStackTrace(System.err);

        } finally {
            // Reached only when an exception occurred after the begin succeeded.
            if (transactionId != null) {
                System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
                WsAbortTransaction wsAbortTransaction =
                        new WsAbortTransaction(loginResponseBean, transactionId, metaDb);
                wsAbortTransaction.doWs();
                transactionId = null;
            }
        }

    }

    /**
     * Without two arguments only the usage line is printed; test runs only when the login reports
     * a connection, and any Throwable is printed.
     */
    public static void main(final String[] args) {
        if (args.length < 2) {
            System.err.println("Usage: TestEventHasNewItems <UserName> <PassWord>");
        } else {
            try {

                TestEventHasNewItems test = new TestEventHasNewItems(args);

                LoginResponseBean loginResponseBean = test.runLogin(test.getUserName(), test.getPassWord());

                if (loginResponseBean.getConnected()) {

                    test.test(loginResponseBean);
                }
            } catch (final Throwable e) {
                e.printStackTrace(System.err);
            }
            System.err.println("ende test");
        }
    }

}
