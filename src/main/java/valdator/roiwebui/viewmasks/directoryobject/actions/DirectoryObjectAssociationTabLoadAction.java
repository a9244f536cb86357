/*
 * Collects, for the first selected directory object, the custom ACLs that name it as grantee and
 * the groups it belongs to, and stores them as rows under "allAssociatedGroups". loadTabValues
 * sets up shared helpers in fields and starts getAllGroupsAndAcls, which appends rows to one list
 * field while it recurses. Each object's ACL rows come first, then each group is added and
 * followed at once by that group's own ACLs and groups, one level deeper in spacing. A shared
 * table of expanded ids stops repeated expansion, and a group seen again adds a dots placeholder
 * row instead.
 */
package valdator.roiwebui.viewmasks.directoryobject.actions;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.CustomAclObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBean;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.roiwebui.viewmasks.directoryobject.beans.AssociationInfoBean;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DirectoryObjectAssociationTabLoadAction implements ViewMaskLoadActionInterface {
    private SessionController sessionController = null;
    private HttpServletRequest request = null;
    private WebResourcesProperties wrp = null;
    private PathHelper pathHelper = null;
    private WebHelper webHelper = null;
    private WebContext webContext = null;

    /**
     * Rows in display order; replaced on each load and filled only by getAllGroupsAndAcls.
     */
    private ArrayList allAssociatedGroupsList = null;

    /**
     * Does nothing when the form has no object ids, and then sets no attribute.
     */
    public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm,
                                       HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

        ActionForward actionForward = null;

        if ((actionForm.getObjectIds() != null)) {
            // Stored in fields because the recursive method reads them instead of taking them as
            // parameters.
            this.sessionController = sessionController;
            wrp = WebResourcesProperties.getInstance();
            pathHelper = new PathHelper();
            this.request = request;
            webHelper = new WebHelper();
            webContext = WebContext.getInstance(request);

            // get selected object from actionForm
            StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
            // Only the first comma-separated id is used; further ids are ignored.
            String objectId = st.nextElement().toString();
            GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(objectId));

            allAssociatedGroupsList = new ArrayList();

            // get all groups and ACLs the object is in
            getAllGroupsAndAcls((DirectoryObjectClientBean) globalObject, "", new Hashtable());

            actionForm.setAttribute("allAssociatedGroups", allAssociatedGroupsList);

        }
        return null;
    }

    /**
     * h holds the ids of objects already expanded. It is shared across the whole recursion, so a
     * group reached twice, or a membership cycle, is expanded only once. The spacer grows by four
     * &nbsp; per nesting level.
     */
    private void getAllGroupsAndAcls(DirectoryObjectClientBean bean, String spacer, Hashtable h) throws Exception {

        // -------------------------------
        // -----------CustomACLs----------
        // -------------------------------

        SuperObjectClientBean[] allAces = sessionController.getSuperObjectByAttribute(
                sessionController, AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE,
                bean, false, sessionController.getClassObject(AccessControlEntryObjectClientBean.CLASS_NAME));
        // Each entry that grants or revokes rights to this object is checked; only entries whose
        // ACL is a custom ACL give a row.
        if (allAces != null) {
            int lenA = allAces.length;
            for (int i = 0; i < lenA; i++) {
                if ((Object) allAces[i] instanceof AccessControlEntryObjectClientBean) {
                    AccessControlEntryObjectClientBean ace = (AccessControlEntryObjectClientBean) (Object) allAces[i];

                    AccessControlListObjectClientBean acl = ace.getAcl();
                    if (acl != null && (Object) acl instanceof CustomAclObjectClientBean) {
                        // Along the shown call paths the bean is never yet in h here, because it
                        // is recorded only after this loop.
                        if (!h.containsKey(bean.getId())) {
                            // Builds the permission text; for example a granted entry with bundles
                            // AG_PB_READ then AG_PB_WRITE gives "Grant Access: R, W".
                            String pbs = ((ace.getGranted()) ? "Grant" : "Revoke");
                            pbs += " Access: ";
                            PermissionBundleObjectClientBean[] pb = ace.getPermissionBundleObjects();
                            if (pb != null) {
                                String column = "";
                                int lenP = pb.length;
                                for (int p = 0; p < lenP; p++) {
                                    if (pb[p].getName().equals("AG_PB_ALL")) {
                                        pbs += column + "A";
                                    } else if (pb[p].getName().equals("AG_PB_WRITE")) {
                                        pbs += column + "W";
                                    } else if (pb[p].getName().equals("AG_PB_PROTECTED")) {
                                        pbs += column + "P";
                                    } else if (pb[p].getName().equals("AG_PB_CHECK_OUT")) {
                                        pbs += column + "C";
                                    } else if (pb[p].getName().equals("AG_PB_READ")) {
                                        pbs += column + "R";
                                    }
                                    // The separator is set after the first bundle even when its
                                    // name matches none of the five, and such a name adds no
                                    // letter.
                                    column = ", ";
                                }
                            }

                            System.out.println("aclId: " + acl.getId());
                            System.out.println("aclClassName: " + acl.getClass().getName());

                            PathInfoBean pathInfoBean = pathHelper.getPath(acl, request);

                            if (pathInfoBean == null) {
                                System.out.println("pathInfoBean ist null");
                                // An ACL without a path adds no row; the loop moves on to the next
                                // entry.
                                continue;
                            }

                            String icon = wrp.getSmallIcon(acl);
                            String oId = acl.getId().toString();
                            String name = webHelper.getObjectDisplayName(webContext, acl);
                            String path = pathInfoBean.getPath();
                            // Cuts the path at the last occurrence of the display name so only the
                            // parent part remains; for example "/Root/Sub/MyAcl" with name "MyAcl"
                            // becomes "/Root/Sub/".
                            path = path.substring(0, path.lastIndexOf(name));

                            AssociationInfoBean associationInfoBean = new AssociationInfoBean();
                            associationInfoBean.setIcon(icon);
                            associationInfoBean.setObjectId(oId);
                            associationInfoBean.setChainId(pathInfoBean.getChainId());
                            associationInfoBean.setFolderId(pathInfoBean.getFolderId());
                            associationInfoBean.setStartFolderId(pathInfoBean.getStartFolderId());
                            associationInfoBean.setPath(path);
                            associationInfoBean.setName(name);
                            associationInfoBean.setTrenner(spacer);
                            // Only ACL rows get permission text; group rows leave it unset.
                            associationInfoBean.setPermissions(pbs);

                            allAssociatedGroupsList.add(associationInfoBean);
                        }
                    }
                }
            }
        }
        // Marks the bean as expanded before visiting its groups, so a membership cycle leading
        // back to it yields a placeholder rather than endless recursion.
        if (!h.containsKey(bean.getId())) {
            h.put(bean.getId(), "");
        }

        // -------------------------------
        // ------group-membership----------
        // -------------------------------

        GlobalObjectClientBean[] allGroups = bean.getLeftwardRelationObjects(GroupMemberRelationObjectClientBean.CLASS_NAME);
        if (allGroups != null) {
            int len = allGroups.length;
            for (int i = 0; i < len; i++) {
                if (allGroups[i] instanceof DirectoryGroupObjectClientBean) {
                    DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) allGroups[i];

                    PathInfoBean pathInfoBean = pathHelper.getPath(group, request);

                    String icon = wrp.getSmallIcon(group);
                    String oId = group.getId().toString();
                    String name = webHelper.getObjectDisplayName(webContext, group);
                    String path = pathInfoBean.getPath();
                    path = path.substring(0, path.lastIndexOf(name));

                    AssociationInfoBean associationInfoBean = new AssociationInfoBean();
                    associationInfoBean.setIcon(icon);
                    associationInfoBean.setObjectId(oId);
                    associationInfoBean.setChainId(pathInfoBean.getChainId());
                    associationInfoBean.setFolderId(pathInfoBean.getFolderId());
                    associationInfoBean.setStartFolderId(pathInfoBean.getStartFolderId());
                    associationInfoBean.setPath(path);
                    associationInfoBean.setName(name);
                    associationInfoBean.setTrenner(spacer);
                    // The group row is added before its own ACLs and groups, so each group appears
                    // directly above its nested entries.
                    allAssociatedGroupsList.add(associationInfoBean);

                    if (!h.containsKey(group.getId())) {
                        // Goes one level deeper with four more &nbsp; and the same table, so the
                        // group's rows follow it and are indented further.
                        getAllGroupsAndAcls(group, spacer + "&nbsp;&nbsp;&nbsp;&nbsp;", h);
                    } else {
                        // group already visited: add a placeholder entry instead of descending again
                        AssociationInfoBean associationInfoBean2 = new AssociationInfoBean();
                        // The placeholder has only an icon and spacer, with no name, id or path.
                        associationInfoBean2.setIcon("icons/small/dots_small.gif");
                        associationInfoBean2.setTrenner(spacer + "&nbsp;&nbsp;&nbsp;&nbsp;");
                        allAssociatedGroupsList.add(associationInfoBean2);
                    }
                }
            }
        }
    }
}
