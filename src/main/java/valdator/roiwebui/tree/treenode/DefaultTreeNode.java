/*
 * Tree node over the inherited folder object: getFolder returns it and getTreeNodeObjectType gives
 * its class name in upper case.
 */
package valdator.roiwebui.tree.treenode;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.webcomponents.common.WebContext;

public class DefaultTreeNode extends RoiTreeNode {
    /**
     * Constructor
     */
    public DefaultTreeNode(WebContext webContext) {
        super(webContext);
    }

    /**
     * Returns the upper-case class name of the node's object.
     */
    public String getTreeNodeObjectType() {
        try {
            // A missing object or failing call is printed and yields null instead of a type.
            return folder.getClassName().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see valdator.roiwebui.tree.treenode.RoiTreeNode#getFolder()
     */
    @Override
    public GlobalObjectClientBean getFolder() {
        return folder;
    }

}
