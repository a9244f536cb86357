package valdator.webcomponents.webservices.beans;

import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * The session of a web service client on the server: its id (wsSessionId, sent with every call),
 * its locale, the HTTP request of the current call and attributes (e.g. the session controller
 * under "SessionController"). Kept in the GenericCache "WebServiceSessions" (see
 * {@link valdator.webcomponents.webservices.common.WebServiceUtils#getWebServiceSession(String)}).
 */
public class WebServiceSessionBean
{
  private String wsSessionId;
  private Locale locale;
  private transient HttpServletRequest request;
  private transient Hashtable<String, Object> attributes = new Hashtable<String, Object>();

  public WebServiceSessionBean()
  {
  }

  public String getWsSessionId()
  {
    return wsSessionId;
  }

  public void setWsSessionId(String wsSessionId)
  {
    this.wsSessionId = wsSessionId;
  }

  /**
   * The session's locale; the server's default locale if none is set.
   */
  public Locale getLocale()
  {
    return locale != null ? locale : Locale.getDefault();
  }

  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }

  /**
   * The HTTP request of the current web service call.
   */
  public HttpServletRequest getRequest()
  {
    return request;
  }

  public void setRequest(HttpServletRequest request)
  {
    this.request = request;
  }

  public Object getAttribute(String name)
  {
    return attributes.get(name);
  }

  /**
   * Sets an attribute; null removes it.
   */
  public void setAttribute(String name, Object value)
  {
    if (value == null)
      attributes.remove(name);
    else
      attributes.put(name, value);
  }

  public void removeAttribute(String name)
  {
    attributes.remove(name);
  }
}
