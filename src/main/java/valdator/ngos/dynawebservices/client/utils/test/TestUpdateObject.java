/*
 * Creates a folder, reads it back, blanks its description and reads it again, all inside one
 * transaction that is aborted at the end. After main logs in, test begins the transaction, creates
 * the folder under the root path and parses the new id from the create response. It then looks the
 * folder up by ID, updates DESCRIPTION to an empty string, looks it up again by NAME and prints
 * each match. Every call passes the same transaction id. The finally block aborts that transaction
 * whenever one was started, and no path through this method ends it.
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
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.ngos.dynawebservices.client.utils.filing.WsCreateFolder;
import valdator.ngos.dynawebservices.client.utils.filing.WsUpdateObject;
import valdator.ngos.dynawebservices.client.utils.items.WsGetObjectByAttribute;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;

public class TestUpdateObject extends TestBaseClass {

    public TestUpdateObject(String[] args) {
        setUserName(args[0]);
        setPassWord(args[1]);
    }

    public void test(LoginResponseBean loginResponseBean) throws DynaWebservicesException, MetaDbException {
        StringUtils su = new StringUtils();
        String transactionId = null;
        WsBeginTransaction wsBeginTransaction = null;

        MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
        String wsSessionId = loginResponseBean.getWsSessionId();

        mdbEnv.setParameter("wsSessionId", wsSessionId);

        MetaDb metaDb = MetaDb.getInstance(mdbEnv);

        try {
            wsBeginTransaction = new WsBeginTransaction(loginResponseBean, metaDb);
            int transactionTimeout = 5;
            wsBeginTransaction.setTransactionTimeout(transactionTimeout);
            TransactionResponseBean beginResponse = wsBeginTransaction.doWs();

            checkResponseError(beginResponse);

            transactionId = beginResponse.getTransactionId();
            WsGetObjectByAttribute wsgoba = null;
            ItemsResponseBean itemsResponseBean = null;
            ItemBean[] items = null;
            long userID;

            // The same fixed name is used for creation and for the later lookup by NAME, so both
            // steps refer to the one folder name.
            String TESTFOLDERNAME = "WSCreateObjectTestFolderXXXXXXXXXXX";
            WsCreateFolder wscf = new WsCreateFolder(loginResponseBean, transactionId, metaDb);
            wscf.setName(TESTFOLDERNAME);
            wscf.setDescription("Test");
            ObjectLookupBean destinationFolder = new ObjectLookupBean();
            // The full path "/" places the new folder at the root of the folder tree.
            destinationFolder.setFullPath("/");
            wscf.setDestinationFolder(destinationFolder);
            ParseXMLResponseBean parseXMLResponseBean = wscf.doWs();
            checkResponseError(parseXMLResponseBean);
            String[] folderId = parseXMLResponseBean.getReturnValues();
            Long fuId = null;

            // When getReturnValues is null, fuId stays null, the print shows null, and the ID
            // lookup below searches for the text "null" because "" + null yields that string.
            if (folderId != null) {
                // The first return value is passed through strReplace with a double quote and an
                // empty string, then parsed as Long; text that is not a whole number throws
                // NumberFormatException, which the catch below prints.
                fuId = new Long(su.strReplace(folderId[0], "\"", ""));
            }

            System.err.println("Folder has been created with Id :" + fuId);

            wsgoba = new WsGetObjectByAttribute(loginResponseBean, transactionId, metaDb);
            wsgoba.setAttributeName("ID");
            wsgoba.setAttributeValue("" + fuId);
            wsgoba.setOperator("=");
            wsgoba.setAttributeValueDataType(2);
            wsgoba.setIgnoreCase(false);
            wsgoba.setObjectClassName("FolderObject");
            // The loops below read each item's attributes by position in the same order as this
            // array: index 0 as ID, 1 as NAME, 2 as DESCRIPTION.
            wsgoba.setAttributeNames(new String[] {"ID", "NAME", "DESCRIPTION"});
            itemsResponseBean = wsgoba.doWs();
            checkResponseError(itemsResponseBean);

            items = itemsResponseBean.getItems();
            userID = 0;

            if (items != null) {
                for (int i = 0, len = items.length; i < len; i++) {
                    System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
                    // userID is overwritten on each match, so after the loop it holds the ID of
                    // the last item, or 0 when items is null or empty.
                    userID = new Long(su.strReplace(items[i].getAttributes()[0], "\"", ""));
                    System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
                    System.err.println("DESCRIPTION : " + su.strReplace(items[i].getAttributes()[2], "\"", ""));

                }
            }
            WsUpdateObject wsuo = new WsUpdateObject(loginResponseBean, transactionId, metaDb);

            ObjectLookupBean fileObject = new ObjectLookupBean();
            // The update targets the id obtained from the create step, combined with the folder
            // class name.
            fileObject.setObjectId(fuId);
            fileObject.setClassName("FolderObject");
            wsuo.setObject(fileObject);
            // Sets DESCRIPTION to the empty string; the second lookup below prints the value the
            // server then returns for it.
            wsuo.addAttribute("DESCRIPTION", "");

            parseXMLResponseBean = wsuo.doWs();
            checkResponseError(parseXMLResponseBean);

            wsgoba = new WsGetObjectByAttribute(loginResponseBean, transactionId, metaDb);
            wsgoba.setAttributeName("NAME");
            wsgoba.setAttributeValue(TESTFOLDERNAME);
            wsgoba.setOperator("=");
            wsgoba.setAttributeValueDataType(0);
            wsgoba.setIgnoreCase(false);
            wsgoba.setObjectClassName("FolderObject");
            wsgoba.setAttributeNames(new String[] {"ID", "NAME", "DESCRIPTION"});
            itemsResponseBean = wsgoba.doWs();
            checkResponseError(itemsResponseBean);

            items = itemsResponseBean.getItems();
            userID = 0;

            if (items != null) {
                for (int i = 0, len = items.length; i < len; i++) {
                    System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
                    userID = new Long(su.strReplace(items[i].getAttributes()[0], "\"", ""));
                    System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
                    // A null description is printed as an empty string instead of being passed to
                    // strReplace.
                    System.err
                            .println("DESCRIPTION : " + su.strReplace(items[i].getAttributes()[2] == null ? "" : items[i].getAttributes()[2],
                                    "\"", ""));

                }
            }

        } catch (Exception e) {
            // The return still runs the finally block, so a failure at any step after the begin
            // call still aborts the transaction.
            e.printStackTrace(System.err);
            return;
        } finally {
            // transactionId is non-null once the begin response was read, on the normal path too,
            // so every started transaction is aborted here; an exception from the abort call
            // propagates out to main's catch.
            if (transactionId != null) {
                System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
                WsAbortTransaction wsAbortTransaction = new WsAbortTransaction(loginResponseBean, transactionId, metaDb);
                wsAbortTransaction.doWs();
                transactionId = null;
            }
        }

    }

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("Usage: TestGetObjectByAttribute <UserName> <PassWord>");
        } else {
            try {
                TestUpdateObject test = new TestUpdateObject(args);
                LoginResponseBean loginResponseBean = test.runLogin(test.getUserName(), test.getPassWord());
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
