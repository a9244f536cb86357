package valdator.webcomponents.tree.treenode;

import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import valdator.webcomponents.tree.common.TreeController;
import valdator.webcomponents.tree.common.TreeSessionBean;
import valdator.webcomponents.tree.treerenderer.BaseTreeRenderer;

/**
 * A node of a tree: an object (by id) with its label and children; its chain id names its path
 * from the tree's start.
 */
public interface TreeNode
{
  /** forgets what was loaded (label, children) */
  public void init();

  public String getId();

  public void setId(String nodeId);

  /** the chain id of the path from the tree's start to this node */
  public String getChainId();

  /** the ids of the path from the tree's start to this node */
  @SuppressWarnings("rawtypes")
  public void setChainIds(Vector chainIds);

  @SuppressWarnings("rawtypes")
  public Vector getChainIds();

  public String getLabel(String startFolderId, HttpServletRequest request);

  public String getSortLabel() throws Exception;

  public boolean isRoot();

  public boolean hasSubItems();

  public boolean hasSubFolders();

  /** the child nodes (null if none) */
  @SuppressWarnings("rawtypes")
  public ArrayList getSubItems();

  public TreeNode getItem(String nodeId);

  public String getTreeNodeObjectType();

  public BaseTreeRenderer getTreeRenderer();

  public void setTreeRenderer(BaseTreeRenderer treeRenderer);

  public void setTreeController(TreeController treeController);

  public void setTreeSessionBean(TreeSessionBean treeSessionBean);
}
