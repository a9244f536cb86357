/*
 * Chooses the icon for group tree nodes from the node's object type: the root gets base.gif,
 * directory group objects get group_small.gif and everything else gets folder.gif.
 * RoiTreeRenderer.generateNodeImage prefixes the returned name with /roiwebui/imageservlet/.
 */
package valdator.roiwebui.tree.treerenderer;

import valdator.roiwebui.tree.treenode.GroupTreeNode;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeIcon;

/**
 * 
 * This TreeRenderer renders group tree nodes.
 * 
 */
public class GroupTreeRenderer extends RoiTreeRenderer
{
    /**
     * Constructor
     * 
     * @param webContext
     */
    public GroupTreeRenderer(WebContext webContext)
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
        if (((GroupTreeNode)this.treeNode).isRoot())
        {
            ti.setImageUrl("base.gif");
        }
        else
        {
            try
            {
                // The comparison is exact and case-sensitive; a null object type throws here, and
                // the catch below turns it into the folder icon.
                if (((GroupTreeNode)this.treeNode).getTreeNodeObjectType().equals("DIRECTORYGROUPOBJECT"))
                {
                    ti.setImageUrl("group_small.gif");
                }
                else
                {
                    ti.setImageUrl("folder.gif");
                }
            }
            catch (Exception e)
            {
                ti.setImageUrl("folder.gif");
            }
        }
        return ti;
    }
}
