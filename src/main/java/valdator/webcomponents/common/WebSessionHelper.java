package valdator.webcomponents.common;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Access to the web session of a request and to the session controller kept in it.
 */
public class WebSessionHelper
{
  /** attribute of the container's session holding a {@link CustomHttpSession} (single sign on) */
  public static final String EMBEDDED_SESSION = "embeddedSession";

  /** attribute of the web session holding the session controller */
  public static final String SESSION_CONTROLLER = "sessionController";

  /** web session of each session controller set with setSessionController */
  private static final Map<Object, HttpSession> sessionsByController =
      Collections.synchronizedMap(new WeakHashMap<Object, HttpSession>());

  /**
   * The request's web session: the embedded single sign on session if the container's session
   * holds one, else the container's session (created if needed).
   */
  public static HttpSession getSession(HttpServletRequest request)
  {
    HttpSession session = request.getSession();
    Object embedded = null;
    try
    {
      embedded = session.getAttribute(EMBEDDED_SESSION);
    }
    catch (IllegalStateException e)
    {
      // invalidated meanwhile
      session = request.getSession(true);
    }
    if (embedded instanceof HttpSession)
      return (HttpSession) embedded;
    return session;
  }

  /**
   * The web session in which the session controller was set, null if none.
   */
  public static HttpSession getSession(Object sessionController)
  {
    if (sessionController == null)
      return null;
    return sessionsByController.get(sessionController);
  }

  public static Object getSessionController(HttpServletRequest request)
  {
    return getSessionController(getSession(request));
  }

  public static Object getSessionController(HttpSession session)
  {
    if (session == null)
      return null;
    return session.getAttribute(SESSION_CONTROLLER);
  }

  public static void setSessionController(HttpServletRequest request, Object sessionController)
  {
    HttpSession session = getSession(request);
    session.setAttribute(SESSION_CONTROLLER, sessionController);
    if (sessionController != null)
      sessionsByController.put(sessionController, session);
  }
}
