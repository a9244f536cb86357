/*
 * Turns the folder hierarchy of an object into display paths and breadcrumb entries for the web
 * pages. Each folder path from getAllFolderPathObjects is a vector of objects ordered from top to
 * bottom. The code looks for the pieces that have an area configured in
 * AreaNameControllerConfigurator, uses the localized area text as the root label and appends the
 * display names of the pieces below it. The ids of the area piece and of the pieces below it form
 * a chain that PathHolder keeps in the HTTP session under a chain id, and generatePathNavigation
 * later turns that chain id back into breadcrumbs. Areas flagged low priority only count when
 * admin mode is enabled for the session.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.common.PathNavigationBean;
import valdator.roiwebui.pagecontrol.beans.AreaNameControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.PathHolder;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Hilfs-Klasse zur Navigation der verschiedenen Pfade
 */
public class PathHelper {

    /**
     * Public Konstruktor
     */
    public PathHelper() {
    }

    /**
     * Methode um einer speziellen Ordner Id den Pfad raus zu lesen
     *
     * @return PfadInfoBean
     * @throws Exception
     */
    public PathInfoBean getPath(GlobalObjectClientBean globalObject, HttpServletRequest request) throws Exception {
        // Builds the area configuration and the web context from the request, so callers that only
        // hold a request can use the four-argument variant.
        AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
        WebContext webContext = WebContext.getInstance(request);

        return getPath(globalObject, configurator, webContext);
    }

    /**
     * Methode um einen Pfad fuer einen bestimmten Startordner bzw. dessen Folderhierarchie ab zu fragen
     *
     * @return PfadInfoBean
     * @throws Exception
     */
    public PathInfoBean getPath(GlobalObjectClientBean globalObject, HttpServletRequest request, Long startFolderId)
            throws Exception {
        // Same as the variant above, but the start folder id limits which configured area may
        // serve as the root.
        AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
        WebContext webContext = WebContext.getInstance(request);

        return getPath(globalObject, configurator, webContext, startFolderId);
    }

    /**
     * Holt den Pfad und deren Ordner-ID des globalen Objekts.
     *
     * @return PfadInfoBean
     * @throws Exception
     */
    public PathInfoBean getPath(GlobalObjectClientBean globalObject, AreaNameControllerConfigurator configurator,
            WebContext webContext) throws Exception {
        // A null start folder id lets any configured area in a path serve as the root.
        return getPath(globalObject, configurator, webContext, null);
    }


    /**
     * Holt den Pfad und deren Ordner-ID des globalen Objekts.
     *
     * @return PfadInfoBean
     * @throws Exception
     */
    public PathInfoBean getPath(GlobalObjectClientBean globalObject, AreaNameControllerConfigurator configurator,
            WebContext webContext, Long startFolderId) throws Exception {
        SessionController sessionController = globalObject.getSessionController();
        Hashtable folderHash = globalObject.getAllFolderPathObjects();
        AreaNameControlBean areaControlBean = null;
        // The hashtable holds one vector per folder path the object lies in, and its enumeration
        // order is not defined. When several paths qualify, the one returned depends on that
        // order.
        Enumeration folderEnum = folderHash.elements();
        WebResourcesProperties webResources = WebResourcesProperties.getInstance();
        String path = null;
        PathInfoBean pathInfoBean = null;

        while (folderEnum.hasMoreElements()) {
            // Area, label and start position are reset for each path, so a match in an earlier
            // path cannot carry over into this one.
            areaControlBean = null;
            path = null;
            Vector chainIds = new Vector<>();
            Vector pathPieces = (Vector) folderEnum.nextElement();
            int startFolderPos = 0;
            for (int i = 0, len = pathPieces.size(); i < len; i++) {
                GlobalObjectClientBean pathObject = (GlobalObjectClientBean) pathPieces.elementAt(i);
                AreaNameControlBean areaControlBeanTmp =
                        configurator.getAreaNameControlBeanById("" + pathObject.getId());
                // Only pieces with a configured area can start a path. With a start folder id, the
                // area's folder id must also equal it when compared as long values, so the folder
                // id has to be numeric.
                if (areaControlBeanTmp != null) {
                    boolean isValid = true;
                    if (startFolderId != null) {
                        long fId = new Long(areaControlBeanTmp.getFolderId()).longValue();
                        if (fId != startFolderId.longValue()) {
                            isValid = false;
                        }
                    }

                    // A later match replaces an earlier one and restarts the chain, so the deepest
                    // matching area in the path becomes the root. For example, with pieces 1, 5, 7
                    // and 9 where both 1 and 5 have areas, the root is 5 and the chain starts as
                    // 5.
                    if (isValid) {
                        areaControlBean = areaControlBeanTmp;
                        startFolderPos = i;
                        chainIds = new Vector<>();
                        chainIds.addElement("" + pathObject.getId());
                        path = webResources.getText(webContext.getLocale(), areaControlBean.getTextKey());
                    }
                }
            }

            // Low-priority areas are used only when admin mode is enabled for the session;
            // otherwise this path is skipped.
            if (areaControlBean != null && (!areaControlBean.isLowPriority() || sessionController.isAdminEnabled())) {
                // Appends each piece below the root. For example, root 5 labelled Projects with
                // pieces 7 and 9 named A and B gives the path Projects/A/B and chain ids 5, 7, 9.
                for (int i = startFolderPos + 1, len = pathPieces.size(); i < len; i++) {
                    GlobalObjectClientBean pathObject = (GlobalObjectClientBean) pathPieces.elementAt(i);

                    WebHelper webHelper = new WebHelper();
                    String folderName = webHelper.getObjectDisplayName(webContext, pathObject);
                    path = path + "/" + folderName;
                    chainIds.addElement("" + pathObject.getId());
                }
                pathInfoBean = new PathInfoBean();
                // The folder id is that of the object passed in, not of the deepest folder piece.
                pathInfoBean.setFolderId(globalObject.getId().toString());
                pathInfoBean.setStartFolderId(areaControlBean.getStartFolderId());
                pathInfoBean.setPath(path);
                //Pathobjekte in die Session holen
                PathHolder pathHolder = PathHolder.getInstance(webContext.getHttpSession());
                // The chain of ids is registered with the session's PathHolder, which returns the
                // chain id that generatePathNavigation accepts as chainId.
                pathInfoBean.setChainId(pathHolder.getPathChainId(chainIds));

                // A normal-priority hit ends the search. After a low-priority hit the loop goes
                // on, and any later qualifying path replaces the result.
                if (!areaControlBean.isLowPriority()) {
                    break;
                }
            }
        }
        // Null when no path has a usable configured area.
        return pathInfoBean;
    }

    /**
     * Funktion zum Erstellen von mehreren Paths
     *
     * @param globalObject
     * @param onlyParentFolderPath
     * @return Array von PathInfo Objekten
     * @throws Exception
     */
    public PathInfoBean[] getAllFolderPaths(GlobalObjectClientBean globalObject, boolean onlyParentFolderPath,
            HttpServletRequest request) throws Exception {
        AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
        WebContext webContext = WebContext.getInstance(request);

        // Delegates without a start folder id, so any configured area may root a path.
        return getAllFolderPaths(globalObject, onlyParentFolderPath, configurator, webContext, null);
    }

    /**
     * Erstellt alle Folderpaths des GlobalObjects
     *
     * @param globalObject
     * @param onlyParentFolderPath
     * @param configurator
     * @param webContext
     * @return Array von PathInfoBeans
     * @throws Exception
     */
    public PathInfoBean[] getAllFolderPaths(GlobalObjectClientBean globalObject, boolean onlyParentFolderPath,
            AreaNameControllerConfigurator configurator, WebContext webContext, Long startFolderId) throws Exception {
        // Unlike getPath, every qualifying folder path yields its own entry and the loop never
        // stops early. The search for the root area works the same way.
        List pathList = new ArrayList();

        SessionController sessionController = globalObject.getSessionController();
        Hashtable folderHash = globalObject.getAllFolderPathObjects();
        Enumeration folderEnum = folderHash.elements();
        WebResourcesProperties webResources = WebResourcesProperties.getInstance();
        PathInfoBean pathInfoBean = null;
        while (folderEnum.hasMoreElements()) {
            Vector chainIds = new Vector<>();
            Vector pathPieces = (Vector) folderEnum.nextElement();
            String path = null;
            AreaNameControlBean areaControlBean = null;
            int startFolderPos = 0;
            for (int i = 0, len = pathPieces.size(); i < len; i++) {
                GlobalObjectClientBean pathObject = (GlobalObjectClientBean) pathPieces.elementAt(i);
                AreaNameControlBean areaControlBeanTmp =
                        configurator.getAreaNameControlBeanById("" + pathObject.getId());
                if (areaControlBeanTmp != null) {
                    boolean isValid = true;
                    if (startFolderId != null) {
                        long fId = new Long(areaControlBeanTmp.getFolderId()).longValue();
                        if (fId != startFolderId.longValue()) {
                            isValid = false;
                        }
                    }

                    if (isValid) {
                        areaControlBean = areaControlBeanTmp;
                        startFolderPos = i;
                        chainIds = new Vector<>();
                        chainIds.addElement("" + pathObject.getId());
                        path = webResources.getText(webContext.getLocale(), areaControlBean.getTextKey());
                    }
                }
            }

            if (areaControlBean != null && (!areaControlBean.isLowPriority() || sessionController.isAdminEnabled())) {
                // parentObject starts at the root piece, so a path with nothing usable below the
                // root still yields an entry that points at the area folder.
                GlobalObjectClientBean parentObject = (GlobalObjectClientBean) pathPieces.elementAt(startFolderPos);
                int len = pathPieces.size();
                // Dropping the last piece makes the entry end one level higher. For example,
                // pieces 5, 7 and 9 rooted at 5 give Projects/A with folder id 7 instead of
                // Projects/A/B with id 9.
                if (onlyParentFolderPath) {
                    //Letzter treffer abschneiden
                    len--;
                }
                for (int i = startFolderPos + 1; i < len; i++) {
                    GlobalObjectClientBean pathObject = (GlobalObjectClientBean) pathPieces.elementAt(i);
                    WebHelper webHelper = new WebHelper();
                    String folderName = webHelper.getObjectDisplayName(webContext, pathObject);
                    path = path + "/" + folderName;
                    chainIds.addElement("" + pathObject.getId());
                    // Tracks the deepest appended piece; its id and object end up in the entry.
                    parentObject = pathObject;
                }

                if (parentObject != null) {
                    pathInfoBean = new PathInfoBean();
                    pathInfoBean.setFolderId(parentObject.getId().toString());
                    pathInfoBean.setStartFolderId(areaControlBean.getStartFolderId());
                    pathInfoBean.setPath(path);
                    pathInfoBean.setGlobalObject(parentObject);
                    //Pathobjekte in die Session holen
                    PathHolder pathHolder = PathHolder.getInstance(webContext.getHttpSession());
                    // Each entry gets its own chain id, covering the ids from the root down to the
                    // deepest appended piece.
                    pathInfoBean.setChainId(pathHolder.getPathChainId(chainIds));

                    pathList.add(pathInfoBean);
                }
            }
        }
        // Returns an empty array when no path qualifies.
        PathInfoBean[] pathInfoBeans = (PathInfoBean[]) pathList.toArray(new PathInfoBean[0]);
        return pathInfoBeans;
    }

    /**
     * Diese Methode generiert die Pfad-Anzeige (BreadCrumbNavigation) fuer
     * einen bestimmten Folder.
     *
     * @param sessionController
     * @param chainId
     * @param folder
     * @param request
     * @return Eine Arraylist mit allen Ordnerpfaden
     * @throws Exception
     */
    public ArrayList generatePathNavigation(String chainId, SessionController sessionController,
            GlobalObjectClientBean folder, HttpServletRequest request, String startFolderId) throws Exception {

        // Breadcrumbs come from one of two sources: a chain id stored by an earlier path lookup,
        // or, without one, the folder's own paths relative to the start folder.
        WebResourcesProperties webResources = WebResourcesProperties.getInstance();
        WebContext webContext = WebContext.getInstance(request);

        AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);

        ArrayList pathNavigation = new ArrayList();
        Vector chainIds = null;
        PathHolder pathHolder = PathHolder.getInstance(request);

        // A null chainId, or one PathHolder cannot resolve, falls through to rebuilding the
        // breadcrumbs from the folder hierarchy.
        if (chainId != null) {
            chainIds = pathHolder.getChainIdsFromChainId(chainId);
        }

        if (chainIds != null) {
            Vector newChainIds;
            newChainIds = new Vector();
            int len = chainIds.size();

            int pos = 0;
            // Finds the start folder in the chain, and pos ends one past it so the loop below
            // continues with the next id. If startFolderId is not in the chain, pos reaches len
            // and the result is empty.
            for (int i = 0; i < len; i++) {
                String oneObjectId = (String) chainIds.elementAt(i);

                if (oneObjectId.equals(startFolderId)) {
                    AreaNameControlBean areaControlBean = configurator.getAreaNameControlBeanById(oneObjectId);
                    // The start folder shows its localized area label and gets a chain id covering
                    // only itself. Without a configured area it adds no entry, but pos still moves
                    // past it.
                    if (areaControlBean != null) {
                        PathNavigationBean pathNavigationBean = new PathNavigationBean();
                        pathNavigationBean.setName(
                                webResources.getText(webContext.getLocale(), areaControlBean.getTextKey()));
                        pathNavigationBean.setFolderId(oneObjectId);
                        pathNavigation.add(pathNavigationBean);
                        newChainIds.addElement(oneObjectId);
                        // Cloning gives each breadcrumb its own snapshot, so later appends to
                        // newChainIds do not change a prefix already handed to PathHolder.
                        String newChainId = pathHolder.getPathChainId((Vector) newChainIds.clone());
                        pathNavigationBean.setChainId(newChainId);
                    }
                    pos++;
                    break;
                }
                pos++;
            }

            // Every id after the start folder is loaded and added with a chain id for the prefix
            // up to it. For example, chain 3, 5, 7, 9 with start 5 yields breadcrumbs for 5, 7 and
            // 9 with chains 5, then 5 7, then 5 7 9, and id 3 is left out.
            for (int idx = pos; idx < len; idx++) {
                String oneObjectId = (String) chainIds.elementAt(idx);
                GlobalObjectClientBean pathObject = sessionController.getGlobalObjectById(new Long(oneObjectId));
                WebHelper webHelper = new WebHelper();
                String folderName = webHelper.getObjectDisplayName(webContext, pathObject);
                PathNavigationBean pathNavigationBean = new PathNavigationBean();
                pathNavigationBean.setName(folderName);
                pathNavigationBean.setFolderId("" + pathObject.getId());
                newChainIds.addElement("" + pathObject.getId());
                String newChainId = pathHolder.getPathChainId((Vector) newChainIds.clone());
                pathNavigationBean.setChainId(newChainId);
                pathNavigation.add(pathNavigationBean);
            }

            return pathNavigation;
        }

        // On this branch startFolderId must be a numeric string, because it is converted with new
        // Long before any check; the paths are requested relative to it.
        Hashtable folderHash = folder.getAllFolderPathObjects(new Long(startFolderId));
        Enumeration folderEnum = folderHash.elements();
        AreaNameControlBean areaControlBean = null;
        while (folderEnum.hasMoreElements()) {
            areaControlBean = null;
            Vector pathPieces = (Vector) folderEnum.nextElement();
            int startFolderPos = 0;

            for (int i = 0, len = pathPieces.size(); i < len; i++) {
                GlobalObjectClientBean pathObject = (GlobalObjectClientBean) pathPieces.elementAt(i);
                AreaNameControlBean areaControlBeanTmp =
                        configurator.getAreaNameControlBeanById("" + pathObject.getId());
                if (areaControlBeanTmp != null) {
                    boolean isValid = true;
                    if (startFolderId != null) {
                        long fId = new Long(areaControlBeanTmp.getFolderId()).longValue();
                        if (fId != new Long(startFolderId).longValue()) {
                            isValid = false;
                        }
                    }

                    // Each matching area piece adds a breadcrumb with its localized label as soon
                    // as it is found. These fallback entries carry no chain id.
                    if (isValid) {
                        areaControlBean = areaControlBeanTmp;
                        startFolderPos = i;
                        PathNavigationBean pathNavigationBean = new PathNavigationBean();
                        pathNavigationBean.setFolderId("" + pathObject.getId());
                        pathNavigationBean.setName(
                                webResources.getText(webContext.getLocale(), areaControlBean.getTextKey()));
                        pathNavigation.add(pathNavigationBean);
                    }
                }
            }

            // Pieces below the last matching area are added by display name. As in getPath, a
            // normal-priority path ends the loop, while low-priority paths let later paths add
            // further entries to the same list.
            if (areaControlBean != null && (!areaControlBean.isLowPriority() || sessionController.isAdminEnabled())) {
                for (int i = startFolderPos + 1, len = pathPieces.size(); i < len; i++) {

                    GlobalObjectClientBean pathObject = (GlobalObjectClientBean) pathPieces.elementAt(i);
                    WebHelper webHelper = new WebHelper();
                    String folderName = webHelper.getObjectDisplayName(webContext, pathObject);

                    PathNavigationBean pathNavigationBean = new PathNavigationBean();
                    pathNavigationBean.setName(folderName);
                    pathNavigationBean.setFolderId("" + pathObject.getId());
                    pathNavigation.add(pathNavigationBean);
                }
                if (!areaControlBean.isLowPriority()) {
                    break;
                }
            }
        }
        return pathNavigation;
    }
}
