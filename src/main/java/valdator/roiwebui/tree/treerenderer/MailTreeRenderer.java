/*
 * Chooses the icon for mail folder nodes by the name of the folder object behind the node: the
 * root gets base.gif, the four known mailbox names get their own small mail icons and any other
 * folder gets folder.gif. The name is later prefixed with /roiwebui/imageservlet/ by
 * RoiTreeRenderer.generateNodeImage.
 */
package valdator.roiwebui.tree.treerenderer;

import valdator.roiwebui.tree.treenode.MailTreeNode;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeIcon;

/**
 * 
 * This TreeRenderer renders mail tree folder nodes.
 * 
 */
public class MailTreeRenderer extends RoiTreeRenderer
{
    /**
     * Constructor
     * 
     * @param webContext
     */
    public MailTreeRenderer(WebContext webContext)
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
        if (((MailTreeNode)this.treeNode).isRoot())
        {
            ti.setImageUrl("base.gif");
        }
        else
        {
            try
            {
                // A missing node object or a null name raises an exception that the catch maps to
                // folder.gif.
                String treeNodeName = ((MailTreeNode)this.treeNode).getNodeObject().getName();
                // Names are matched exactly and case-sensitively, so inbox, outbox and sentbox
                // must be lower case while Drafts starts with a capital; a folder named Inbox
                // would get folder.gif.
                if (treeNodeName.equals("inbox"))
                {
                    ti.setImageUrl("mail_inbox_small.gif");
                }
                else if (treeNodeName.equals("outbox"))
                {
                    ti.setImageUrl("mail_outbox_small.gif");
                }
                else if (treeNodeName.equals("sentbox"))
                {
                    ti.setImageUrl("mail_sentbox_small.gif");
                }
                else if (treeNodeName.equals("Drafts"))
                {
                    ti.setImageUrl("mail_drafts_small.gif");                    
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
