/*
 * Tree node for directory groups and folders: its children are the group's direct group members or
 * the folder's items, each built as a configured node and renderer pair, then sorted and cached.
 * The node's object is loaded by setId through the session controller, so the tree session bean
 * must be set before any id. Label, child list and counts are computed lazily and kept until init
 * clears them.
 */
package valdator.roiwebui.tree.treenode;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.pagecontrol.beans.AreaNameControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.roiwebui.tree.common.RoiTreeSessionBean;
import valdator.roiwebui.tree.treerenderer.GroupTreeRenderer;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeControlBean;
import valdator.webcomponents.tree.common.TreeSortComparator;
import valdator.webcomponents.tree.treenode.TreeNode;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

public class GroupTreeNode extends RoiTreeNode {

    private String label = null;

    /**
     * Holds either a directory group or a folder; any object that is not a directory group is
     * treated as a folder.
     */
    protected GlobalObjectClientBean group = null;

    private ArrayList cachedItems = null;

    /**
     * Counts for hasSubItems and hasSubFolders; -1 means not yet computed, and subGroupsCount also
     * marks cachedItems as loaded.
     */
    private int subItemsCount = -1;

    private int subGroupsCount = -1;

    /**
     * Constructor.
     */
    public GroupTreeNode(WebContext webContext) {
        super(webContext);
    }

    /*
     * (non-Javadoc)
     * 
     * @see valdator.webcomponents.tree.treenode.TreeNode#getSubItems()
     */
    @Override
    public ArrayList getSubItems() {

        ArrayList aRet = null;

        try {
            // The cache test uses the count, so a load that found no members stays cached as null
            // until init.
            if (subGroupsCount != -1) {
                aRet = cachedItems;
            }

            else {
                GlobalObjectClientBean[] gSub = null;

                if (group instanceof DirectoryGroupObjectClientBean) {
                    gSub = ((DirectoryGroupObjectClientBean) group).getDirectGroupMembers();
                }

                else {
                    gSub = ((FolderObjectClientBean) group).getItems();
                }

                if (gSub != null) {
                    int len = gSub.length;
                    aRet = new ArrayList();

                    for (int i = 0; i < len; i++) {
                        // A member with id 999 is left out of both the list and subGroupsCount.
                        if (!gSub[i].getId().equals(new Long(999L))) {
                            // The configured node class must be a GroupTreeNode subtype for this
                            // cast.
                            GroupTreeNode tn = (GroupTreeNode) getItem(gSub[i]);
                            aRet.add(tn);
                        }
                    }

                    subGroupsCount = aRet.size();
                }

                else {
                    subGroupsCount = 0;
                }

                if (aRet != null && aRet.size() > 0) {
                    TreeSortComparator comp = new TreeSortComparator();

                    Collections.sort(aRet, comp);
                }

                cachedItems = aRet;
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return aRet;
    }

    /*
     * (non-Javadoc)
     * 
     * @see valdator.webcomponents.tree.treenode.TreeNode#init()
     */
    @Override
    public void init() {
        // Clears every cached value so the next calls reload them from the object.
        label = null;
        cachedItems = null;
        subItemsCount = -1;
        subGroupsCount = -1;
        super.init();
    }

    /*
     * (non-Javadoc)
     * 
     * @see valdator.roiwebui.tree.treenode.RoiTreeNode#getObject()
     */
    @Override
    public GlobalObjectClientBean getObject() {
        return group;
    }

    /*
     * (non-Javadoc)
     * 
     * @see valdator.webcomponents.tree.treenode.TreeNode#getItem(valdator.roi.ejb.client.beans.GlobalObjectClientBean)
     */
    @Override
    public TreeNode getItem(GlobalObjectClientBean go) {
        try {
            // Node and renderer classes come from the control bean for the object's class name in
            // the "Group" area and are created by reflection through their WebContext constructor.
            TreeControlBean treeControl = treeController.getTreeControlBean(go.getClassName(), "Group", "DEFAULT", null);
            String treeNodeClass = treeControl.getTreeNode();
            String treeRendererClass = treeControl.getTreeRenderer();

            Class c = Class.forName(treeNodeClass);
            Constructor constr = c.getDeclaredConstructor(new Class[] { WebContext.class });
            GroupTreeNode tn = (GroupTreeNode) constr.newInstance(new Object[] { webContext });

            c = Class.forName(treeRendererClass);
            constr = c.getDeclaredConstructor(new Class[] { WebContext.class });
            GroupTreeRenderer tr = (GroupTreeRenderer) constr.newInstance(new Object[] { webContext });

            // The session bean must be set before setId, which resolves the object through it.
            tn.setTreeSessionBean(treeSessionBean);
            tn.setId("" + go.getId());

            // Node and renderer are linked both ways before the node is returned.
            tr.setTreeNode(tn);

            tn.setTreeRenderer(tr);
            tn.setTreeController(treeController);

            return tn;
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see valdator.webcomponents.tree.treenode.TreeNode#getItem(java.lang.String)
     */
    @Override
    public TreeNode getItem(String nodeId) {
        try {
            // The node's own id returns this node without a lookup; any other id is loaded and
            // built as a new node.
            if (nodeId.equals("" + group.getId())) {
                return this;
            }

            GlobalObjectClientBean go = ((RoiTreeSessionBean) treeSessionBean).getSessionController().getGlobalObjectById(new Long(nodeId));

            return getItem(go);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see valdator.webcomponents.tree.treenode.TreeNode#getLabel(java.lang.String, javax.servlet.http.HttpServletRequest)
     */
    @Override
    public String getLabel(String startFolderId, HttpServletRequest request) {

        try {
            // The root node always shows the fixed label, bypassing the cache.
            if (isRoot()) {
                return "Root Folder";
            }

            if (label == null) {
                // When this node is the start folder, the label is the localized text of the
                // "Group" area's text key in the web context's locale; a non-numeric start folder
                // id throws and gives null.
                if (startFolderId != null && request != null) {
                    long sFolderId = new Long(startFolderId).longValue();

                    if (sFolderId == group.getId().longValue()) {
                        label = "Group";

                        AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
                        AreaNameControlBean areaControlBean = configurator.getAreaNameControlBean(label);
                        WebResourcesProperties webResources = WebResourcesProperties.getInstance();
                        label = webResources.getText(webContext.getLocale(), areaControlBean.getTextKey());
                    }
                }

                // Otherwise, or if the localized text was null, the object's text key is used, and
                // the name when that is null or empty.
                if (label == null) {

                    label = group.getObjectTextKey();

                    if (label == null || label.length() == 0) {
                        label = group.getName();
                    }
                }
            }

            return label;
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see valdator.webcomponents.tree.treenode.TreeNode#getSortLabel()
     */
    @Override
    public String getSortLabel() throws Exception {

        // Folders first
        if (group instanceof FolderObjectClientBean) {
            // The prefixes sort folders before other objects by string order, e.g. "1_Docs" before
            // "2_Admins".
            return "1_" + group.getName();
        } else {
            return "2_" + group.getName();
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see valdator.webcomponents.tree.treenode.TreeNode#getId()
     */
    @Override
    public String getId() {

        try {
            // The id is taken from the object once and kept; with no object the call throws and
            // null is returned.
            if (id == null) {
                id = "" + group.getId();
            }

            return id;
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see valdator.webcomponents.tree.treenode.TreeNode#isRoot()
     */
    @Override
    public boolean isRoot() {

        try {
            // Only the exact id string "9999" counts as root; a null id ends in the catch and
            // gives false.
            return getId().equals("9999");
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see valdator.webcomponents.tree.treenode.TreeNode#hasSubItems()
     */
    @Override
    public boolean hasSubItems() {
        try {
            if (subItemsCount == -1) {
                // Groups count direct user members while folders count items; a failing call
                // leaves the count at 0, and the count is kept after the first call.
                if (group != null && group instanceof DirectoryGroupObjectClientBean) {
                    subItemsCount = 0;
                    try {
                        subItemsCount = ((DirectoryGroupObjectClientBean) group).getDirectUserMembers().length;
                    } catch (Exception e) {
                    }
                }

                else {
                    subItemsCount = 0;
                    try {
                        subItemsCount = ((FolderObjectClientBean) group).getItems().length;
                    } catch (Exception e) {
                    }
                }
            }

            return (subItemsCount != 0);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see valdator.webcomponents.tree.treenode.TreeNode#hasSubFolders()
     */
    @Override
    public boolean hasSubFolders() {
        // The count comes from loading the children; if that load failed, the count stays -1 and
        // this returns true.
        if (subGroupsCount == -1) {
            getSubItems();
        }

        return (subGroupsCount != 0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see valdator.webcomponents.tree.treenode.TreeNode#setId(java.lang.String)
     */
    @Override
    public void setId(String nodeId) {
        try {
            // id changes only after the lookup succeeds, so a failure keeps the previous object
            // and id.
            group = ((RoiTreeSessionBean) treeSessionBean).getSessionController().getGlobalObjectById(new Long(nodeId));
            id = nodeId;
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Returns the upper-case class name of the group object.
     */
    public String getTreeNodeObjectType() {
        try {
            return group.getClassName().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return null;
    }

}
