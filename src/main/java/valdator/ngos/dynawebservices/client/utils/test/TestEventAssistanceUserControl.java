/*
 * Exercises the user-control calls of the event-assistance web services for one fixed folder and
 * one fixed directory user within a single transaction. test asks whether the folder is a user
 * control object for that user and, if not, creates it and asks again; it then lists the user's
 * user control objects with ID, NAME and ANYPATH, sends a removal for the folder and ends the
 * transaction. The same two lookup beans are reused for every request, and any failure before the
 * end call leads the finally block to abort the open transaction.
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
import valdator.ngos.dynawebservices.client.beans.common.BaseItemsResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ItemBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceIsUserControlObjectResponseBean;
import valdator.ngos.dynawebservices.client.utils.eventassistance.WsEventAssistanceCreateUserControlObjects;
import valdator.ngos.dynawebservices.client.utils.eventassistance.WsEventAssistanceGetUserControlObjects;
import valdator.ngos.dynawebservices.client.utils.eventassistance.WsEventAssistanceIsUserControlObject;
import valdator.ngos.dynawebservices.client.utils.eventassistance.WsEventAssistanceRemoveUserControlObjects;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsEndTransaction;

public class TestEventAssistanceUserControl extends TestBaseClass {

    /**
     * Reads user name and password from the first two arguments; main checks there are at least
     * two.
     */
    public TestEventAssistanceUserControl(String[] args) {
        setUserName(args[0]);
        setPassWord(args[1]);
    }

    /**
     * MetaDb setup sits outside the try, so its exceptions reach the caller, as do any from the
     * abort in finally.
     */
    public void test(LoginResponseBean loginResponseBean) throws DynaWebservicesException,
            MetaDbException {

        StringUtils su = new StringUtils();

        String transactionId = null;
        WsBeginTransaction wsBeginTransaction = null;

        MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
        String wsSessionId = loginResponseBean.getWsSessionId();
        mdbEnv.setParameter("wsSessionId", wsSessionId);
        MetaDb metaDb = MetaDb.getInstance(mdbEnv);

        try {

            wsBeginTransaction = new WsBeginTransaction(loginResponseBean, metaDb);
            int transactionTimeout = 30;
            wsBeginTransaction.setTransactionTimeout(transactionTimeout);
            TransactionResponseBean beginResponse = wsBeginTransaction.doWs();
            checkResponseError(beginResponse);
            // From here the transaction id stays non-null until the end call succeeds, which is
            // what the finally block tests.
            transactionId = beginResponse.getTransactionId();

            WsEventAssistanceIsUserControlObject wseaiuso = new WsEventAssistanceIsUserControlObject(
                    loginResponseBean, transactionId, metaDb);

            // The folder is looked up by class name and full path, the user by class name and
            // name; these two beans identify the pair in every later request.
            ObjectLookupBean objectLookupBean = new ObjectLookupBean();
            objectLookupBean.setClassName("FolderObject");
            objectLookupBean.setFullPath("/valdator/sampleuser/Files/demoorg/Entwicklung");
            wseaiuso.setObject(objectLookupBean);

            ObjectLookupBean objectLookupBeanUser = new ObjectLookupBean();
            objectLookupBeanUser.setClassName("DirectoryUserObject");
            objectLookupBeanUser.setName("demoorg_gl");
            wseaiuso.setUser(objectLookupBeanUser);

            EventAssistanceIsUserControlObjectResponseBean responseBeanIs = wseaiuso.doWs();
            checkResponseError(responseBeanIs);
            boolean isUserControl = responseBeanIs.getIsUserControl();
            System.err.println(objectLookupBean.getFullPath() + " : IsUserControl = "
                    + isUserControl);

            // Creation runs only when the check answered false, and a new check request then
            // prints the state after creating.
            if (!isUserControl) {
                WsEventAssistanceCreateUserControlObjects wseacuco = new WsEventAssistanceCreateUserControlObjects(
                        loginResponseBean, transactionId, metaDb);
                wseacuco.addObjectLookupBean(objectLookupBean);
                wseacuco.setUser(objectLookupBeanUser);
                DynaGenericResponseBean responseBeanCr = wseacuco.doWs();
                checkResponseError(responseBeanCr);
                wseaiuso = new WsEventAssistanceIsUserControlObject(loginResponseBean,
                        transactionId, metaDb);
                wseaiuso.setObject(objectLookupBean);
                wseaiuso.setUser(objectLookupBeanUser);
                responseBeanIs = wseaiuso.doWs();
                checkResponseError(responseBeanIs);
                isUserControl = responseBeanIs.getIsUserControl();
                System.err.println(objectLookupBean.getFullPath() + " : IsUserControl = "
                        + isUserControl);
            }

            // Lists the user control objects of the user, not only the folder above.
            WsEventAssistanceGetUserControlObjects wseaguco = new WsEventAssistanceGetUserControlObjects(
                    loginResponseBean, transactionId, metaDb);

            // The order of these names gives the attribute indices read in the loop: 0 is ID, 1 is
            // NAME, 2 is ANYPATH; the quotes around each value are stripped before printing.
            wseaguco.setAttributeNames(new String[] { "ID", "NAME", "ANYPATH" });
            wseaguco.setUser(objectLookupBeanUser);
            BaseItemsResponseBean responseBeanGet = wseaguco.doWs();
            checkResponseError(responseBeanGet);
            ItemBean[] itemBeans = responseBeanGet.getItems();
            int counter = 0;
            if (itemBeans != null) {

                int len = itemBeans.length;

                for (int i = 0; i < len; i++) {

                    System.err.println("-------  ITEMS-Info ----------------");
                    System.err.println("ID : " + su.strReplace(itemBeans[i].getAttributes()[0], "\"", ""));
                    System.err.println("NAME : " + su.strReplace(itemBeans[i].getAttributes()[1], "\"", ""));
                    System.err.println("ANYPATH : " + su.strReplace(itemBeans[i].getAttributes()[2], "\"", ""));
                    counter += 1;

                }

                // Printed only when the response holds items.
                System.err.println("\nGEFUNDEN    : " + responseBeanGet.getResultCount());

            }

            // The remove request is sent in both branches above, for the same folder and user,
            // whether this run created the entry or it existed before.
            WsEventAssistanceRemoveUserControlObjects wsearuco = new WsEventAssistanceRemoveUserControlObjects(
                    loginResponseBean, transactionId, metaDb);
            wsearuco.setUser(objectLookupBeanUser);
            wsearuco.addObjectLookupBean(objectLookupBean);
            DynaGenericResponseBean responseBeanRem = wsearuco.doWs();
            checkResponseError(responseBeanRem);
            System.err.println(objectLookupBean.getFullPath() + " wurde wieder gel\u00f6scht");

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
            System.err.println("Usage: TestEventAssistanceUserControl <UserName> <PassWord>");
        } else {
            try {
                TestEventAssistanceUserControl test = new TestEventAssistanceUserControl(args);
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
