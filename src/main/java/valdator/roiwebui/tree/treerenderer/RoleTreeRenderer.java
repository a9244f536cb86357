/*
 * Chooses the icon for ACL role tree nodes: the root gets base.gif, nodes whose object type is
 * CUSTOMACLOBJECT get acl_small.gif and all others get folder.gif, the name being prefixed with
 * /roiwebui/imageservlet/ by RoiTreeRenderer.generateNodeImage.
 */
package valdator.roiwebui.tree.treerenderer;

import valdator.roiwebui.tree.treenode.RoleTreeNode;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeIcon;

/**
 * 
 * This TreeRenderer renders acl role tree folder nodes.
 * 
 */
public class RoleTreeRenderer extends RoiTreeRenderer
{
    /**
     * Constructor
     * 
     * @param webContext
     */
	public RoleTreeRenderer(WebContext webContext)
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
        if (((RoleTreeNode)this.treeNode).isRoot())
        {
            ti.setImageUrl("base.gif");
        }
        else
        {
            try
            {
                // Any exception while reading or comparing the type, such as a null type, is
                // caught below and yields folder.gif.
                if (((RoleTreeNode)this.treeNode).getTreeNodeObjectType().equals("CUSTOMACLOBJECT"))
                {
                    ti.setImageUrl("acl_small.gif");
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
