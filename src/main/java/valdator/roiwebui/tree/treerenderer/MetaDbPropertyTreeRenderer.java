/*
 * Chooses the icon for meta database property nodes from the node's object type: the root gets
 * base.gif, bundle objects get metadb_bundle_small.gif, group objects get metadb_group_small.gif
 * and any other type gets folder.gif. RoiTreeRenderer.generateNodeImage prefixes the name with
 * /roiwebui/imageservlet/.
 */
package valdator.roiwebui.tree.treerenderer;

import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roiwebui.tree.treenode.DefaultTreeNode;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeIcon;

/**
 * 
 * This TreeRenderer renders bundle and group tree folder nodes.
 * 
 */
public class MetaDbPropertyTreeRenderer extends RoiTreeRenderer
{
    /**
     * Constructor
     * 
     * @param webContext
     */
    public MetaDbPropertyTreeRenderer(WebContext webContext)
    {
        super(webContext);
    }

    /**
     * 
     * @see valdator.webcomponents.tree.treerenderer.BaseTreeRenderer#getIcon()
     * 
     */
    @Override
    public TreeIcon getIcon()
    {
        TreeIcon ti = new TreeIcon();
        if (((DefaultTreeNode)this.treeNode).isRoot())
        {
            ti.setImageUrl("base.gif");
        }
        else
        {
            try
            {
                // This holds the node's object type, not its label; a null type throws on equals
                // below and falls back to folder.gif.
                String nodeName = ((DefaultTreeNode)this.treeNode).getTreeNodeObjectType();
                // The bean class names are upper-cased before comparing, so the type must equal
                // them in upper case exactly; a mixed-case type falls through to folder.gif.
                if (nodeName.equals(MetaDbPropertyBundleObjectClientBean.CLASS_NAME.toUpperCase()))
                {
                    ti.setImageUrl("metadb_bundle_small.gif");
                }
                else if (nodeName.equals(MetaDbPropertyGroupObjectClientBean.CLASS_NAME.toUpperCase()))
                {
                    ti.setImageUrl("metadb_group_small.gif");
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
