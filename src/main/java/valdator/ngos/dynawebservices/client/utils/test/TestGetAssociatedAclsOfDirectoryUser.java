/*
 * Finds a directory user by exact name and prints the ID and NAME of the ACLs associated with that
 * user. main logs in with the command-line credentials and then calls test. test begins a
 * transaction, looks up the user's id, passes that id inside an ObjectLookupBean to the ACL query,
 * and ends the transaction. Every call shares the login bean, transaction id and a MetaDb instance
 * bound to the login session. A transactionId that is still non-null in the finally block triggers
 * an abort.
 */
package valdator.ngos.dynawebservices.client.utils.test;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.beans.TransactionResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ItemBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.client.utils.administration.WsGetAssociatedAclsOfDirectoryUser;
import valdator.ngos.dynawebservices.client.utils.items.WsGetObjectByAttribute;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsEndTransaction;

public class TestGetAssociatedAclsOfDirectoryUser extends TestBaseClass {

    /**
     * args[0] is the user name and args[1] the password; main checks that both are present.
     */
    public TestGetAssociatedAclsOfDirectoryUser(final String[] args) {
        super();
        setUserName(args[0]);
        setPassWord(args[1]);
    }

    /**
     * The login's session id is stored under "wsSessionId" so that the MetaDb instance belongs to
     * that session.
     */
    public void test(final LoginResponseBean loginResponseBean) throws DynaWebservicesException, MetaDbException {

        StringUtils su = new StringUtils();

        // Set only after a successful begin and cleared after a normal end, so the finally block
        // aborts only an unfinished transaction.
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
            checkResponseError(beginResponse);
            transactionId = beginResponse.getTransactionId();

            // get user

            WsGetObjectByAttribute wsgoba = new WsGetObjectByAttribute(loginResponseBean, transactionId, metaDb);

            // Matches DirectoryUserObject instances whose NAME equals the literal exactly,
            // case-sensitively, and returns only ID at attribute index 0.
            wsgoba.setAttributeName("NAME");
            wsgoba.setAttributeValue("d4wdemo_gl");
            wsgoba.setOperator("=");
            wsgoba.setAttributeValueDataType(0);
            wsgoba.setIgnoreCase(false);
            wsgoba.setObjectClassName("DirectoryUserObject");

            String attributeNames[] = new String[1];
            attributeNames[0] = "ID";

            wsgoba.setAttributeNames(attributeNames);

            ItemsResponseBean itemsResponseBean = wsgoba.doWs();
            checkResponseError(itemsResponseBean);

            ItemBean[] items = itemsResponseBean.getItems();
            long userID = 0;
            // With no match, userID stays 0 and the ACL query still runs for object id 0.
            if (items != null) {
                int len = items.length;
                // only the first match is used
                int i = 0;
                // Only the first match is read; its quoted ID has the double quotes stripped
                // before parsing, so "\"5\"" becomes 5.
                if (i < len) {
                    userID = new Long(su.strReplace(items[i].getAttributes()[0], "\"", "")).longValue();
                }
            }

            WsGetAssociatedAclsOfDirectoryUser ws =
                    new WsGetAssociatedAclsOfDirectoryUser(loginResponseBean, transactionId, metaDb);
            ObjectLookupBean myUser = new ObjectLookupBean();
            myUser.setObjectId(userID);
            myUser.setClassName("DirectoryUserObject");

            // Unlike the group variant, no directOnly flag is set here, so the service's own
            // default applies.
            ws.setDirectoryUser(myUser);

            // Index 0 of each returned item's attributes is ID and index 1 is NAME, matching the
            // printing loop.
            attributeNames = new String[2];
            attributeNames[0] = "ID";
            attributeNames[1] = "NAME";
            ws.setAttributeNames(attributeNames);

            itemsResponseBean = ws.doWs();
            checkResponseError(itemsResponseBean);
            items = itemsResponseBean.getItems();

            if (items != null) {
                int len = items.length;
                for (int i = 0; i < len; i++) {
                    System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
                    System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
                }
            }

            // After the end call, transactionId is cleared so the finally block skips the abort.
            WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean, transactionId, metaDb);
            wsEndTransaction.doWs();

            checkResponseError(beginResponse);
            transactionId = null;

        } catch (final Exception e) {
            // The exception is printed and not rethrown, so main continues to its closing line.
            e.printStackTrace(System.err);

        } finally {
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
     * Needs two arguments; test runs only when the login reports a connection, and any Throwable
     * is printed.
     */
    public static void main(final String[] args) {
        if (args.length < 2) {
            System.err.println("Usage: TestGetAssociatedAclsOfDirectoryUser <UserName> <PassWord>");
        } else {
            try {

                TestGetAssociatedAclsOfDirectoryUser test = new TestGetAssociatedAclsOfDirectoryUser(args);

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
