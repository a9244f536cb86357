package valdator.webcomponents.tree.common;

import java.text.Collator;
import java.util.Comparator;

import valdator.webcomponents.tree.treenode.TreeNode;

/**
 * Orders tree nodes by their sort labels, by the rules of the language (case ignored).
 */
@SuppressWarnings("rawtypes")
public class TreeSortComparator implements Comparator
{
  private final Collator collator = Collator.getInstance();

  public TreeSortComparator()
  {
    collator.setStrength(Collator.SECONDARY);
  }

  public int compare(Object o1, Object o2)
  {
    String l1 = label(o1);
    String l2 = label(o2);
    if (l1 == null || l2 == null)
      return l1 == null ? (l2 == null ? 0 : 1) : -1;
    return collator.compare(l1, l2);
  }

  private static String label(Object o)
  {
    try
    {
      return o instanceof TreeNode ? ((TreeNode) o).getSortLabel() : null;
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
