package valdator.webcomponents.common;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/**
 * A session made of two: the attributes are kept in a shared session (a {@link DummyHttpSession}
 * that single sign on hands to each container session of the same login), everything else
 * (id, times, servlet context) comes from the container's session. It is kept in the container's
 * session as attribute "embeddedSession" and used instead of it (see
 * {@link WebSessionHelper#getSession(javax.servlet.http.HttpServletRequest)}).
 */
@SuppressWarnings("deprecation")
public class CustomHttpSession implements HttpSession
{
  private final HttpSession attributeSession;
  private final HttpSession containerSession;
  /** the shared session existed before (another container session logged in with it) */
  private final boolean shared;

  public CustomHttpSession(HttpSession attributeSession, HttpSession containerSession, boolean shared)
  {
    this.attributeSession = attributeSession;
    this.containerSession = containerSession;
    this.shared = shared;
  }

  public Object getAttribute(String name)
  {
    return attributeSession.getAttribute(name);
  }

  public Enumeration<String> getAttributeNames()
  {
    return attributeSession.getAttributeNames();
  }

  public void setAttribute(String name, Object value)
  {
    attributeSession.setAttribute(name, value);
  }

  public void removeAttribute(String name)
  {
    attributeSession.removeAttribute(name);
  }

  /**
   * Ends the login: the shared session and the container's session.
   */
  public void invalidate()
  {
    try
    {
      attributeSession.invalidate();
    }
    finally
    {
      containerSession.invalidate();
    }
  }

  public boolean isShared()
  {
    return shared;
  }

  public long getCreationTime()
  {
    return containerSession.getCreationTime();
  }

  public String getId()
  {
    return containerSession.getId();
  }

  public long getLastAccessedTime()
  {
    return containerSession.getLastAccessedTime();
  }

  public ServletContext getServletContext()
  {
    return containerSession.getServletContext();
  }

  public void setMaxInactiveInterval(int interval)
  {
    containerSession.setMaxInactiveInterval(interval);
  }

  public int getMaxInactiveInterval()
  {
    return containerSession.getMaxInactiveInterval();
  }

  public javax.servlet.http.HttpSessionContext getSessionContext()
  {
    return containerSession.getSessionContext();
  }

  public Object getValue(String name)
  {
    return getAttribute(name);
  }

  public String[] getValueNames()
  {
    return attributeSession.getValueNames();
  }

  public void putValue(String name, Object value)
  {
    setAttribute(name, value);
  }

  public void removeValue(String name)
  {
    removeAttribute(name);
  }

  public boolean isNew()
  {
    return containerSession.isNew();
  }
}
