package valdator.webcomponents.tree.factory;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeControlBean;
import valdator.webcomponents.tree.common.TreeController;
import valdator.webcomponents.tree.common.TreeHolder;
import valdator.webcomponents.tree.common.TreeSessionBean;
import valdator.webcomponents.tree.treenode.BaseTreeNode;
import valdator.webcomponents.tree.treenode.TreeNode;
import valdator.webcomponents.tree.treerenderer.BaseTreeRenderer;

/**
 * Writes the HTML of a tree from its start object down: each node's line (see
 * {@link BaseTreeRenderer}), the children of the start node, of the nodes whose chain id is in
 * openNodeHash below it, of the other nodes drawn open before and of the open node (openNodeId, unless
 * the load action closed it or it was drawn open before: its "-" was pressed) and its ancestors. The
 * start node's classes come from the tree configuration (see {@link TreeController}); nodes, and which
 * of them are drawn open, are kept in the session's {@link TreeHolder}.
 */
public class TreeFactory
{
  private final String startFolderId;
  private final String objectName;
  private final String areaName;
  private final String treeIdent;
  private final String displayIdentifier;
  private final String selectedChainId;
  private final String openNodeId;
  private final HttpServletRequest request;
  @SuppressWarnings("rawtypes")
  private final Hashtable openNodeHash;
  private final TreeSessionBean treeSessionBean;
  private final StringBuffer html = new StringBuffer();

  @SuppressWarnings("rawtypes")
  public TreeFactory(String startFolderId, String objectName, String areaName, String treeIdent, String displayIdentifier,
      String selectedChainId, String openNodeId, HttpServletRequest request, HttpServletResponse response,
      Hashtable openNodeHash, TreeSessionBean treeSessionBean)
  {
    this.startFolderId = startFolderId;
    this.objectName = objectName;
    this.areaName = areaName;
    this.treeIdent = treeIdent;
    this.displayIdentifier = displayIdentifier;
    this.selectedChainId = selectedChainId;
    this.openNodeId = openNodeId;
    this.request = request;
    this.openNodeHash = openNodeHash != null ? openNodeHash : new Hashtable();
    this.treeSessionBean = treeSessionBean;
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  public void generateTree() throws Exception
  {
    WebContext webContext = WebContext.getInstance(request);
    TreeHolder holder = TreeHolder.getInstance(webContext.getHttpSession());
    TreeController controller = new TreeController(request);

    Vector rootPath = new Vector();
    rootPath.add(startFolderId);
    TreeNode root = null;
    TreeNode cached = holder.getNode(chainKey(rootPath));
    if (cached != null)
      root = cached;
    else
    {
      TreeControlBean control = controller.getTreeControlBean(objectName, areaName, treeIdent, displayIdentifier);
      if (control == null)
        throw new Exception("No tree configuration for " + objectName + "/" + areaName + "/" + treeIdent);
      Class[] types = new Class[] { WebContext.class };
      Constructor c = Class.forName(control.getTreeNode()).getDeclaredConstructor(types);
      root = (TreeNode) c.newInstance(new Object[] { webContext });
      c = Class.forName(control.getTreeRenderer()).getDeclaredConstructor(types);
      BaseTreeRenderer renderer = (BaseTreeRenderer) c.newInstance(new Object[] { webContext });
      root.setTreeSessionBean(treeSessionBean);
      root.setTreeController(controller);
      root.setId(startFolderId);
      renderer.setTreeNode(root);
      root.setTreeRenderer(renderer);
      root.setChainIds(rootPath);
      holder.putNode(root.getChainId(), root);
    }
    render(root, null, 0, holder, true);
  }

  @SuppressWarnings("rawtypes")
  private String chainKey(Vector path)
  {
    return valdator.webcomponents.common.PathHolder.getInstance(WebContext.getInstance(request).getHttpSession()).getPathChainId(path);
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private void render(TreeNode node, String parentId, int depth, TreeHolder holder, boolean isStart)
  {
    String chainId = node.getChainId();
    Vector openPath = valdator.webcomponents.common.PathHolder.getInstance(WebContext.getInstance(request).getHttpSession())
        .getChainIdsFromChainId(openNodeId);
    // the open node stays closed where the load action closed it ("-" on an ancestor of the selected node): it is
    // the selected node then, its parent not in openNodeHash; or where it was drawn open (its "-" was pressed)
    boolean closed = (chainId.equals(selectedChainId) && openPath != null && openPath.size() > 1
        && !openNodeHash.containsKey(chainKey(new Vector(openPath.subList(0, openPath.size() - 1)))))
        || (chainId.equals(openNodeId) && holder.isOpen(chainId));
    boolean isOpen = isStart || openNodeHash.containsKey(chainId)
        || (chainId.equals(openNodeId) ? !closed : holder.isOpen(chainId))
        || (openPath != null && openPath.size() > node.getChainIds().size()
            && openPath.subList(0, node.getChainIds().size()).equals(node.getChainIds()));
    holder.setOpen(chainId, isOpen);
    BaseTreeRenderer renderer = node.getTreeRenderer();
    if (renderer != null)
      renderer.renderTreeEntry(chainId.equals(selectedChainId), parentId, depth, 0, startFolderId, html, isOpen,
          treeSessionBean, request);
    if (!isOpen)
      return;
    ArrayList children = node.getSubItems();
    if (children == null)
      return;
    for (Object o : children)
    {
      if (!(o instanceof TreeNode))
        continue;
      TreeNode child = (TreeNode) o;
      Vector path = new Vector(node.getChainIds());
      path.add(child.getId());
      String key = chainKey(path);
      TreeNode kept = holder.getNode(key);
      if (kept != null && kept.getClass() == child.getClass())
        child = kept;
      else
      {
        if (child instanceof BaseTreeNode && ((BaseTreeNode) child).getTreeSessionBean() == null)
          child.setTreeSessionBean(treeSessionBean);
        child.setChainIds(path);
        holder.putNode(key, child);
      }
      render(child, node.getId(), depth + 1, holder, false);
    }
  }

  public StringBuffer getHtml()
  {
    return html;
  }
}
