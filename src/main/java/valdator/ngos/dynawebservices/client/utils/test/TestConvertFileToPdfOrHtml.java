/*
 * Command-line test that logs in, uploads a local file as a new FileObject, downloads it again in
 * a requested format, and writes the result to a destination path. main needs five arguments, logs
 * in through runLogin, and calls convertFile only on a connected session. convertFile opens a
 * 30-second transaction, creates and uploads the object inside it through createFile, and
 * downloads with WsDownloadFile using the target format. It then aborts the transaction and logs
 * out. The finally block aborts a transaction that is still open when an earlier step fails.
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
import valdator.ngos.dynawebservices.client.utils.filing.WsCreateObject;
import valdator.ngos.dynawebservices.client.utils.filing.WsDownloadFile;
import valdator.ngos.dynawebservices.client.utils.filing.WsUploadFile;
import valdator.ngos.dynawebservices.client.utils.login.WsLogout;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

public class TestConvertFileToPdfOrHtml extends TestBaseClass {

    private String sourcePath = null;
    private String destinationPath = null;
    private String newFormat = null;

    /**
     * Arguments in order: user, password, source path, destination path, target format; main
     * guarantees at least five.
     */
    public TestConvertFileToPdfOrHtml(String[] args) {
        setUserName(args[0]);
        setPassWord(args[1]);
        setSourcePath(args[2]);
        setDestinationPath(args[3]);
        setNewFormat(args[4]);
    }

    public void convertFile(LoginResponseBean loginResponseBean) throws DynaWebservicesException, MetaDbException {

        new StringUtils();

        String transactionId = null;

        MetaDbEnvironment mdbEnv = new MetaDbEnvironment();

        String wsSessionId = loginResponseBean.getWsSessionId();

        // The MetaDb instance is bound to the same session id that the web service calls use.
        mdbEnv.setParameter("wsSessionId", wsSessionId);
        MetaDb metaDb = MetaDb.getInstance(mdbEnv);

        try {

            WsBeginTransaction wsBeginTransaction = new WsBeginTransaction(loginResponseBean, metaDb);
            int transactionTimeout = 30;    // 30 sec.
            wsBeginTransaction.setTransactionTimeout(transactionTimeout);
            TransactionResponseBean beginResponse = wsBeginTransaction.doWs();
            // If begin fails, doWs returns null and this check throws NullPointerException, which
            // the Exception catch reports; transactionId is still null, so finally has nothing to
            // abort.
            checkResponseError(beginResponse);

            transactionId = beginResponse.getTransactionId();

            // The source is checked only after the transaction is open, so a missing or directory
            // path ends through the finally abort.
            File f = new File(getSourcePath());
            if (!f.exists()) {
                throw new Exception("SourcePath not exists\n'" + getSourcePath() + "'");
            }
            if (f.isDirectory()) {
                throw new Exception("SourcePath is a Directory");
            }

            // Holds the id returned by the upload, which is null when the upload failed.
            Long fileId = createFile(loginResponseBean, metaDb, transactionId, f);

            WsDownloadFile wsdf = new WsDownloadFile(loginResponseBean, transactionId, metaDb);
            wsdf.setFileId(fileId);
            wsdf.setTargetFormat(getNewFormat());

            InputStream inStream = wsdf.doWs();

            if (inStream != null) {
                FileOutputStream fos = new FileOutputStream(getDestinationPath());
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream; a zero-length read simply writes nothing.
                while ((read = inStream.read(buffer)) >= 0) {
                    fos.write(buffer, 0, read);
                }
                fos.close();
                inStream.close();
                System.err.println("File has been sucessfully downloaded");
            } else {
                System.err.println("Error downloading file as pdf with id: " + fileId);
            }

            // The transaction is aborted rather than ended, and clearing transactionId stops
            // finally from aborting it a second time.
            if (transactionId != null) {
                WsAbortTransaction wsAbortTransaction = new WsAbortTransaction(loginResponseBean, transactionId, metaDb);
                wsAbortTransaction.doWs();
                transactionId = null;
            }

            // Logout is reached only on the success path; both catch blocks return without it.
            WsLogout wsLogout = new WsLogout(loginResponseBean, metaDb);
            wsLogout.doWs();


        } catch (java.lang.Exception e) {
            // Exceptions print only their message, while other Throwables print a stack trace; in
            // both cases finally runs before the method returns.
            System.err.println("aborted: message : " + e.getMessage());
            return;
        } catch (java.lang.Throwable ta) {
            ta.printStackTrace(System.err);
            return;
        } finally {
            // On the success path transactionId is already null here, so this abort only runs
            // after a failure.
            if (transactionId != null) {
                System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
                WsAbortTransaction wsAbortTransaction = new WsAbortTransaction(loginResponseBean, transactionId, metaDb);
                wsAbortTransaction.doWs();
                transactionId = null;
            }
        }
    }

    /**
     * Creates a FileObject named after the local file with an ExpirationDate of the current time.
     * It reads the new id from the first return value, then uploads the content to that id,
     * because no folder id is set. It returns the id from the upload reply. Declared to throw
     * Throwable, which is why convertFile also catches Throwable.
     */
    private Long createFile(LoginResponseBean loginResponseBean, MetaDb metaDb, String transactionId, File f) throws Throwable {
        WsCreateObject wsco = new WsCreateObject(loginResponseBean, transactionId, metaDb);


        new ObjectLookupBean();
        wsco.addAttribute("Name", f.getName());
        wsco.setClassName("FileObject");
        wsco.addAttribute("ExpirationDate", new Date());

        ParseXMLResponseBean parseXMLResponseBean = wsco.doWs();
        checkResponseError(parseXMLResponseBean);

        String[] fileArr = parseXMLResponseBean.getReturnValues();

        Long fileId = null;
        StringUtils su = new StringUtils();
        // Only the first return value is used, with quotes stripped, so "\"42\"" becomes 42;
        // fileId stays null when no values come back.
        if (fileArr != null) {
            fileId = new Long(su.strReplace(fileArr[0], "\"", ""));
        }
        System.err.println("ID : " + fileId);

        WsUploadFile wsuf = new WsUploadFile(loginResponseBean, transactionId, metaDb);

        FileInputStream fis = new FileInputStream(f);

        wsuf.setFileInputStream(fis);
        // The length comes from the file on disk, so the upload sends exactly the file's size.
        wsuf.setFileLength(f.length());
        wsuf.setFileId(fileId);

        // WsUploadFile returns null instead of throwing on failure, so fileId can become null
        // here.
        fileId = wsuf.doWs();
        fis.close();

        return fileId;
    }

    public static void main(String[] args) {
        // Fewer than five arguments prints the usage line; extra arguments are ignored.
        if (args.length < 5) {
            System.err.println("Usage: TestConvertFileToPdfOrHtml <UserName> <PassWord> <SourcePath(Disk-Path)> <DestinationPath(Disk-Path)> <newFormat(pdf or html)>");
        } else {

            try {

                TestConvertFileToPdfOrHtml test = new TestConvertFileToPdfOrHtml(args);
                LoginResponseBean loginResponseBean = test.runLogin(test.getUserName(), test.getPassWord());
                // Conversion runs only when the login reports a connected session.
                if (loginResponseBean.getConnected()) {
                    test.convertFile(loginResponseBean);
                }
            } catch (java.lang.Throwable e) {
                e.printStackTrace(System.err);
            }
            // Printed whatever the outcome, since every Throwable is caught above.
            System.err.println("test finished");
        }
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    public String getNewFormat() {
        return newFormat;
    }

    public void setNewFormat(String newFormat) {
        this.newFormat = newFormat;
    }
}
