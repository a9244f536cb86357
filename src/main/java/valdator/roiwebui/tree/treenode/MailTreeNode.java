package valdator.roiwebui.tree.treenode;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.webcomponents.common.WebContext;

/**
 * A node of the mail folder tree: a mail folder (inbox, outbox, sentbox, Drafts, or one of the
 * user's).
 */
public class MailTreeNode extends RoiTreeNode
{

	public MailTreeNode(WebContext webContext)
	{
		super(webContext);
	}

	/**
	 * The folder of the node.
	 */
	public GlobalObjectClientBean getNodeObject()
	{
		return getFolder();
	}

	/**
	 * The sub folders of a mail folder are nodes of the mail tree too.
	 */
	@Override
	protected String getItemAreaName(FolderObjectClientBean folder)
	{
		return "Mail";
	}
}
