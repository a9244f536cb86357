/*
 * Looks up a directory group by exact name and then lists its associated ACLs twice, first the
 * direct ones only and then all of them. main logs in with the credentials given on the command
 * line and calls test. test runs every lookup inside one transaction, passing the same login bean,
 * transaction id and MetaDb instance to each service call. The group id found by the first query
 * feeds an ObjectLookupBean for each of the two ACL queries. transactionId doubles as a flag: if
 * it is still non-null in the finally block, the transaction is aborted.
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
import valdator.ngos.dynawebservices.client.utils.administration.WsGetAssociatedAclsOfDirectoryGroup;
import valdator.ngos.dynawebservices.client.utils.items.WsGetObjectByAttribute;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsEndTransaction;

public class TestGetAssociatedAclsOfDirectoryGroup extends TestBaseClass {

    /**
     * args[0] is the user name and args[1] the password; main guarantees at least two elements.
     */
    public TestGetAssociatedAclsOfDirectoryGroup(final String[] args) {
        super();
        setUserName(args[0]);
        setPassWord(args[1]);
    }

    /**
     * The session id from the login goes into the MetaDb environment under "wsSessionId", binding
     * the MetaDb instance to this login session.
     */
    public void test(final LoginResponseBean loginResponseBean) throws DynaWebservicesException, MetaDbException {

        StringUtils su = new StringUtils();

        // Non-null only between a successful begin and a normal end, which is exactly when the
        // finally block must abort.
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
            // The response is checked before the id is taken, so a failed begin leaves nothing to
            // abort.
            checkResponseError(beginResponse);
            transactionId = beginResponse.getTransactionId();

            // get group

            WsGetObjectByAttribute wsgoba = new WsGetObjectByAttribute(loginResponseBean, transactionId, metaDb);

            // Selects DirectoryGroupObject instances whose NAME equals the literal exactly and
            // case-sensitively; only the ID attribute is requested, so it sits at index 0.
            wsgoba.setAttributeName("NAME");
            wsgoba.setAttributeValue("d4wdemoGeschaeftsfuehrung");
            wsgoba.setOperator("=");
            wsgoba.setAttributeValueDataType(0);
            wsgoba.setIgnoreCase(false);
            wsgoba.setObjectClassName("DirectoryGroupObject");

            String attributeNames[] = new String[1];
            attributeNames[0] = "ID";

            wsgoba.setAttributeNames(attributeNames);

            ItemsResponseBean itemsResponseBean = wsgoba.doWs();
            checkResponseError(itemsResponseBean);

            ItemBean[] items = itemsResponseBean.getItems();
            long groupID = 0;
            // If the lookup returns no items, groupID stays 0 and both ACL queries below still run
            // with object id 0.
            if (items != null) {
                int len = items.length;
                // only the first match is used
                int i = 0;
                // Only the first match is used, so duplicate group names are not detected.
                if (i < len) {
                    // The quoted value is stripped of double quotes and parsed; for example
                    // "\"17\"" gives 17, while a non-numeric value throws and leads to an abort.
                    groupID = new Long(su.strReplace(items[i].getAttributes()[0], "\"", "")).longValue();
                }
            }

            WsGetAssociatedAclsOfDirectoryGroup ws =
                    new WsGetAssociatedAclsOfDirectoryGroup(loginResponseBean, transactionId, metaDb);
            ObjectLookupBean myGroup = new ObjectLookupBean();
            myGroup.setObjectId(groupID);
            myGroup.setClassName("DirectoryGroupObject");

            // The first query asks for direct ACL associations only.
            ws.setDirectOnly(true);
            ws.setDirectoryGroup(myGroup);

            // Index 0 of each returned item's attributes is ID and index 1 is NAME.
            attributeNames = new String[2];
            attributeNames[0] = "ID";
            attributeNames[1] = "NAME";
            ws.setAttributeNames(attributeNames);

            itemsResponseBean = ws.doWs();
            checkResponseError(itemsResponseBean);

            System.err.println("Direct ACLs : ");
            items = itemsResponseBean.getItems();

            long userID = 0;
            if (items != null) {
                int len = items.length;
                for (int i = 0; i < len; i++) {
                    System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
                    System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
                }
            }

            // The second query uses a new service object and lookup bean for the same group and
            // differs from the first only in directOnly being false.
            ws = new WsGetAssociatedAclsOfDirectoryGroup(loginResponseBean, transactionId, metaDb);
            myGroup = new ObjectLookupBean();
            myGroup.setObjectId(groupID);
            myGroup.setClassName("DirectoryGroupObject");

            ws.setDirectOnly(false);
            ws.setDirectoryGroup(myGroup);

            attributeNames = new String[2];
            attributeNames[0] = "ID";
            attributeNames[1] = "NAME";
            ws.setAttributeNames(attributeNames);

            itemsResponseBean = ws.doWs();
            checkResponseError(itemsResponseBean);

            System.err.println("All ACLs : ");
            items = itemsResponseBean.getItems();

            if (items != null) {
                int len = items.length;
                for (int i = 0; i < len; i++) {
                    System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
                    System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
                }
            }

            // Ending the transaction and then nulling transactionId keeps the finally block from
            // aborting it.
            WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean, transactionId, metaDb);
            wsEndTransaction.doWs();

            checkResponseError(beginResponse);
            transactionId = null;

        } catch (final Exception e) {
            // Exceptions are printed and swallowed, so the caller sees a normal return.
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
     * Prints usage when fewer than two arguments are given; otherwise it logs in, runs test only
     * when connected, and prints any Throwable before the closing line.
     */
    public static void main(final String[] args) {
        if (args.length < 2) {
            System.err.println("Usage: TestGetAssociatedAclsOfDirectoryGroup <UserName> <PassWord>");
        } else {
            try {

                TestGetAssociatedAclsOfDirectoryGroup test = new TestGetAssociatedAclsOfDirectoryGroup(args);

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
