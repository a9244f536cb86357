package valdator.webcomponents.common;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * A session held by the program itself, not by the servlet container: it keeps its attributes
 * in memory, for single sign on across several container sessions (see {@link CustomHttpSession}).
 */
@SuppressWarnings("deprecation")
public class DummyHttpSession implements HttpSession
{
  private static long idCounter = 0;

  private final Hashtable<String, Object> attributes = new Hashtable<String, Object>();
  private final String id;
  private final long creationTime = System.currentTimeMillis();
  private long lastAccessedTime = creationTime;
  private int maxInactiveInterval = -1;
  private boolean isInvalid = false;
  private boolean isNew = true;

  public DummyHttpSession()
  {
    synchronized (DummyHttpSession.class)
    {
      id = "DummyHttpSession_" + (++idCounter) + "_" + creationTime;
    }
  }

  public boolean getIsInvalid()
  {
    return isInvalid;
  }

  private void checkValid()
  {
    if (isInvalid)
      throw new IllegalStateException("Session " + id + " is invalid");
  }

  public Object getAttribute(String name)
  {
    checkValid();
    lastAccessedTime = System.currentTimeMillis();
    isNew = false;
    return attributes.get(name);
  }

  public Enumeration<String> getAttributeNames()
  {
    checkValid();
    return Collections.enumeration(new java.util.ArrayList<String>(attributes.keySet()));
  }

  public void setAttribute(String name, Object value)
  {
    checkValid();
    if (value == null)
    {
      removeAttribute(name);
      return;
    }
    Object old = attributes.put(name, value);
    if (old != value && old instanceof HttpSessionBindingListener)
      ((HttpSessionBindingListener) old).valueUnbound(new HttpSessionBindingEvent(this, name, old));
    if (old != value && value instanceof HttpSessionBindingListener)
      ((HttpSessionBindingListener) value).valueBound(new HttpSessionBindingEvent(this, name, value));
  }

  public void removeAttribute(String name)
  {
    checkValid();
    Object old = attributes.remove(name);
    if (old instanceof HttpSessionBindingListener)
      ((HttpSessionBindingListener) old).valueUnbound(new HttpSessionBindingEvent(this, name, old));
  }

  public void invalidate()
  {
    checkValid();
    for (String name : new java.util.ArrayList<String>(attributes.keySet()))
      removeAttribute(name);
    isInvalid = true;
  }

  public long getCreationTime()
  {
    return creationTime;
  }

  public String getId()
  {
    return id;
  }

  public long getLastAccessedTime()
  {
    return lastAccessedTime;
  }

  public ServletContext getServletContext()
  {
    return null;
  }

  public void setMaxInactiveInterval(int interval)
  {
    maxInactiveInterval = interval;
  }

  public int getMaxInactiveInterval()
  {
    return maxInactiveInterval;
  }

  public javax.servlet.http.HttpSessionContext getSessionContext()
  {
    return null;
  }

  public Object getValue(String name)
  {
    return getAttribute(name);
  }

  public String[] getValueNames()
  {
    checkValid();
    return attributes.keySet().toArray(new String[0]);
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
    return isNew;
  }
}
