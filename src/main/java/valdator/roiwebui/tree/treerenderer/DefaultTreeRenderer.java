/*
 * Picks the node icon for plain tree nodes: root nodes get base.gif and every other node gets
 * folder.gif. RoiTreeRenderer.generateNodeImage prefixes the returned name with
 * /roiwebui/imageservlet/ when it draws the node image.
 */
package valdator.roiwebui.tree.treerenderer;

import valdator.roiwebui.tree.treenode.DefaultTreeNode;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeIcon;

/**
 * 
 * This is the default TreeRenderer of the roiWebUi Tree.
 * 
 */
public class DefaultTreeRenderer extends RoiTreeRenderer
{
    /**
     * Constructor
     * 
     * @param webContext
     */
    public DefaultTreeRenderer(WebContext webContext)
    {
        super(webContext);
    }

    /**
     * 
     * @see valdator.webcomponents.tree.treerenderer.BaseTreeRenderer#getIcon()
     */
    @Override
    public TreeIcon getIcon()
    {
        TreeIcon ti = new TreeIcon();
        // The cast requires the renderer's treeNode to be a DefaultTreeNode; otherwise the
        // ClassCastException goes to the caller.
        if (((DefaultTreeNode)this.treeNode).isRoot())
        {
            ti.setImageUrl("base.gif");
        }
        else
        {
            ti.setImageUrl("folder.gif");
        }
        return ti;
    }
}
