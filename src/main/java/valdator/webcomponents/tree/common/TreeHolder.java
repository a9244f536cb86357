package valdator.webcomponents.tree.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import valdator.webcomponents.tree.treenode.TreeNode;

/**
 * The tree nodes a web session has built, by chain id, so that their loaded children are kept
 * between requests; a changed node is removed (and reset) to be loaded anew. Also the chain ids of
 * the nodes the tree was last drawn with open. One per web session.
 */
public class TreeHolder
{
  private static final String SESSION_ATTRIBUTE = TreeHolder.class.getName();

  private final Map<String, TreeNode> nodes = new HashMap<String, TreeNode>();

  private final Set<String> open = new HashSet<String>();

  private TreeHolder()
  {
  }

  public static TreeHolder getInstance(HttpSession session)
  {
    synchronized (session)
    {
      TreeHolder holder = (TreeHolder) session.getAttribute(SESSION_ATTRIBUTE);
      if (holder == null)
      {
        holder = new TreeHolder();
        session.setAttribute(SESSION_ATTRIBUTE, holder);
      }
      return holder;
    }
  }

  public synchronized TreeNode getNode(String chainId)
  {
    return nodes.get(chainId);
  }

  public synchronized void putNode(String chainId, TreeNode node)
  {
    nodes.put(chainId, node);
  }

  /**
   * Whether the node of the chain id was last drawn open.
   */
  public synchronized boolean isOpen(String chainId)
  {
    return open.contains(chainId);
  }

  public synchronized void setOpen(String chainId, boolean isOpen)
  {
    if (isOpen)
      open.add(chainId);
    else
      open.remove(chainId);
  }

  /**
   * Removes and resets the node of the chain id, and every node of the object of that id.
   */
  public synchronized void removeNode(String key)
  {
    for (Iterator<Map.Entry<String, TreeNode>> it = nodes.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry<String, TreeNode> e = it.next();
      TreeNode n = e.getValue();
      String id = null;
      try
      {
        id = n.getId();
      }
      catch (Exception ex)
      {
        // a node that cannot tell its id is only found by chain id
      }
      if (e.getKey().equals(key) || key.equals(id))
      {
        n.init();
        it.remove();
      }
    }
  }
}
