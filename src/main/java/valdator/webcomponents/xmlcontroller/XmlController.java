package valdator.webcomponents.xmlcontroller;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import valdator.commons.jboss.JBossPathUtil;
import valdator.commons.logging.Log;
import valdator.commons.xml.XMLUtils;
import valdator.webcomponents.common.WebSessionHelper;

/**
 * The configuration of the web application's pages, read from the XML files in
 * WEB-INF/config/xmlcontroller (of the web application on the class path, then of the deployed
 * one under the server home), in name order. A file looks like:
 *
 * <pre>
 * &lt;XmlController mandator="default"&gt;
 *   &lt;Configurator element="AreaNameController" class="...AreaNameControllerConfigurator" static="true"/&gt;
 *   &lt;AreaNameController&gt;...&lt;/AreaNameController&gt;
 * &lt;/XmlController&gt;
 * </pre>
 *
 * Each Configurator line (from any file) names the class (an {@link XmlConfiguratorInterface}
 * with a constructor without arguments) that reads the elements of that name; a new instance reads
 * each element. What the configurators read is saved per kind, mandator and name: static
 * configuration once for all sessions, other configuration per web session (each session's
 * XmlController reads it anew).
 */
public class XmlController
{
  public static final String CONFIG_PATH = "WEB-INF/config/xmlcontroller";
  public static final String DEFAULT_MANDATOR = "default";
  private static final String SESSION_ATTRIBUTE = XmlController.class.getName();

  /** kind -> mandator -> name -> configuration, for all sessions */
  private static final Map<String, Map<String, Hashtable<Object, Object>>> staticConfig =
      new HashMap<String, Map<String, Hashtable<Object, Object>>>();
  private static boolean staticLoaded = false;
  /** element name -> configurator class; element name -> static */
  private static final Map<String, String> configuratorClasses = new LinkedHashMap<String, String>();
  private static final Map<String, Boolean> configuratorStatic = new HashMap<String, Boolean>();

  /** the same for this session */
  private final Map<String, Map<String, Hashtable<Object, Object>>> sessionConfig =
      new HashMap<String, Map<String, Hashtable<Object, Object>>>();
  private final List<XmlConfiguratorInterface> postTasks = new ArrayList<XmlConfiguratorInterface>();

  private XmlController()
  {
  }

  /**
   * The XmlController of the request's web session; the configuration files are read on first
   * use (the static part once), in a session with a login user (else an empty one).
   */
  public static XmlController getInstance(HttpServletRequest request) throws Exception
  {
    HttpSession session = WebSessionHelper.getSession(request);
    XmlController xc;
    boolean load = false;
    synchronized (session)
    {
      xc = (XmlController) session.getAttribute(SESSION_ATTRIBUTE);
      if (xc == null)
      {
        xc = new XmlController();
        // The configurators of the areas, quick searches and style sheets read the login user: a
        // request without a login (a JSP requested directly, as the PreCompileJspTool does) reads
        // nothing and keeps nothing, the first request after the login reads the configuration.
        if (WebSessionHelper.getSessionController(session) == null)
          return xc;
        session.setAttribute(SESSION_ATTRIBUTE, xc);
        load = true;
      }
      // Loaded under the session's lock: another request of the session waits for the whole
      // configuration, the configurators' own calls in this thread get the controller being loaded.
      if (load)
      {
        synchronized (XmlController.class)
        {
          boolean loadStatic = !staticLoaded;
          xc.load(request, loadStatic);
          staticLoaded = true;
        }
      }
    }
    return xc;
  }

  /**
   * Whether the configuration the configurator reads is kept for all sessions.
   */
  public boolean getIsStatic(XmlConfiguratorInterface configurator)
  {
    synchronized (XmlController.class)
    {
      for (Map.Entry<String, String> e : configuratorClasses.entrySet())
      {
        if (e.getValue().equals(configurator.getClass().getName()))
          return !Boolean.FALSE.equals(configuratorStatic.get(e.getKey()));
      }
    }
    return true;
  }

  /**
   * Runs the configurator's post task once all files are read.
   */
  public void addToPostTasks(XmlConfiguratorInterface configurator)
  {
    postTasks.add(configurator);
  }

  public void saveConfig(String kind, String mandator, Object name, Object config, boolean isStatic)
  {
    Map<String, Map<String, Hashtable<Object, Object>>> store = isStatic ? staticConfig : sessionConfig;
    synchronized (store)
    {
      Map<String, Hashtable<Object, Object>> byMandator = store.get(kind);
      if (byMandator == null)
      {
        byMandator = new HashMap<String, Hashtable<Object, Object>>();
        store.put(kind, byMandator);
      }
      String m = mandator == null ? DEFAULT_MANDATOR : mandator;
      Hashtable<Object, Object> table = byMandator.get(m);
      if (table == null)
      {
        table = new Hashtable<Object, Object>();
        byMandator.put(m, table);
      }
      if (name != null && config != null)
        table.put(name, config);
    }
  }

  private Hashtable<Object, Object> table(String kind, String mandator, boolean isStatic)
  {
    Map<String, Map<String, Hashtable<Object, Object>>> store = isStatic ? staticConfig : sessionConfig;
    synchronized (store)
    {
      Map<String, Hashtable<Object, Object>> byMandator = store.get(kind);
      return byMandator == null ? null : byMandator.get(mandator == null ? DEFAULT_MANDATOR : mandator);
    }
  }

  /**
   * The configuration of the name for the mandator, else for the default mandator; null if none.
   */
  public Object getConfig(String kind, String mandator, Object name, boolean isStatic)
  {
    if (name == null)
      return null;
    Hashtable<Object, Object> t = table(kind, mandator, isStatic);
    Object o = t == null ? null : t.get(name);
    if (o == null && !DEFAULT_MANDATOR.equals(mandator))
    {
      t = table(kind, DEFAULT_MANDATOR, isStatic);
      o = t == null ? null : t.get(name);
    }
    return o;
  }

  /**
   * All configurations of the kind for the mandator (name -> configuration); those of the default
   * mandator if the mandator has none; an empty table if neither has.
   */
  public Hashtable getConfig(String kind, String mandator, boolean isStatic)
  {
    Hashtable<Object, Object> t = table(kind, mandator, isStatic);
    if (t == null && !DEFAULT_MANDATOR.equals(mandator))
      t = table(kind, DEFAULT_MANDATOR, isStatic);
    return t != null ? t : new Hashtable<Object, Object>();
  }

  /**
   * All configurations of the kind for the mandator; with onlyMandator null if the mandator has
   * none (no fallback to the default mandator).
   */
  public Hashtable getConfig(String kind, String mandator, boolean isStatic, boolean onlyMandator)
  {
    if (onlyMandator)
      return table(kind, mandator, isStatic);
    return getConfig(kind, mandator, isStatic);
  }

  // ------------------------------------------------------------------ loading

  private void load(HttpServletRequest request, boolean loadStatic) throws Exception
  {
    List<Document> docs = readFiles();
    // first the configurator registrations of all files
    for (Document doc : docs)
    {
      NodeList nl = doc.getDocumentElement().getChildNodes();
      for (int i = 0; i < nl.getLength(); i++)
      {
        Node n = nl.item(i);
        if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("Configurator"))
        {
          Element e = (Element) n;
          configuratorClasses.put(e.getAttribute("element"), e.getAttribute("class"));
          configuratorStatic.put(e.getAttribute("element"), Boolean.valueOf(!"false".equalsIgnoreCase(e.getAttribute("static"))));
        }
      }
    }
    for (Document doc : docs)
    {
      Element root = doc.getDocumentElement();
      String mandator = root.getAttribute("mandator");
      if (mandator == null || mandator.length() == 0)
        mandator = DEFAULT_MANDATOR;
      NodeList nl = root.getChildNodes();
      for (int i = 0; i < nl.getLength(); i++)
      {
        Node n = nl.item(i);
        if (n.getNodeType() != Node.ELEMENT_NODE || n.getNodeName().equals("Configurator"))
          continue;
        String cls = configuratorClasses.get(n.getNodeName());
        if (cls == null)
        {
          Log.warning("XmlController: no configurator for element " + n.getNodeName());
          continue;
        }
        boolean isStatic = !Boolean.FALSE.equals(configuratorStatic.get(n.getNodeName()));
        if (isStatic && !loadStatic)
          continue;
        XmlConfiguratorInterface configurator = (XmlConfiguratorInterface) Class.forName(cls).getDeclaredConstructor().newInstance();
        configurator.configure(n, this, request, mandator, isStatic);
      }
    }
    for (XmlConfiguratorInterface c : postTasks)
      c.performPostTask();
    postTasks.clear();
  }

  private static List<Document> readFiles() throws Exception
  {
    List<File> folders = new ArrayList<File>();
    URL url = XmlController.class.getClassLoader().getResource("webapp/" + CONFIG_PATH);
    if (url != null && "file".equals(url.getProtocol()))
      folders.add(new File(url.toURI()));
    String serverHome = JBossPathUtil.getServerHomePath();
    if (serverHome != null)
      folders.add(new File(serverHome, "deploy/roi.ear/roiwebui.war/" + CONFIG_PATH));
    List<Document> docs = new ArrayList<Document>();
    XMLUtils xu = new XMLUtils();
    for (File folder : folders)
    {
      File[] files = folder.listFiles();
      if (files == null)
        continue;
      Arrays.sort(files);
      for (File f : files)
      {
        if (!f.getName().endsWith(".xml"))
          continue;
        InputStreamReader r = new InputStreamReader(new FileInputStream(f), "UTF-8");
        try
        {
          docs.add(xu.parseXML(r));
        }
        finally
        {
          r.close();
        }
      }
    }
    return docs;
  }
}
