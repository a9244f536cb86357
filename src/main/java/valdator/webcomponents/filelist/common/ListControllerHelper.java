package valdator.webcomponents.filelist.common;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.displaycontroller.ListDisplayControllerInterface;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

/**
 * Finds the controllers of list rows and the action of a selected row in the XmlController's
 * configuration, and reads them there as configurator of the elements
 *
 * <pre>
 * &lt;ListEntryController area="*" object="FolderObject" parent="*" display="*"
 *     entryController="class" displayController="class" tileName="tile"/&gt;
 * &lt;ListActionController area="*" object="FolderObject" display="*" action="/path.do"/&gt;
 * </pre>
 *
 * ("*" or a missing attribute matches any value; of the matching lines the one with most exact
 * values wins, the first of equals).
 */
public class ListControllerHelper implements XmlConfiguratorInterface
{
  public static final String ENTRY_CONTROLLER = "ListEntryController";
  public static final String ACTION_CONTROLLER = "ListActionController";

  private XmlController xmlController;
  private String mandator;
  private boolean isStatic = true;

  /** for the XmlController, which reads the configuration with it */
  public ListControllerHelper()
  {
  }

  public ListControllerHelper(HttpServletRequest request) throws Exception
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
    if (e.getNodeName().equals(ACTION_CONTROLLER))
    {
      ListActionControlBean b = new ListActionControlBean();
      b.setAreaName(attr(e, "area"));
      b.setObjectName(attr(e, "object"));
      b.setDisplayIdentifier(attr(e, "display"));
      b.setAction(attr(e, "action"));
      xmlController.saveConfig(ACTION_CONTROLLER, mandatorIdent, b.getAreaName() + "|" + b.getObjectName() + "|"
          + b.getDisplayIdentifier(), b, isStatic);
    }
    else
    {
      ListEntryControlBean b = new ListEntryControlBean();
      b.setAreaName(attr(e, "area"));
      b.setObjectName(attr(e, "object"));
      b.setParentObjectName(attr(e, "parent"));
      b.setDisplayIdentifier(attr(e, "display"));
      b.setEntryController(attr(e, "entryController"));
      b.setDisplayController(attr(e, "displayController"));
      b.setTileName(attr(e, "tileName"));
      xmlController.saveConfig(ENTRY_CONTROLLER, mandatorIdent, b.getAreaName() + "|" + b.getObjectName() + "|"
          + b.getParentObjectName() + "|" + b.getDisplayIdentifier(), b, isStatic);
    }
  }

  public void performPostTask()
  {
  }

  private static String attr(Element e, String name)
  {
    String v = e.getAttribute(name);
    return v == null || v.length() == 0 ? "*" : v;
  }

  /** -1: no match, else the number of exact values */
  private static int match(String pattern, String value, int score)
  {
    if (score < 0)
      return -1;
    if (pattern == null || pattern.equals("*"))
      return score;
    return pattern.equals(value) ? score + 1 : -1;
  }

  /**
   * The controllers of the rows of an object, null if none is configured.
   */
  public ListEntryControlBean getEntryControllerConfig(String areaName, String objectName, String parentObjectName,
      String displayIdentifier)
  {
    Hashtable<?, ?> t = (Hashtable<?, ?>) xmlController.getConfig(ENTRY_CONTROLLER, mandator, isStatic);
    ListEntryControlBean best = null;
    int bestScore = -1;
    for (Map.Entry<?, ?> en : t.entrySet())
    {
      ListEntryControlBean b = (ListEntryControlBean) en.getValue();
      int s = match(b.getAreaName(), areaName, 0);
      s = match(b.getObjectName(), objectName, s);
      s = match(b.getParentObjectName(), parentObjectName, s);
      s = match(b.getDisplayIdentifier(), displayIdentifier, s);
      if (s > bestScore)
      {
        best = b;
        bestScore = s;
      }
    }
    return best;
  }

  /**
   * The action opening a selected object, null if none is configured.
   */
  public ListActionControlBean getActionControllerConfig(String objectName, String areaName, String displayIdentifier)
  {
    Hashtable<?, ?> t = (Hashtable<?, ?>) xmlController.getConfig(ACTION_CONTROLLER, mandator, isStatic);
    ListActionControlBean best = null;
    int bestScore = -1;
    for (Map.Entry<?, ?> en : t.entrySet())
    {
      ListActionControlBean b = (ListActionControlBean) en.getValue();
      int s = match(b.getAreaName(), areaName, 0);
      s = match(b.getObjectName(), objectName, s);
      s = match(b.getDisplayIdentifier(), displayIdentifier, s);
      if (s > bestScore)
      {
        best = b;
        bestScore = s;
      }
    }
    return best;
  }

  /**
   * A new entry controller of the configured class.
   */
  public ListEntryControllerInterface getEntryController(ListEntryControlBean entryControlBean) throws Exception
  {
    if (entryControlBean == null || entryControlBean.getEntryController() == null)
      throw new Exception("No list entry controller configured");
    return (ListEntryControllerInterface) Class.forName(entryControlBean.getEntryController()).getDeclaredConstructor().newInstance();
  }

  /**
   * A new display controller of the configured class, null if none is configured.
   */
  public ListDisplayControllerInterface getDisplayController(ListEntryControlBean entryControlBean) throws Exception
  {
    if (entryControlBean == null || entryControlBean.getDisplayController() == null
        || entryControlBean.getDisplayController().equals("*"))
      return null;
    return (ListDisplayControllerInterface) Class.forName(entryControlBean.getDisplayController()).getDeclaredConstructor().newInstance();
  }
}
