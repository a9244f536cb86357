/*
 * Uploads a local file, downloads it in another target format, deletes it and logs out, all inside
 * one transaction. After main logs in, runTest begins the transaction, sends the file into a fixed
 * folder id and writes the downloaded stream to a local output file. It then deletes the uploaded
 * object, ends the transaction and logs out. transactionId is cleared only after the end call and
 * its check both succeed, so the finally block aborts the transaction whenever a step up to that
 * point failed. createTestFolders builds a chain of nested folders from a slash-separated path and
 * returns the id of the first one.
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
import valdator.ngos.dynawebservices.client.utils.filing.WsDeleteObject;
import valdator.ngos.dynawebservices.client.utils.filing.WsDownloadFile;
import valdator.ngos.dynawebservices.client.utils.filing.WsUploadFile;
import valdator.ngos.dynawebservices.client.utils.login.WsLogout;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsEndTransaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.StringTokenizer;

public class TestUploadDownload extends TestBaseClass {

    public TestUploadDownload(String[] args) {
        setUserName(args[0]);
        setPassWord(args[1]);
    }

    public void runTest(LoginResponseBean loginResponseBean) throws DynaWebservicesException, MetaDbException {
        new StringUtils();
        String transactionId = null;

        MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
        String wsSessionId = loginResponseBean.getWsSessionId();

        mdbEnv.setParameter("wsSessionId", wsSessionId);
        MetaDb metaDb = MetaDb.getInstance(mdbEnv);

        try {

            WsBeginTransaction wsBeginTransaction = new WsBeginTransaction(loginResponseBean, metaDb);
            wsBeginTransaction.setTransactionTimeout(30);
            TransactionResponseBean beginResponse = wsBeginTransaction.doWs();
            checkResponseError(beginResponse);

            transactionId = beginResponse.getTransactionId();

            WsUploadFile wsuf = new WsUploadFile(loginResponseBean, transactionId, metaDb);

            File f = new File("c:\\projekte\\cvs\\agorum\\ngoswebservices\\ngoswebservicesTest\\data\\WsTest.doc");
            // A missing input file throws FileNotFoundException here; the Exception catch reports
            // only its message and the finally block aborts the transaction.
            FileInputStream fis = new FileInputStream(f);
            wsuf.setFileInputStream(fis);
            // File.length is narrowed to int, so the value matches the file size only for files up
            // to Integer.MAX_VALUE bytes.
            wsuf.setFileLength((int) f.length());
            wsuf.setFileName("WsTest.doc");
            wsuf.setFolderId(new Long(9999L));
            Long fileId = wsuf.doWs();
            // The stream stays open for the whole doWs call and is closed only after it returns;
            // if doWs throws, this close is skipped.
            fis.close();

            WsDownloadFile wsdf = new WsDownloadFile(loginResponseBean, transactionId, metaDb);
            wsdf.setFileId(fileId);
            wsdf.setTargetFormat("pdf");
            InputStream inStream = wsdf.doWs();

            // A null stream from doWs is treated as a failed download and only reported; the
            // method still goes on to the delete step.
            if (inStream != null) {
                File testDir = new File("c:\\temp\\webservice_tests");
                testDir.mkdirs();
                FileOutputStream fos = new FileOutputStream("c:\\temp\\webservice_tests\\hugo.doc");
                byte[] buffer = new byte[1024];
                int read = 0;
                // Copies in 1024-byte chunks until read returns a negative value at end of stream,
                // writing only the count actually read each time; a 2,500-byte stream is written
                // as 1024, 1024 and 452 bytes.
                while (true) {
                    read = inStream.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    fos.write(buffer, 0, read);
                }
                fos.close();
                inStream.close();
                System.err.println("File has been sucessfully downloaded");
            } else {
                System.err.println("Error downloading file with id: " + fileId);
            }

            WsDeleteObject wsdo = new WsDeleteObject(loginResponseBean, transactionId, metaDb);
            ObjectLookupBean deleteObject = new ObjectLookupBean();
            deleteObject.setObjectId(fileId);
            deleteObject.setClassName("FileObject");

            wsdo.setDeleteObject(deleteObject);
            wsdo.setDeleteIfExists(true);
            wsdo.setDeleteAllReferences(true);
            ParseXMLResponseBean parseXMLResponseBean = wsdo.doWs();
            checkResponseError(parseXMLResponseBean);

            System.err
                    .println("File delete LogError : " + parseXMLResponseBean.getLogError() + "\nErrorKey : " + parseXMLResponseBean.getErrorKey());

            // Ending the transaction and then clearing transactionId keeps the finally block from
            // aborting it; if the end call or its check throws, the id stays set and the finally
            // block aborts.
            if (transactionId != null) {
                WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean, transactionId, metaDb);
                TransactionResponseBean responseEnd = wsEndTransaction.doWs();
                checkResponseError(responseEnd);
                transactionId = null;
            }
            WsLogout wsLogout = new WsLogout(loginResponseBean, metaDb);
            wsLogout.doWs();

        } catch (Exception e) {
            // Exceptions are reported by message only, while other Throwables such as errors get a
            // full stack trace; the finally block runs in both cases.
            System.err.println("Aborted: Message : " + e.getMessage());
        } catch (Throwable ta) {
            ta.printStackTrace(System.err);
        } finally {
            if (transactionId != null) {
                System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
                WsAbortTransaction wsAbortTransaction = new WsAbortTransaction(loginResponseBean, transactionId, metaDb);
                wsAbortTransaction.doWs();
                transactionId = null;
            }
        }
    }

    /**
     * Walks path segment by segment with StringTokenizer, creating each segment as a folder under
     * basePath and then appending it to basePath so the next segment nests inside it. For path
     * "a/b" and basePath "/t" it creates a under /t, then b under /t/a, and returns the id of a.
     * Empty segments are skipped by the tokenizer, an empty path returns null, and the returned id
     * is also null when the first create response has no return values.
     */
    private Long createTestFolders(LoginResponseBean loginResponseBean, MetaDb metaDb, String path, String basePath, Long aclId,
            String transactionId) throws Throwable {
        Long startFolder = null;
        StringTokenizer st = new StringTokenizer(path, "/");
        int count = 0;
        String name = null;
        while (st.hasMoreTokens()) {
            WsCreateFolder wscf = new WsCreateFolder(loginResponseBean, transactionId, metaDb);
            name = st.nextToken();
            wscf.addAttribute("Name", name);
            wscf.addAttribute("Description", "Testfolder " + name);
            ObjectLookupBean destinationFolder = new ObjectLookupBean();
            destinationFolder.setFullPath(basePath);
            wscf.setDestinationFolder(destinationFolder);
            ParseXMLResponseBean parseXMLResponseBean = wscf.doWs();
            checkResponseError(parseXMLResponseBean);
            String[] folderId = parseXMLResponseBean.getReturnValues();
            Long id = null;
            if (folderId != null) {
                StringUtils su = new StringUtils();
                id = new Long(su.strReplace(folderId[0], "\"", ""));
            }
            if (count == 0) {
                startFolder = id;
            }
            count++;
            basePath += "/" + name;
        }

        return startFolder;
    }

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("Usage: TestAllWsUtils <UserName> <PassWord> ");
        } else {
            try {
                TestUploadDownload test = new TestUploadDownload(args);
                LoginResponseBean loginResponseBean = test.runLogin(test.getUserName(), test.getPassWord());
                if (loginResponseBean.getConnected()) {
                    test.runTest(loginResponseBean);
                }
            } catch (Throwable e) {
                e.printStackTrace(System.err);
            }

            System.err.println("test finished");
        }
    }

}
