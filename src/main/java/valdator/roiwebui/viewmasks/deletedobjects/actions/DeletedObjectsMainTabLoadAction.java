/*
 * Builds the rows for a folder's deleted-objects tab and stores them on the form as
 * "deletedObjects". The folder's delete relations are fetched, for all users when the login user
 * is admin and otherwise only for that user. A first pass maps each distinct delete id to the full
 * name of the session's login user. A second pass turns each deleted root object into its own list
 * by walking it and its children with buildList, which reads that map and the fields set by
 * loadTabValues.
 */
package valdator.roiwebui.viewmasks.deletedobjects.actions;

import valdator.roi.common.beans.FolderDeleteRelationObjectInfoBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.roiwebui.viewmasks.deletedobjects.beans.DeletedObjectInfoBean;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeletedObjectsMainTabLoadAction implements ViewMaskLoadActionInterface {
    private SessionController sessionController = null;
    private WebResourcesProperties wrp = null;

    /**
     * Maps each delete id (Long) to the full name of the user whose session did the delete;
     * rebuilt on each load and read by buildList.
     */
    private Hashtable deleteUsers = null;

    /**
     * Does nothing when the form has no folder id, and then sets no "deletedObjects" attribute.
     */
    public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm,
                                       HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
            throws Exception {
        ActionForward actionForward = null;

        if ((actionForm.getFolderId() != null)) {
            // Stored in fields because buildList needs the controller and icon properties but does
            // not take them as parameters.
            this.sessionController = sessionController;
            wrp = WebResourcesProperties.getInstance();

            DirectoryUserObjectClientBean user = sessionController.getLoginUser();
            FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(
                    actionForm.getFolderId()));

            FolderDeleteRelationObjectInfoBean[] infoBeanArray = null;
            // if the user is admin, use all deleted objects,
            // else use only all deleted objects for this user.
            if (user.getAdminenabled()) {
                infoBeanArray = folder.getFolderDeleteRelationObjectInfoBean();
            } else {
                infoBeanArray = folder.getFolderDeleteRelationObjectInfoBean(user);
            }

            // Set on the form even when no delete relations exist, so the page then gets an empty
            // list.
            ArrayList deletedObjects = new ArrayList();
            if (infoBeanArray != null) {
                deleteUsers = new Hashtable();
                int len = infoBeanArray.length;
                for (int i = 0; i < len; i++) {
                    // Several relations can share one delete id, so each id is looked up only
                    // once; for example three objects deleted under id 7 cause a single session
                    // query.
                    Long deleteId = new Long(infoBeanArray[i].getDeleteId());
                    if (!deleteUsers.containsKey(deleteId)) {
                        // Finds the session-info object whose SISESSIONID equals the delete id,
                        // and takes the full name from the first result's login user.
                        SuperObjectClientBean[] sessionInfoItems = sessionController.getSuperObjectByAttributes(
                                sessionController, sessionController.getClassObject(SessionInfoObjectClientBean.CLASS_NAME),
                                new String[]{"SISESSIONID"}, new Object[]{deleteId}, new int[]{0}, new boolean[]{true},
                                new int[]{1}, null, null);
                        // With no session found, the id gets no entry and buildList sets a null
                        // user name for its rows.
                        if (sessionInfoItems != null) {
                            String deleteUserName = ((SessionInfoObjectClientBean) (Object) sessionInfoItems[0])
                                    .getSiLoginUser().getInfoUserProfile().getFullName();
                            deleteUsers.put(deleteId, deleteUserName);
                        }
                    }
                }
                // Runs only after the name map is complete, because every row built below reads
                // its user name from it.
                for (int i = 0; i < len; i++) {
                    ArrayList tree = new ArrayList();
                    // Each root gets a separate list, and only the root is built with first set to
                    // true; its deleted children and their descendants all get false.
                    buildList(tree, infoBeanArray[i].getGlobalObject(), new Long(infoBeanArray[i].getDeleteId()), "", true);
                    deletedObjects.add(tree);
                }
            }
            actionForm.setAttribute("deletedObjects", deletedObjects);
        }
        // Returns null in every case; the result reaches the page only through the form attribute.
        return null;
    }

    /**
     * Depth-first, pre-order: a node is added before its children. Each level adds three &nbsp; to
     * the spacer, so an object two levels below the root gets six. Only children deleted under the
     * same delete id are followed.
     */
    private void buildList(ArrayList tree, GlobalObjectClientBean gocb, Long delId, String spacer, boolean first)
            throws Exception {
        DeletedObjectInfoBean delObjectInfoBean = new DeletedObjectInfoBean();
        delObjectInfoBean.setName(gocb.getDisplayName());
        delObjectInfoBean.setObjectId(gocb.getId().toString());
        delObjectInfoBean.setIcon(wrp.getSmallIcon(gocb));
        // Every row of one tree shares the delete id, so all show the same user name.
        delObjectInfoBean.setDeleteUserName((String) deleteUsers.get(delId));
        // The last modification date is shown as the delete date.
        delObjectInfoBean.setDeleteDate(gocb.getLastModifyDate());
        delObjectInfoBean.setSpacer(spacer);
        delObjectInfoBean.setFirst(first);

        tree.add(delObjectInfoBean);

        // Only folders are descended into; any other object ends its branch.
        if (sessionController.isFolder(gocb)) {
            FolderObjectClientBean f = (FolderObjectClientBean) gocb;
            GlobalObjectClientBean[] deletedItems = f.getDeletedItems(delId);
            if (deletedItems != null) {
                int len = deletedItems.length;
                for (int i = 0; i < len; i++) {
                    buildList(tree, deletedItems[i], delId, spacer + "&nbsp;&nbsp;&nbsp;", false);
                }
            }
        }
    }

}
