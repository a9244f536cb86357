/*
 * Copies a local directory tree into the repository reached through the web services, folder by
 * folder and file by file. main checks the four arguments, the constructor stores them, runLogin
 * opens a session, and importDisk resolves the destination path to an id inside a first
 * transaction. importRecursive then walks the disk tree depth-first, creating folders with
 * createFolder and uploading files with createFile, and splits the work into several transactions
 * by ending one and beginning the next as it goes. The id of whichever transaction is open is
 * passed down and handed back by every recursive call, so importDisk can end it on success or
 * abort it in its finally block.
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
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.ngos.dynawebservices.client.utils.filing.WsCreateFolder;
import valdator.ngos.dynawebservices.client.utils.filing.WsGetIdFromFullPath;
import valdator.ngos.dynawebservices.client.utils.filing.WsUploadFile;
import valdator.ngos.dynawebservices.client.utils.login.WsLogout;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsEndTransaction;

import java.io.File;
import java.io.FileInputStream;

public class TestDiskToNgFS extends TestBaseClass {

    /**
     * The local directory that is walked, and the repository full path whose id becomes the parent
     * of the top-level imported items; both come from the command line.
     */
    private String sourcePath      = null;
    private String destinationPath = null;

    /**
     * Expects at least four arguments in the order user name, password, source path, destination
     * path; main checks the count before calling this.
     */
    public TestDiskToNgFS(String[] args) {
        setUserName(args[0]);
        setPassWord(args[1]);
        setSourcePath(args[2]);
        setDestinationPath(args[3]);
    }

    /**
     * Exceptions from building the MetaDb instance happen before the try block and reach the
     * caller, as can anything thrown by the abort call in finally; failures inside the try are
     * only printed.
     */
    public void importDisk(LoginResponseBean loginResponseBean) throws DynaWebservicesException,
            MetaDbException {

        StringUtils su = new StringUtils();

        String transactionId = null;
        MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
        String wsSessionId = loginResponseBean.getWsSessionId();
        mdbEnv.setParameter("wsSessionId", wsSessionId);
        // The MetaDb instance is bound to the login's web-service session id and is passed to
        // every request object below.
        MetaDb metaDb = MetaDb.getInstance(mdbEnv);
        try {
            WsBeginTransaction wsBeginTransaction = new WsBeginTransaction(loginResponseBean,
                    metaDb);
            // The same timeout is handed to importRecursive, so each transaction it begins gets
            // the same value as this first one.
            int transactionTimeout = 30;
            wsBeginTransaction.setTransactionTimeout(transactionTimeout);
            TransactionResponseBean beginResponse = wsBeginTransaction.doWs();
            checkResponseError(beginResponse);
            // From here on transactionId is non-null, so any failure before the final end call
            // leads to an abort in the finally block.
            transactionId = beginResponse.getTransactionId();
            WsGetIdFromFullPath wsgidffpL = new WsGetIdFromFullPath(loginResponseBean,
                    transactionId, metaDb);
            wsgidffpL.setFullpath(getDestinationPath());
            // The destination is resolved inside the first transaction; its id is the parent for
            // every entry directly under the source directory.
            Long destinationID = wsgidffpL.doWs();
            checkResponseError(wsgidffpL.getItemsResponseBean());
            File f = new File(getSourcePath());
            // Both checks run after the transaction is open, so a bad source path is reported by
            // the catch below and the open transaction is aborted in finally.
            if (!f.exists()) {
                throw (new Exception("SourcePath does not exist"));
            }

            if (!f.isDirectory()) {
                throw (new Exception("SourcePath is not a Directory"));
            }

            // With a limit of 2 and a start value of 1, importRecursive ends the current
            // transaction and begins a new one before every entry met while the running count is
            // even; for a directory with three files, file one runs at count 1 and raises it to 2,
            // file two first switches transactions (count back to 1) and raises it to 2, and file
            // three switches again.
            int maxObjectPerTransaction = 2;
            int startTransactionCounter = 1;
            // Hier kann man beliebe Anzahl von Objekt (Foldern/Dateien per
            // einer Transaktion erstellen
            transactionId = importRecursive(loginResponseBean, metaDb, transactionId, f,
                    destinationID, maxObjectPerTransaction, startTransactionCounter,
                    transactionTimeout);

            // die zuletzt offene Transaktion wird hier beendet
            if (transactionId != null) {
                // Closes whichever transaction importRecursive returned, which may be a later one
                // than the transaction opened above.
                WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean,
                        transactionId, metaDb);
                TransactionResponseBean responseEnd = wsEndTransaction.doWs();
                checkResponseError(responseEnd);
                // wurde beendet wird demnach transactionId auf null gesetzt
                // Warum siehe unten im finaly Block ist eine exception
                // aufgetreten wird geguckt ob noch eine Transaktion Offen ist
                // und wenn ja wird die abgebrochen
                transactionId = null;
            }
            // Logout is only reached on the success path; after an exception the session is not
            // logged out here.
            WsLogout wsLogout = new WsLogout(loginResponseBean, metaDb);
            wsLogout.doWs();
        } catch (Exception e) {
            System.err.println("aborted : message : " + e.getMessage());
        } catch (Throwable ta) {
            ta.printStackTrace(System.err);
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
     * Returns the id of the transaction open after this directory is processed; callers must
     * continue with the returned id because switching transactions here replaces the one passed
     * in. The counter and the parent id are plain parameters, so changes made to them inside a
     * nested call do not flow back to the caller.
     */
    private String importRecursive(LoginResponseBean loginResponseBean, MetaDb metaDb,
            String transactionId, File f, Long destinationId, int maxObjectPerTransaction,
            int startTransactionCounter, int transactionTimeout) throws Throwable {
        // listFiles yields null when the path cannot be listed, in which case nothing is created
        // and the incoming transaction id is returned; Java does not define the order of the
        // listed entries, so creation follows whatever order the file system gives.
        File[] myList = f.listFiles();
        if (myList != null) {
            int len = myList.length;
            for (int i = 0; i < len; i++) {
                // The null check keeps an absent transaction from being ended; after the switch
                // the counter restarts at 1, so the next switch comes once the count reaches a
                // multiple of the limit again.
                if ((startTransactionCounter % maxObjectPerTransaction == 0)
                        && (transactionId != null)) {
                    System.err.println("end Transaction");
                    WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean,
                            transactionId, metaDb);
                    TransactionResponseBean responseEnd = wsEndTransaction.doWs();
                    checkResponseError(responseEnd);
                    WsBeginTransaction wsBeginTransaction = new WsBeginTransaction(
                            loginResponseBean, metaDb);
                    wsBeginTransaction.setTransactionTimeout(transactionTimeout);
                    TransactionResponseBean beginResponse = wsBeginTransaction.doWs();
                    checkResponseError(beginResponse);
                    transactionId = beginResponse.getTransactionId();
                    startTransactionCounter = 1;
                }

                if (myList[i].isDirectory()) {
                    Long newDestinationId = createFolder(loginResponseBean, metaDb, transactionId,
                            myList[i].getName(), destinationId);
                    // The counter is raised before the nested call, so the child directory starts
                    // from this value; with a limit of 2, a folder created at count 1 passes 2
                    // down and the first entry inside it begins with a transaction switch.
                    startTransactionCounter++;
                    // The id from createFolder becomes the parent of the entries below, and the
                    // returned transaction id replaces the local one because the nested call may
                    // have switched transactions.
                    transactionId = importRecursive(loginResponseBean, metaDb, transactionId,
                            myList[i], newDestinationId, maxObjectPerTransaction,
                            startTransactionCounter, transactionTimeout);
                } else if (myList[i].isFile()) {
                    createFile(loginResponseBean, metaDb, transactionId, myList[i], destinationId);
                    startTransactionCounter++;
                }
            }
        }
        return (transactionId);
    }

    /**
     * Creates one folder under destinationId inside the given transaction and returns the new
     * folder's id, or null when the response carries no return values.
     */
    private Long createFolder(LoginResponseBean loginResponseBean, MetaDb metaDb,
            String transactionId, String name, Long destinationId) throws Throwable {
        WsCreateFolder wscf = new WsCreateFolder(loginResponseBean, transactionId, metaDb);
        // Name is the disk folder's name; the description is a fixed prefix followed by that name.
        wscf.addAttribute("Name", name);
        wscf.addAttribute("Description", "Import with Webservices " + name);

        ObjectLookupBean destinationFolder = new ObjectLookupBean();
        destinationFolder.setObjectId(destinationId);
        // The parent folder is addressed by object id together with the class name FolderObject.
        destinationFolder.setClassName("FolderObject");

        wscf.setDestinationFolder(destinationFolder);

        ParseXMLResponseBean parseXMLResponseBean = wscf.doWs();
        checkResponseError(parseXMLResponseBean);
        String[] folderId = parseXMLResponseBean.getReturnValues();
        Long id = null;
        if (folderId != null) {
            StringUtils su = new StringUtils();
            // The first return value arrives wrapped in double quotes, which are removed before
            // parsing, so a quoted 42 becomes the Long 42; a non-numeric value makes the Long
            // constructor throw NumberFormatException.
            id = new Long(su.strReplace(folderId[0], "\"", ""));
        }
        return (id);
    }

    /**
     * Uploads one disk file into the folder destinationId within the given transaction; the stream
     * is opened here and closed after the request returns.
     */
    private void createFile(LoginResponseBean loginResponseBean, MetaDb metaDb,
            String transactionId, File f, Long destinationId) throws Throwable {
        WsUploadFile wsuf = new WsUploadFile(loginResponseBean, transactionId, metaDb);
        FileInputStream fis = new FileInputStream(f);
        wsuf.setFileInputStream(fis);
        wsuf.setFileLength((int) f.length());
        wsuf.setFileName(f.getName());
        wsuf.setFolderId(destinationId);
        wsuf.doWs();
        fis.close();
    }

    /**
     * Prints usage when fewer than four arguments are given; otherwise logs in and imports only
     * when the login response reports a connection, printing any throwable from construction,
     * login or import, and printing the end message either way.
     */
    public static void main(String[] args) {
        if (args.length < 4) {
            System.err
                    .println("Usage: TestDiskToNgFS <UserName> <PassWord> "
                            + "<SourcePath(Disk-Path)> <DestinationPath(NgFS-Path)>\n"
                            + "Sample:\n"
                            + "TestDiskToNgFS sampleuser sampleuser C:\\projekte\\cvs\\example\\ngoswebservices\\"
                            + "ngoswebservicesTest\\TestDirectoryForWSTest /");
        } else {
            try {
                TestDiskToNgFS test = new TestDiskToNgFS(args);
                LoginResponseBean loginResponseBean = test.runLogin(test.getUserName(),
                        test.getPassWord());
                if (loginResponseBean.getConnected()) {
                    test.importDisk(loginResponseBean);
                }
            } catch (Throwable e) {
                e.printStackTrace(System.err);
            }
            System.err.println("test ended");
        }
    }

    /**
     * @return the sourcePath
     */
    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * @param sourcePath
     *            the sourcePath to set
     */
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * @return the destinationPath
     */
    public String getDestinationPath() {
        return destinationPath;
    }

    /**
     * @param destinationPath
     *            the destinationPath to set
     */
    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }
}
