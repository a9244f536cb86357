package valdator.webcomponents.tree.treerenderer;

import javax.servlet.http.HttpServletRequest;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeIcon;
import valdator.webcomponents.tree.common.TreeSessionBean;
import valdator.webcomponents.tree.common.TreeUrl;
import valdator.webcomponents.tree.treenode.TreeNode;

/**
 * Writes the HTML of a tree node (one line: indent, icon, label linking to its url). Subclasses
 * give icon and url, or write the line themselves.
 */
public class BaseTreeRenderer
{
  protected WebContext webContext;
  protected TreeNode treeNode;

  public BaseTreeRenderer(WebContext webContext)
  {
    this.webContext = webContext;
  }

  public TreeNode getTreeNode()
  {
    return treeNode;
  }

  public void setTreeNode(TreeNode treeNode)
  {
    this.treeNode = treeNode;
  }

  public TreeUrl getUrl() throws Exception
  {
    return null;
  }

  public TreeIcon getIcon()
  {
    return null;
  }

  public String getStyleSheet()
  {
    return "node";
  }

  /**
   * Writes the node's line.
   *
   * @param depth  levels below the tree's start
   * @param offset extra indent in pixels
   * @param isOpen whether the node's children are shown
   */
  public void renderTreeEntry(boolean isSelected, String parentId, int depth, int offset, String startFolderId,
      StringBuffer html, boolean isOpen, TreeSessionBean treeSessionBean, HttpServletRequest request)
  {
    String chainId = treeNode.getChainId();
    html.append("<nobr><img align=\"top\" src=\"/roiwebui/imageservlet/empty.gif\" height=1 width=\"")
        .append(depth * 18 + offset).append("\">");
    if (treeNode.hasSubFolders())
      html.append("<a href=\"JavaScript:openCloseTree(escape('").append(js(chainId)).append("'));\">")
          .append(isOpen ? "-" : "+").append("</a>");
    TreeIcon icon = getIcon();
    if (icon != null && icon.getImageUrl() != null)
      html.append("<img align=\"middle\" src=\"/roiwebui/imageservlet/").append(attr(icon.getImageUrl())).append("\">");
    String url = null;
    String target = null;
    try
    {
      TreeUrl tUrl = getUrl();
      if (tUrl != null)
      {
        url = tUrl.getUrl();
        target = tUrl.getTarget();
      }
    }
    catch (Exception e)
    {
      // no link
    }
    String label = treeNode.getLabel(startFolderId, request);
    html.append("<a name=\"").append(attr(chainId)).append("\" class=\"").append(getStyleSheet())
        .append(isSelected ? "_selected" : "").append("\"");
    if (url != null)
      html.append(" href=\"").append(attr(url)).append("\"").append(target != null && target.length() > 0 ? " target=\"" + attr(target) + "\"" : "");
    html.append(">").append(attr(label == null ? "" : label)).append("</a></nobr><br>\n");
  }

  private static String attr(String s)
  {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static String js(String s)
  {
    return s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'");
  }
}
