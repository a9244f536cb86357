package valdator.webcomponents.tree.common;

/**
 * Which node and renderer classes show an object in a tree: chosen by object name, area, tree and
 * display identifier ("*" or null matching any).
 */
public class TreeControlBean
{
  private String objectName;
  private String areaName;
  private String treeIdent;
  private String displayIdentifier;
  private String treeNode;
  private String treeRenderer;
  private long order;

  public String getObjectName()
  {
    return objectName;
  }

  public void setObjectName(String objectName)
  {
    this.objectName = objectName;
  }

  public String getAreaName()
  {
    return areaName;
  }

  public void setAreaName(String areaName)
  {
    this.areaName = areaName;
  }

  public String getTreeIdent()
  {
    return treeIdent;
  }

  public void setTreeIdent(String treeIdent)
  {
    this.treeIdent = treeIdent;
  }

  public String getDisplayIdentifier()
  {
    return displayIdentifier;
  }

  public void setDisplayIdentifier(String displayIdentifier)
  {
    this.displayIdentifier = displayIdentifier;
  }

  /** class name of the node (a TreeNode with a constructor taking the WebContext) */
  public String getTreeNode()
  {
    return treeNode;
  }

  public void setTreeNode(String treeNode)
  {
    this.treeNode = treeNode;
  }

  /** class name of the renderer (a BaseTreeRenderer with a constructor taking the WebContext) */
  public String getTreeRenderer()
  {
    return treeRenderer;
  }

  public void setTreeRenderer(String treeRenderer)
  {
    this.treeRenderer = treeRenderer;
  }

  /** position of the configured line, so that the first of equals can be told */
  public long getOrder()
  {
    return order;
  }

  public void setOrder(long order)
  {
    this.order = order;
  }
}
