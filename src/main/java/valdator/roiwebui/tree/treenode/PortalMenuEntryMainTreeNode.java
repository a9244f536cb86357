/*
 * Orders portal menu entries by their numeric sort order, then name, through a fixed-width sort
 * label.
 */
package valdator.roiwebui.tree.treenode;

import valdator.roiwebui.ejb.client.beans.PortalMenuEntryMainClientBean;
import valdator.webcomponents.common.WebContext;

public class PortalMenuEntryMainTreeNode extends DefaultTreeNode {
    /**
     * Constructor
     */
    public PortalMenuEntryMainTreeNode(WebContext webContext) {
        super(webContext);
    }

    /*
     * (non-Javadoc)
     * 
     * @see valdator.webcomponents.tree.treenode.TreeNode#getSortLabel()
     */
    @Override
    public String getSortLabel() throws Exception {
        PortalMenuEntryMainClientBean f = (PortalMenuEntryMainClientBean) folder;

        String sortOrder = "" + f.getSortorder();

        // Left-pad the sort order with zeros to 10 digits
        int addZeros = 10 - sortOrder.length();

        for (int i = 0; i < addZeros; i++) {
            sortOrder = "0" + sortOrder;
        }

        // Sort order 42 gives "ZZZZZ0000000042_" plus the name, so string comparison follows
        // numeric order for values up to ten digits; longer values get no padding.
        return "ZZZZZ" + sortOrder + "_" + f.getName();
    }

}
