package valdator.webcomponents.tree.common;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

/**
 * Finds the node and renderer classes of tree nodes in the XmlController's configuration, and
 * reads them there as configurator of the element
 *
 * <pre>
 * &lt;TreeController object="FolderObject" area="*" tree="DEFAULT" display="*"
 *     treeNode="class" treeRenderer="class"/&gt;
 * </pre>
 *
 * ("*" or a missing attribute matches any value; of the matching lines the one with most exact
 * values wins, the first of equals).
 */
public class TreeController implements XmlConfiguratorInterface
{
  public static final String TREE_CONTROLLER = "TreeController";

  private XmlController xmlController;
  private String mandator;
  private boolean isStatic = true;

  /** counts the configured lines, so that the first of equals can be told */
  private static final AtomicLong NEXT_ORDER = new AtomicLong();

  /** for the XmlController, which reads the configuration with it */
  public TreeController()
  {
  }

  public TreeController(HttpServletRequest request) throws Exception
  {
    xmlController = XmlController.getInstance(request);
    isStatic = xmlController.getIsStatic(this);
    Locale locale = WebContext.getInstance(request).getLocale();
    mandator = locale != null ? locale.getVariant() : "";
  }

  public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent,
      boolean isStatic) throws Exception
  {
    Element e = (Element) xmlDoc;
    TreeControlBean b = new TreeControlBean();
    b.setObjectName(attr(e, "object"));
    b.setAreaName(attr(e, "area"));
    b.setTreeIdent(attr(e, "tree"));
    b.setDisplayIdentifier(attr(e, "display"));
    b.setTreeNode(attr(e, "treeNode"));
    b.setTreeRenderer(attr(e, "treeRenderer"));
    b.setOrder(NEXT_ORDER.getAndIncrement());
    xmlController.saveConfig(TREE_CONTROLLER, mandatorIdent, b.getObjectName() + "|" + b.getAreaName() + "|"
        + b.getTreeIdent() + "|" + b.getDisplayIdentifier(), b, isStatic);
  }

  public void performPostTask()
  {
  }

  private static String attr(Element e, String name)
  {
    String v = e.getAttribute(name);
    return v == null || v.length() == 0 ? "*" : v;
  }

  private static int match(String pattern, String value, int score)
  {
    if (score < 0)
      return -1;
    if (pattern == null || pattern.equals("*"))
      return score;
    return pattern.equals(value) ? score + 1 : -1;
  }

  /**
   * The classes showing the object in the tree, null if none is configured.
   */
  public TreeControlBean getTreeControlBean(String objectName, String areaName, String treeIdent, String displayIdentifier)
  {
    Hashtable<?, ?> t = (Hashtable<?, ?>) xmlController.getConfig(TREE_CONTROLLER, mandator, isStatic);
    TreeControlBean best = null;
    int bestScore = -1;
    for (Map.Entry<?, ?> en : t.entrySet())
    {
      TreeControlBean b = (TreeControlBean) en.getValue();
      int s = match(b.getObjectName(), objectName, 0);
      s = match(b.getAreaName(), areaName, s);
      s = match(b.getTreeIdent(), treeIdent, s);
      s = match(b.getDisplayIdentifier(), displayIdentifier, s);
      if (s > bestScore || (s >= 0 && s == bestScore && b.getOrder() < best.getOrder()))
      {
        best = b;
        bestScore = s;
      }
    }
    return best;
  }
}
