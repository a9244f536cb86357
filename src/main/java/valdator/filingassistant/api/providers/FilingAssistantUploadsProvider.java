/*
 * Builds one page of sortable entries for uploaded items. It first adds the attachments of the
 * current user's own upload folder, then the items of each active upload folder whose
 * configuration list matches the request's "configuration" parameter. Each item is wrapped in a
 * ProxyHandler that pairs a shared StaticDataHandler with the item's own bean handler. The
 * StaticDataHandler carries a "folder" label: translated text for the user folder, and the
 * folder's name otherwise. The whole list is built first and the result is whatever slice returns
 * for the requested page and page size. A failure while reading the user folder ends the request,
 * while a failure inside one active folder is only logged.
 */
package valdator.filingassistant.api.providers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.session.ApiSession;
import valdator.api.common.session.ApiSessionFactory;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.ProxyHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.handlers.StaticDataHandler;
import valdator.api.object.providers.SortingProvider;
import valdator.api.object.providers.SortingProviderContext;
import valdator.commons.logging.Log;
import valdator.filingassistant.common.FilingAssistantUtils;
import valdator.filingassistant.folders.UploadFolder;
import valdator.home.api.common.ActiveFolder;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilingAssistantUploadsProvider extends SortingProvider {

    protected long gatherObjects(SessionController sessionController, String source, String search,
            SortingProviderContext context, PropertyMap parameter, List<SortableHandler> list, int page, int pageSize)
            throws ApiException {
        // Everything is gathered before slicing, so paging runs over the combined list: user
        // uploads first, then active folders in the order getAll returns them.
        List<SortableHandler> all = new ArrayList<SortableHandler>();
        gatherUserUploads(sessionController, context, all);
        // The parameter may be absent; a null configuration makes every upload folder match in
        // contains.
        gatherActiveFolders(sessionController, context, all, parameter.getString("configuration"));
        return slice(all, list, page, pageSize);
    }
    
    private void gatherUserUploads(SessionController sessionController, SortingProviderContext context, List<SortableHandler> list) throws ApiException {
        FolderObjectClientBean folder = FilingAssistantUtils.getUserUploadsFolder(sessionController);
        ApiSession apiSession = ApiSessionFactory.getApiSession(sessionController);
        Map<String, String> data = new HashMap<String, String>();
        data.put("folder", apiSession.translate("valdator.filingassistant.uploads.userFolder"));
        StaticDataHandler handler = new StaticDataHandler(data, context);
        
        try {
            GlobalObjectClientBean[] children = folder.getAllAttachments();
            if (children == null) return;
            
            for (GlobalObjectClientBean child : children) {
                // Entries whose main object is deleted are left out here only; items from active
                // folders get no such check.
                if (!reachable(child)) continue;
                // One StaticDataHandler instance, and so one "folder" label, is shared by every
                // entry from this folder.
                list.add(new ProxyHandler((SortableHandler) handler,
                        BeanHandler.getHandler(sessionController, child, context), context));
            }
        } catch (Exception e) {
            // Any exception in the loop, including one from reachable or from building a handler,
            // fails the whole gather, not just one item.
            throw new ApiInternalServerErrorException("Could not list user uploads", e);
        }        
    }
    
    private void gatherActiveFolders(SessionController sessionController, SortingProviderContext context, List<SortableHandler> list, String configuration) throws ApiException {
        List<ActiveFolder> allFolders;
        try {
            // If the folder list cannot be loaded the request fails, unlike errors within a single
            // folder below.
            allFolders = ActiveFolder.getAll(sessionController, "filingAssistantUpload");
        } catch (Exception e) {
            throw new ApiInternalServerErrorException("Could not get upload folders", e);
        }
        
        List<UploadFolder> folders = filter(allFolders, configuration);
        
        for (ActiveFolder activeFolder : folders) {
            // Folders that tryGetFolder cannot resolve are skipped silently.
            FolderObjectClientBean folder = activeFolder.tryGetFolder(sessionController);
            if (folder == null) continue;
            
            Map<String, String> data = new HashMap<String, String>();
            data.put("folder", activeFolder.getName());
            StaticDataHandler handler = new StaticDataHandler(data, context);
            
            try {
                GlobalObjectClientBean[] children = folder.getItems();
                if (children == null) continue;
                
                for (GlobalObjectClientBean child : children) {
                    list.add(new ProxyHandler((SortableHandler) handler,
                            BeanHandler.getHandler(sessionController, child, context), context));
                }
            } catch (Exception e) {
                // The loop goes on to the next folder, and entries already added from this folder
                // before the error stay in the list.
                Log.warning("Could not list folder contents", e);
            }
        }
    }
    
    private List<UploadFolder> filter(List<ActiveFolder> allFolders, String configuration) {
        // Sized for the worst case; entries that are not UploadFolder instances are dropped, not
        // treated as matches.
        List<UploadFolder> folders = new ArrayList<UploadFolder>(allFolders.size());
        
        for (ActiveFolder folder : allFolders) {
            if (!(folder instanceof UploadFolder)) continue;
            UploadFolder uploadFolder = (UploadFolder)folder;
            if (contains(uploadFolder.getConfigurations(), configuration)) {
                folders.add(uploadFolder);
            }
        }
        
        return folders;
    }

    // An unrestricted folder (no configurations set) or a missing configuration matches everything
    private boolean contains(String[] array, String str) {
        if (array == null || array.length == 0) return true;
        if (str == null) return true;
        // A configuration list holding only one empty string also counts as unrestricted.
        if (array.length == 1 && array[0].isEmpty()) return true;
        
        for (String item : array) {
            // For example, configurations {"tax","hr"} match "tax" but not "legal"; str is
            // non-null here, so a null item never matches.
            if (str.equals(item)) return true;
        }
        
        return false;
    }
    
    private boolean reachable(GlobalObjectClientBean object) throws Exception {
        // Exceptions from the lookup propagate to gatherUserUploads, where they fail the whole
        // listing.
        return !object.getMainObject().isDeleted();
    }
}
