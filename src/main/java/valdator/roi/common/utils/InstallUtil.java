package valdator.roi.common.utils;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.CustomAclObjectClientBean;
import valdator.roi.ejb.client.beans.CustomAclObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.common.ClassBasedAuthInterface;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.ParserObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * this is a util class for the installation stuff
 */
public class InstallUtil {
    /*
     * create a DBObject for the given uniquename
     * if no class object with this name exists yet
     */
    public void createDBObject(SessionController sessionController, String uniqueName,
                               String pathOffset, String path) throws Exception {
        ClassObjectClientBean cocb = null;
        cocb = sessionController.getClassObject(uniqueName);
        // The document is parsed only when no class object with this unique name exists, so
        // repeated installs do not recreate it.
        if (cocb == null) {
            this.parseDocument(sessionController, null, pathOffset, path);
        }
    }

    /*
     * this method should be used to set a roi global object public
     * it has no implementation yet
     */
    public void makePAIPublic(SessionController sessionController, String paiName) throws Exception {

    }

    /*
     * this method is for importing documents like workflows or forms
     * it parses the document and creates roi objects
     */
    public void parseDocument(SessionController sessionController, String checkObject,
                              String offsetPath, String docPath) throws Exception {
        GlobalObjectClientBean gocb = null;
        // With a null checkObject the document is always parsed. Otherwise it is parsed only when
        // nothing exists at that path yet.
        if (checkObject != null) {
            gocb = sessionController.findGlobalObjectByPath(checkObject);
        }

        if (gocb == null) {
            // No separator is added, so offsetPath must end with one, e.g. "/opt/setup/" +
            // "forms/a.xml".
            String path = offsetPath + docPath;
            System.err.println("Document : " + path);
            RoiXMLParser roiXMLParser = new RoiXMLParser(sessionController);
            roiXMLParser.setDocument(path);
            ParserObject po = roiXMLParser.parse();
            CreateRoiObjectsFromParseObject createRoiObjectsFromParseObject = new CreateRoiObjectsFromParseObject(sessionController);
            createRoiObjectsFromParseObject.create(po);
        }
    }

    public SessionController newConnect(String name, String pass) throws Exception {

        return this.newConnect(name, pass, null);
    }

    public SessionController newConnect(String name, String pass, ClassBasedAuthInterface authInt) throws Exception {
        // Any failure with the default credential settings falls through to a second attempt with
        // DES encryption off. The first exception is discarded, and only a failure of the second
        // one reaches the caller.
        try {
            CredentialObject credential = new CredentialObject();
            credential.setUserName(name);
            credential.setPassWord(pass);
            credential.setModulInfo("InstallUtil");
            credential.setNotSetNtPassword(true);
            credential.setAuthInterface(authInt);
            SessionController sessionController = SessionController.connect(credential);
            return sessionController;
        } catch (Exception e) {
            // retry without DES encryption
        }
        CredentialObject credential = new CredentialObject();
        credential.setUserName(name);
        credential.setPassWord(pass);
        credential.setUseDesEncryption(false);
        credential.setModulInfo("InstallUtil");
        credential.setNotSetNtPassword(true);
        credential.setAuthInterface(authInt);
        return SessionController.connect(credential);
    }

    /*
     * map a "/" to the fileseperator of the OS
     */
    public String mapPathToOS(String path) {
        // For example, "a/b/c" becomes "a\b\c" on Windows and stays unchanged where the separator
        // is "/".
        return path.replace('/', java.io.File.separatorChar);
    }

    public DirectoryGroupObjectClientBean createGroup(SessionController sessionController,
                                                      String name, String description) throws Exception {

        DirectoryGroupObjectClientBeanDefinition dgboDef =
                new DirectoryGroupObjectClientBeanDefinition(sessionController);

        dgboDef.setName(name);
        dgboDef.setDescription(description);

        //create object
        DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) sessionController.createGlobalObject(dgboDef);
        return group;
    }

    public CustomAclObjectClientBean createAcl(SessionController sessionController, String name) throws Exception {
        CustomAclObjectClientBeanDefinition aclDef = new CustomAclObjectClientBeanDefinition(sessionController);
        aclDef.setName(name);
        //create object
        CustomAclObjectClientBean acl = (CustomAclObjectClientBean) sessionController.createGlobalObject(aclDef);
        return acl;

    }

    public AccessControlEntryObjectClientBeanDefinition createAceDefinition(SessionController sessionController,
                                                                            String permissionBundle, DirectoryObjectClientBean grantee,
                                                                            boolean granted) throws Exception {

        AccessControlEntryObjectClientBeanDefinition aceDef = new
                AccessControlEntryObjectClientBeanDefinition(sessionController);
        PermissionBundleObjectClientBean pb = sessionController.getPermissionBundleByName(permissionBundle);
        aceDef.addPermissionBundle(pb);
        aceDef.setGrantee(grantee);
        aceDef.setGranted(granted);

        return aceDef;
    }


    public void uploadFile(SessionController sessionController, String fromFile, String toFolder) throws Exception {
        File file = new File(fromFile);
        String myFile = toFolder + "/" + file.getName();
        // An existing object at toFolder/name is left untouched. This variant never replaces.
        GlobalObjectClientBean bean = sessionController.findGlobalObjectByPath(myFile);
        if (bean == null) {
            FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(toFolder);
            FileObjectSessionFacade fileSF = new FileObjectSessionFacade(sessionController);
            fileSF.setWithTransaction(true);
            fileSF.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, file.getName());
            fileSF.setDestinationFolder(folder);
            java.io.FileInputStream fis = new java.io.FileInputStream(file);
            fileSF.setContentStream(fis);
            fileSF.create();
        }
    }

    /**
     * Uploads a folder recursively to ROI,
     * replacing existing files.
     *
     * @param sourcePath path to local folder to be uploaded;
     * @param target     target folder in roi
     * @throws Exception if an error occures
     */
    public static void uploadDir(String sourcePath, FolderObjectClientBean target) throws Exception {
        uploadDir(sourcePath, target, true);
    }

    /**
     * Uploads a folder recursively to ROI,
     * keeping existing files, that aren't updated.
     *
     * @param sourcePath path to local folder to be uploaded
     * @param target     target folder in roi
     * @param replaceAll overwrites existing files
     * @throws Exception if an error occures
     */
    public static void uploadDir(String sourcePath, FolderObjectClientBean target, boolean replaceAll) throws Exception {
        // sourcePath must be an existing, readable directory, because list() gives null otherwise
        // and the loop then throws.
        for (String name : new File(sourcePath).list()) {
            final File file = new File(sourcePath, name);
            final String path = file.getPath();
            if (file.isDirectory())
                uploadDir(path, target.createPath(name), replaceAll);
            else
                uploadFile(file, target, replaceAll);
        }
    }

    /**
     * Uploads a file to ROI, replacing existing files.
     *
     * @param file   local file to be uploaded
     * @param target target folder in roi, where the
     *               file is to be inserted
     * @throws Exception if an error occures
     */
    public static void uploadFile(File file, FolderObjectClientBean target) throws Exception {
        uploadFile(file, target, true);
    }

    /**
     * Uploads a file to ROI; an existing file is replaced if
     * replaceAll is set or the local file is newer.
     *
     * @param file       local file to be uploaded
     * @param target     target folder in roi, where the
     *                   file is to be inserted
     * @param replaceAll overwrites existing files
     * @throws Exception if an error occures
     */
    public static void uploadFile(File file, FolderObjectClientBean target, boolean replaceAll) throws Exception {
        ContentInterface existing = (ContentInterface) target.getItem(file.getName());
        final Date lastModified = new Date(file.lastModified());
        if (existing != null) {
            // Without replaceAll, content is replaced only if the local modification time is later
            // than the stored content date. Storing the local time afterwards means an unchanged
            // file is skipped on the next run.
            if (replaceAll || lastModified.after(existing.getLastContentModifyDate())) {
                existing.setContent(new FileInputStream(file));
                existing.setLastContentModifyDate(lastModified);
            }
        } else {
            final FileObjectSessionFacade fosf = new FileObjectSessionFacade(target.getSessionController());
            fosf.setWithTransaction(true);
            fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, file.getName());
            fosf.setDestinationFolder(target);
            fosf.setContentStream(new FileInputStream(file));
            existing = (ContentInterface) fosf.create();
            // A new object gets the local modification time too, so later runs without replaceAll
            // compare against it.
            existing.setLastContentModifyDate(lastModified);
        }
    }

    public static void forEachUser(SessionController sessionController, final String msg,
                                   final UserHandler handler) throws Exception {
        final long minId = 0l;
        // Read once, so ids issued after this point are not visited.
        long newId = sessionController.getSequenceId();
        final long maxId = newId;
        long startId = minId;
        // Ids are scanned in half-open blocks [startId, endId) of at most 50000, starting from 0.
        long endId = calcEndId(startId, maxId);
        ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
        DecimalFormat df = new DecimalFormat(",##0.00");
        // One connection serves all blocks, with a fresh statement for each block.
        try (Connection conn = new ConnectionUtils().getConnection()) {
            while (endId != -1) {
                long amount = 0l;
                try (PreparedStatement pStmt = conn
                        .prepareStatement("select a.id from globalobject a, directoryuserobject b"
                                + " where a.id=b.id and a.id >= ? and a.id < ?");) {
                    pStmt.setLong(1, startId);
                    pStmt.setLong(2, endId);
                    try (ResultSet resultSet = pStmt.executeQuery();) {
                        while (resultSet.next()) {
                            long id = resultSet.getLong(1);
                            // An exception from the handler ends the whole scan. Within a block,
                            // users come in whatever order the query returns them.
                            handler.run((DirectoryUserObjectClientBean) sessionController.getGlobalObjectById(id));
                            amount++;
                        }
                    }
                }

                // The percentage reflects the end of the block just done, e.g. 100000 of 120000
                // gives 83.33.
                double percent = ((double) endId / (double) maxId) * 100;
                System.out.println(msg + ": (" + startId + " - " + endId + ", max=" + maxId + "), amount updated="
                        + amount);
                startLog.writeDescToFile(msg, df.format(percent) + "% (" + startId + " - " + endId + " / " + maxId
                        + "), amount updated=" + amount);
                startId = endId;
                endId = calcEndId(startId, maxId);
            }
        }
    }

    // end of the next id block of 50000, or -1 when all ids are done
    private static long calcEndId(long startId, long maxId) {
        // For maxId 120000 the blocks are [0,50000), [50000,100000) and [100000,120001), and then
        // startId 120001 gives -1. A maxId of 0 gives -1 at once, so no query runs.
        long newEndId = maxId + 1l;
        if (startId >= maxId)
            newEndId = -1l;
        else if ((startId + 50000l) > maxId)
            newEndId = maxId + 1l;
        else
            newEndId = (startId + 50000l);
        return newEndId;
    }

    /**
     * Called once per user found by forEachUser. Exceptions it throws propagate.
     */
    public interface UserHandler {
        void run(DirectoryUserObjectClientBean user) throws Exception;
    }
}
