package valdator.webcomponents.tree.treenode;

import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import valdator.webcomponents.common.PathHolder;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeController;
import valdator.webcomponents.tree.common.TreeSessionBean;
import valdator.webcomponents.tree.treerenderer.BaseTreeRenderer;

/**
 * Base of the tree nodes: id, path, renderer, controller and session bean; a node without
 * children. Subclasses load label and children of their object.
 */
public class BaseTreeNode implements TreeNode
{
  protected WebContext webContext;
  protected TreeSessionBean treeSessionBean;
  protected TreeController treeController;
  protected BaseTreeRenderer treeRenderer;
  protected String id;
  @SuppressWarnings("rawtypes")
  protected Vector chainIds;

  public BaseTreeNode(WebContext webContext)
  {
    this.webContext = webContext;
  }

  public void init()
  {
  }

  public String getId()
  {
    return id;
  }

  public void setId(String nodeId)
  {
    this.id = nodeId;
  }

  @SuppressWarnings("rawtypes")
  public void setChainIds(Vector chainIds)
  {
    this.chainIds = chainIds;
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  public Vector getChainIds()
  {
    if (chainIds == null)
    {
      Vector v = new Vector();
      v.add(getId());
      return v;
    }
    return chainIds;
  }

  /**
   * The chain id of the node's path, registered in the session's {@link PathHolder}.
   */
  public String getChainId()
  {
    return PathHolder.getInstance(webContext.getHttpSession()).getPathChainId(getChainIds());
  }

  public String getLabel(String startFolderId, HttpServletRequest request)
  {
    return getId();
  }

  public String getSortLabel() throws Exception
  {
    return getLabel(null, null);
  }

  public boolean isRoot()
  {
    return false;
  }

  public boolean hasSubItems()
  {
    return false;
  }

  public boolean hasSubFolders()
  {
    return false;
  }

  @SuppressWarnings("rawtypes")
  public ArrayList getSubItems()
  {
    return null;
  }

  public TreeNode getItem(String nodeId)
  {
    return null;
  }

  public String getTreeNodeObjectType()
  {
    return getClass().getSimpleName();
  }

  public BaseTreeRenderer getTreeRenderer()
  {
    return treeRenderer;
  }

  public void setTreeRenderer(BaseTreeRenderer treeRenderer)
  {
    this.treeRenderer = treeRenderer;
  }

  public TreeController getTreeController()
  {
    return treeController;
  }

  public void setTreeController(TreeController treeController)
  {
    this.treeController = treeController;
  }

  public TreeSessionBean getTreeSessionBean()
  {
    return treeSessionBean;
  }

  public void setTreeSessionBean(TreeSessionBean treeSessionBean)
  {
    this.treeSessionBean = treeSessionBean;
  }
}
