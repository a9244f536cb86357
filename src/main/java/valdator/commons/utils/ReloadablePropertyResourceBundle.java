package valdator.commons.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * A property resource bundle that is read anew from its file on the class path each time it is
 * asked for, unlike {@link ResourceBundle#getBundle(String)} which keeps the first one read: a
 * changed file takes effect without a restart.
 */
public class ReloadablePropertyResourceBundle extends ResourceBundle
{
  private final Properties properties = new Properties();

  private ReloadablePropertyResourceBundle(InputStream is) throws IOException
  {
    properties.load(is);
  }

  /**
   * Reads the bundle baseName (e.g. "valdator.roi.properties.Roi" from
   * valdator/roi/properties/Roi.properties on the class path).
   *
   * @throws MissingResourceException if there is no such file
   */
  public static ResourceBundle getResourceBundle(String baseName)
  {
    String resource = baseName.replace('.', '/') + ".properties";
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    if (cl == null)
      cl = ReloadablePropertyResourceBundle.class.getClassLoader();
    URL url = cl.getResource(resource);
    if (url == null)
      url = ReloadablePropertyResourceBundle.class.getClassLoader().getResource(resource);
    if (url == null)
      throw new MissingResourceException("Can't find bundle " + baseName, baseName, "");
    try
    {
      URLConnection conn = url.openConnection();
      conn.setUseCaches(false);
      InputStream is = conn.getInputStream();
      try
      {
        return new ReloadablePropertyResourceBundle(is);
      }
      finally
      {
        is.close();
      }
    }
    catch (IOException e)
    {
      MissingResourceException mre = new MissingResourceException("Can't read bundle " + baseName + ": " + e, baseName, "");
      mre.initCause(e);
      throw mre;
    }
  }

  protected Object handleGetObject(String key)
  {
    return properties.getProperty(key);
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public Enumeration<String> getKeys()
  {
    return (Enumeration) Collections.enumeration(properties.keySet());
  }
}
