/*
 * Handles a Struts request that renders the object tree. After a session check it works out the
 * start folder, the selected node and which ancestor nodes are open, then has TreeFactory build
 * the tree HTML and forwards to "displayTree". Node positions travel as chain ids made by
 * PathHolder, and object ids are read back from them before each lookup. The DefaultTreeActionForm
 * supplies the request values and carries the results, including the generated HTML, to the view.
 */
package valdator.roiwebui.tree.actions;

import valdator.roi.ejb.client.beans.CustomAclObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.tree.actionforms.DefaultTreeActionForm;
import valdator.roiwebui.tree.common.RoiTreeSessionBean;
import valdator.roiwebui.tree.common.TreeHelper;
import valdator.webcomponents.common.PathHolder;
import valdator.webcomponents.tree.factory.TreeFactory;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DefaultTreeLoadAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServletException {
        try {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            ActionForward actionForward = null;
            // A non-null forward from the session check is returned unchanged and no tree is
            // built; only null continues.
            actionForward = login.checkSessionTimeOut(mapping);

            if (actionForward == null) {
                DefaultTreeActionForm taf = (DefaultTreeActionForm) form;

                if (taf.getDisplayIdentifier() != null) {
                    taf.setDisplayIdentifierString("&displayIdentifier=" + taf.getDisplayIdentifier());
                } else {
                    taf.setDisplayIdentifierString("");
                }

                Hashtable openNodeHash = new Hashtable();

                // Without an open node id the root folder's id is used here, while tmpOpenNodeId
                // below defaults to "0" instead.
                String openNodeId = (taf.getOpenNodeId() == null ? "" + login.getSessionController().getRootFolder().getId() : taf.getOpenNodeId());

                String startFolderId = taf.getStartFolderId();

                if (startFolderId == null) {
                    startFolderId = login.getSessionController().getRootFolder().getId().toString();
                }

                PathHolder pathHolder = PathHolder.getInstance(request);

                // The start folder id is wrapped as a one-element chain so it takes the same chain
                // id form as the selected node; its object id is read back later for TreeFactory.
                Vector chainIds = new Vector();
                chainIds.addElement(startFolderId);
                startFolderId = pathHolder.getPathChainId(chainIds);

                String id = taf.getChainId();
                String tmpOpenNodeId = (taf.getOpenNodeId() == null ? "0" : taf.getOpenNodeId());

                if (id == null) {
                    id = startFolderId;
                }

                String objectId = "" + pathHolder.getObjectIdFromChainId(id);

                GlobalObjectClientBean actualObject = null;

                // A failing lookup is ignored and leaves actualObject null, which triggers the
                // fallback below.
                try {
                    actualObject = login.getSessionController().getGlobalObjectById(new Long(objectId));
                } catch (Exception e) {
                }

                // Fall back to the start folder if the requested object cannot be loaded
                if (actualObject == null) {
                    id = startFolderId;
                    objectId = "" + pathHolder.getObjectIdFromChainId(id);
                    // This second lookup is not guarded, so its failure reaches the outer catch
                    // and the method returns null.
                    actualObject = login.getSessionController().getGlobalObjectById(new Long(objectId));
                    taf.setId(id);
                }

                boolean repositionate = false;

                TreeHelper treeHelper = new TreeHelper(request);

                String areaName = null;

                // The object's type picks the area name: a folder's own area, "Group" for
                // directory groups, "RoleAdmin" for custom ACL objects, and null for any other
                // type; each of the three also opens its ancestors in openNodeHash.
                if (actualObject instanceof FolderObjectClientBean) {
                    FolderObjectClientBean actualFolder = (FolderObjectClientBean) actualObject;

                    areaName = actualFolder.getAreaName();

                    repositionate = treeHelper.openParentFolders(id, actualFolder, openNodeHash, new Long(tmpOpenNodeId));
                } else if (actualObject instanceof DirectoryGroupObjectClientBean) {
                    areaName = "Group";

                    DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) actualObject;

                    boolean repos = treeHelper.openParentFolders(id, actualObject, openNodeHash, new Long(tmpOpenNodeId));
                    repositionate = repos;

                } else if (actualObject instanceof CustomAclObjectClientBean) {
                    repositionate = treeHelper.openParentFolders(id, actualObject, openNodeHash, new Long(tmpOpenNodeId));

                    areaName = "RoleAdmin";
                }

                // repositionate is true when the ancestor walk reached the node named by
                // tmpOpenNodeId; the selection then moves to that node, its entry leaves
                // openNodeHash and the list is flagged for reload. With the default "0" this
                // happens only for an ancestor whose id is 0.
                if (repositionate) {
                    id = tmpOpenNodeId;
                    objectId = "" + pathHolder.getObjectIdFromChainId(id);
                    openNodeHash.remove(id);
                    taf.setReloadList(true);
                }

                // The final id is stored as both id and chain id, with its object id alongside.
                taf.setId(id);
                taf.setChainId(id);
                taf.setRealObjectId(objectId);

                RoiTreeSessionBean roiTreeSession = new RoiTreeSessionBean();
                roiTreeSession.setSessionController(login.getSessionController());

                String displayIdentifier = null;

                Long startFolderObjectId = pathHolder.getObjectIdFromChainId(startFolderId);

                TreeFactory tf = new TreeFactory("" + startFolderObjectId, "DEFAULT", areaName, "DEFAULT", displayIdentifier, id, openNodeId, request,
                        response, openNodeHash, roiTreeSession);

                tf.generateTree();

                taf.setHtml(tf.getHtml().toString());

                actionForward = mapping.findForward("displayTree");
            }

            return actionForward;
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return null;
    }

}
