package valdator.desk4web.forum.tree.treerenderer;

import valdator.desk4web.forum.tree.treenode.D4wForumTreeNode;
import valdator.roiwebui.tree.treerenderer.RoiTreeRenderer;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeIcon;

/**
 * Renders the nodes of the answer tree of a forum entry.
 */
public class D4wForumTreeRenderer extends RoiTreeRenderer
{
    public D4wForumTreeRenderer(WebContext webContext)
    {
        super(webContext);
    }

    @Override
    public TreeIcon getIcon()
    {
        TreeIcon ti = new TreeIcon();
        if (((D4wForumTreeNode) this.treeNode).isRoot())
        {
            ti.setImageUrl("base.gif");
        }
        else
        {
            ti.setImageUrl("forum_small.gif");
        }
        return ti;
    }
}
