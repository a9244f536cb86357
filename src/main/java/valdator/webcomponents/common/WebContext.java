package valdator.webcomponents.common;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;

/**
 * The web context of a user: the web session and the locale that labels and lists are made
 * for. One per web session, kept in it.
 */
public class WebContext
{
  public static final String ATTRIBUTE_NAME = WebContext.class.getName();

  private HttpSession httpSession;
  private Locale locale;

  private WebContext(HttpSession httpSession)
  {
    this.httpSession = httpSession;
  }

  /**
   * The web context of the request's web session (see
   * {@link WebSessionHelper#getSession(HttpServletRequest)}), made on first use with the
   * session's locale, else the request's.
   */
  public static WebContext getInstance(HttpServletRequest request)
  {
    HttpSession session = WebSessionHelper.getSession(request);
    synchronized (session)
    {
      WebContext webContext = (WebContext) session.getAttribute(ATTRIBUTE_NAME);
      if (webContext == null)
      {
        webContext = new WebContext(session);
        Locale locale = (Locale) session.getAttribute(Globals.LOCALE_KEY);
        webContext.setLocale(locale != null ? locale : request.getLocale());
        session.setAttribute(ATTRIBUTE_NAME, webContext);
      }
      return webContext;
    }
  }

  public HttpSession getHttpSession()
  {
    return httpSession;
  }

  public void setHttpSession(HttpSession httpSession)
  {
    this.httpSession = httpSession;
  }

  public Locale getLocale()
  {
    return locale != null ? locale : Locale.getDefault();
  }

  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }
}
