package valdator.filingassistant.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.utils.Objects;
import valdator.api.config.common.MetaDbUtil;
import valdator.home.api.common.ActiveFolder;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.FolderPathUtil;
import valdator.roi.ejb.common.SessionController;

import java.util.List;
import java.util.Map;

public final class FilingAssistantUtils {

    /**
     * Each child bundle under this path keeps an "active" string that activate sets to "true" or
     * "false".
     */
    private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/filingassistant/2.0/control/";
    
    private FilingAssistantUtils() {}
    
    public static FolderObjectClientBean getUserUploadsFolder(SessionController sessionController) throws ApiException {
        try {
            // A failed lookup or a result that is not a folder raises an exception here, which the
            // catch turns into an internal server error.
            FolderObjectClientBean folder = (FolderObjectClientBean)Objects.findObject(sessionController, "home://MyFiles");
            return folder.createPath("tmp/FilingAssistant");
        } catch (Exception e) {
            throw new ApiInternalServerErrorException("Could not get user upload folder", e);
        }
    }
    
    public static void setAreaNameRec(SessionController sessionController, FolderObjectClientBean folder, String areaName)
            throws Exception {
        // The attribute is saved on this folder before its subfolders, so an error partway leaves
        // the upper levels already changed; non-folder children are skipped.
        folder.setExtendedAttributeAndSave("areaName", areaName);

        GlobalObjectClientBean[] subfolders = folder.getItemsOnlyFolder();
        if (subfolders == null) return;

        for (GlobalObjectClientBean subFolder : subfolders) {
            if (!(subFolder instanceof FolderObjectClientBean)) continue;
            setAreaNameRec(sessionController, (FolderObjectClientBean)subFolder, areaName);
        }
    }
    
    public static void removeFromUploads(SessionController sessionController, SessionController sessionControllerAdmin, GlobalObjectClientBean object) throws Exception {
        FolderObjectClientBean userUploads = getUserUploadsFolder(sessionController);
        System.out.println("filing folderId: " + userUploads.getId());
        // The object is first detached as an attachment, then removed as an item from each
        // containing folder found below.
        userUploads.removeAttachments(new GlobalObjectClientBean[] {object});
        
        long userUploadsId = Objects.getIdOrThrow(userUploads);
        System.out.println("filing userUploadsId: " + userUploadsId);
        Map<String, List<GlobalObjectClientBean>> paths = FolderPathUtil.get(object, userUploadsId, userUploadsId);
        for (List<GlobalObjectClientBean> path : paths.values()) {
            System.out.println("filing path: " + path);
            // Takes the next-to-last element of each path as the folder to remove from; a path
            // shorter than two elements would throw IndexOutOfBoundsException.
            FolderObjectClientBean uploadFolder = (FolderObjectClientBean)path.get(path.size() - 2);
            System.out.println("filing uploadFolder: " + uploadFolder.getId());
            uploadFolder.removeItem(object);
        }
        
        // Active folders are fetched and changed with the admin session controller, not the
        // user's.
        List<ActiveFolder> folders = ActiveFolder.getAll(sessionControllerAdmin, "filingAssistantUpload");
        for (ActiveFolder folder : folders) {
            FolderObjectClientBean folderObj = folder.getFolder(sessionControllerAdmin);
            folderObj.removeItem(object);
        }
    }
    
    /**
     * Each bundle gets "true" if its name equals name and "false" otherwise. For example, with
     * bundles a, b and c and name "b", b becomes true and a and c false; if no bundle matches, all
     * become false.
     */
    public static void activate(SessionController sc, String name) {
        try {
            MetaDb metaDb = sc.getMetaDbInstance();
            for (String n : metaDb.listSimplePropertyBundle(METADB_BASE)) {
                String val = name.equals(n) ? "true" : "false";
                // Bundles already holding the target value are skipped, so only changed bundles
                // are opened and committed.
                if (val.equals(metaDb.getString(METADB_BASE + n + "/active"))) continue;
                try (MetaDbUtil metaDbUtil = new MetaDbUtil(sc, METADB_BASE + n)) {
                    metaDbUtil.setString("active", val);
                    metaDbUtil.commit();
                }
            }
        } catch (Exception e) {
            // The method declares no checked exceptions, so the wrapped exception is thrown
            // unchecked to the caller.
            throw ApiException.get(e);
        }
    }
}
