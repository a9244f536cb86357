package valdator.webcomponents.common;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

/**
 * The texts of the web application for code outside a web request (web services, API); see
 * {@link WebResourcesUtils}.
 */
public class WebResourcesHelper
{
  private static WebResourcesHelper instance = null;

  private final WebResourcesUtils webResUtil;

  private WebResourcesHelper()
  {
    webResUtil = new WebResourcesUtils(new Hashtable<String, Object>(), new Vector<Object>());
    webResUtil.init();
  }

  public static synchronized WebResourcesHelper getInstance()
  {
    if (instance == null)
      instance = new WebResourcesHelper();
    return instance;
  }

  /**
   * The text of the key, the key itself if there is none.
   */
  public String getText(Locale locale, String key)
  {
    return webResUtil.getText(locale, key);
  }

  /**
   * A user's full name as shown: its text if the name is a text key, else the name.
   */
  public String getFullName(Locale locale, String fullName)
  {
    if (fullName == null)
      return null;
    String s = webResUtil.getString(locale, fullName);
    return s != null ? s : fullName;
  }

  /**
   * The text keys of a namespace (keys starting with "&lt;namespace&gt;.").
   */
  public Set<String> getProperties(String namespace, Locale locale)
  {
    return webResUtil.getKeys(namespace, locale);
  }
}
