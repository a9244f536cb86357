package valdator.webcomponents.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import valdator.commons.jboss.JBossPathUtil;
import valdator.commons.logging.Log;

/**
 * The texts of the web application: the files Messages.properties and
 * Messages_&lt;language&gt;.properties in each module folder under WEB-INF/config/messages (of the
 * web application on the class path, and of the deployed one under the server home). Each file
 * is one bundle in propertyBundles; propertyBundlesIdent finds a bundle by
 * "&lt;module&gt;_&lt;language&gt;" ("&lt;module&gt;" for the default file).
 */
public class WebResourcesUtils
{
  /** where the message folders are, below the web application's root */
  public static final String MESSAGES_PATH = "WEB-INF/config/messages";

  private final Hashtable<String, Properties> propertyBundlesIdent;
  private final Vector<Properties> propertyBundles;
  /** the language of each bundle ("" for the default file), in the order of propertyBundles */
  private final Vector<String> bundleLanguages = new Vector<String>();

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public WebResourcesUtils(Hashtable propertyBundlesIdent, Vector propertyBundles)
  {
    this.propertyBundlesIdent = propertyBundlesIdent;
    this.propertyBundles = propertyBundles;
  }

  /**
   * Reads the message files.
   */
  public void init()
  {
    try
    {
      URL url = WebResourcesUtils.class.getClassLoader().getResource("webapp/" + MESSAGES_PATH);
      if (url != null && "file".equals(url.getProtocol()))
        loadFolder(new File(url.toURI()));
    }
    catch (Exception e)
    {
      Log.warning("Could not read the web messages from the class path", e);
    }
    String serverHome = JBossPathUtil.getServerHomePath();
    if (serverHome != null)
      loadFolder(new File(serverHome, "deploy/roi.ear/roiwebui.war/" + MESSAGES_PATH));
  }

  private void loadFolder(File messages)
  {
    File[] modules = messages.listFiles();
    if (modules == null)
      return;
    for (File module : modules)
    {
      File[] files = module.isDirectory() ? module.listFiles() : null;
      if (files == null)
        continue;
      for (File f : files)
      {
        String name = f.getName();
        if (!name.startsWith("Messages") || !name.endsWith(".properties"))
          continue;
        String lang = name.substring("Messages".length(), name.length() - ".properties".length());
        if (lang.startsWith("_"))
          lang = lang.substring(1);
        Properties p = new Properties();
        try
        {
          InputStream is = new FileInputStream(f);
          try
          {
            p.load(is);
          }
          finally
          {
            is.close();
          }
        }
        catch (Exception e)
        {
          Log.warning("Could not read " + f, e);
          continue;
        }
        synchronized (this)
        {
          propertyBundles.add(p);
          bundleLanguages.add(lang);
          propertyBundlesIdent.put(module.getName() + (lang.length() > 0 ? "_" + lang : ""), p);
        }
      }
    }
  }

  /**
   * The text of the key for the locale's language, else from the default files; null if there
   * is none.
   */
  public synchronized String getString(Locale locale, String key)
  {
    if (key == null)
      return null;
    if (locale != null)
    {
      String lang = locale.getLanguage();
      for (int i = 0; i < propertyBundles.size(); i++)
      {
        if (bundleLanguages.get(i).equals(lang))
        {
          String s = propertyBundles.get(i).getProperty(key);
          if (s != null)
            return s;
        }
      }
    }
    for (int i = 0; i < propertyBundles.size(); i++)
    {
      if (bundleLanguages.get(i).length() == 0)
      {
        String s = propertyBundles.get(i).getProperty(key);
        if (s != null)
          return s;
      }
    }
    return null;
  }

  /**
   * The text of the key, the key itself if there is none.
   */
  public String getText(Locale locale, String key)
  {
    String s = getString(locale, key);
    return s != null ? s : key;
  }

  /**
   * The text of the key with {0} (or {0}, {1}, ... for an array) filled in.
   */
  public String getText(Locale locale, String key, Object placeHolder) throws Exception
  {
    Object[] args = placeHolder instanceof Object[] ? (Object[]) placeHolder : new Object[] { placeHolder };
    return MessageFormat.format(getText(locale, key), args);
  }

  /**
   * The keys starting with the namespace (followed by '.') that have a text for the locale's
   * language or in the default files.
   */
  public synchronized java.util.Set<String> getKeys(String namespace, Locale locale)
  {
    java.util.Set<String> keys = new java.util.TreeSet<String>();
    String lang = locale != null ? locale.getLanguage() : "";
    String prefix = namespace == null || namespace.length() == 0 ? "" : namespace + ".";
    for (int i = 0; i < propertyBundles.size(); i++)
    {
      String l = bundleLanguages.get(i);
      if (l.length() == 0 || l.equals(lang))
      {
        for (String k : propertyBundles.get(i).stringPropertyNames())
        {
          if (k.startsWith(prefix))
            keys.add(k);
        }
      }
    }
    return keys;
  }
}
