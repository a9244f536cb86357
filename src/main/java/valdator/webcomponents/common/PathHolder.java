package valdator.webcomponents.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The paths (object ids from the start folder down to an object) a web session has shown, each
 * registered under a short chain id that pages pass on instead of the whole path: a decimal number
 * from 1 on, as the tree parses it ("0" is no chain). One per web session.
 */
public class PathHolder
{
  private static final String SESSION_ATTRIBUTE = PathHolder.class.getName();

  private final Map<String, Vector<String>> pathsByChainId = new HashMap<String, Vector<String>>();
  private final Map<Vector<String>, String> chainIdsByPath = new HashMap<Vector<String>, String>();
  private long counter = 0;

  private PathHolder()
  {
  }

  public static PathHolder getInstance(HttpServletRequest request)
  {
    return getInstance(WebSessionHelper.getSession(request));
  }

  public static PathHolder getInstance(HttpSession session)
  {
    synchronized (session)
    {
      PathHolder holder = (PathHolder) session.getAttribute(SESSION_ATTRIBUTE);
      if (holder == null)
      {
        holder = new PathHolder();
        session.setAttribute(SESSION_ATTRIBUTE, holder);
      }
      return holder;
    }
  }

  /**
   * The chain id of the path (object ids as strings, start folder first); the same path always
   * gets the same chain id while it is registered.
   */
  @SuppressWarnings("rawtypes")
  public synchronized String getPathChainId(Vector chainIds)
  {
    Vector<String> path = new Vector<String>();
    for (Object o : chainIds)
      path.add(String.valueOf(o));
    String chainId = chainIdsByPath.get(path);
    if (chainId == null)
    {
      chainId = String.valueOf(++counter);
      chainIdsByPath.put(path, chainId);
      pathsByChainId.put(chainId, path);
    }
    return chainId;
  }

  /**
   * A copy of the path of the chain id, null if it is not (or no longer) registered.
   */
  @SuppressWarnings("rawtypes")
  public synchronized Vector getChainIdsFromChainId(String chainId)
  {
    Vector<String> path = chainId == null ? null : pathsByChainId.get(chainId);
    return path == null ? null : new Vector<String>(path);
  }

  /**
   * The id of the object at the end of the chain id's path, null if it is not registered.
   */
  public synchronized Long getObjectIdFromChainId(String chainId)
  {
    Vector<String> path = chainId == null ? null : pathsByChainId.get(chainId);
    if (path == null || path.isEmpty())
      return null;
    return Long.valueOf(path.lastElement());
  }

  /**
   * A copy of the (last registered) path ending at the object, null if none.
   */
  @SuppressWarnings("rawtypes")
  public synchronized Vector getChainIdsFromObject(String objectId)
  {
    Vector<String> found = null;
    long foundNo = -1;
    for (Map.Entry<String, Vector<String>> e : pathsByChainId.entrySet())
    {
      Vector<String> path = e.getValue();
      if (!path.isEmpty() && path.lastElement().equals(objectId))
      {
        long no = Long.parseLong(e.getKey());
        if (no > foundNo)
        {
          found = path;
          foundNo = no;
        }
      }
    }
    return found == null ? null : new Vector<String>(found);
  }

  /**
   * Forgets every path through the object (it was moved, renamed or deleted).
   */
  public synchronized void invalidateCache(String objectId)
  {
    for (Iterator<Map.Entry<String, Vector<String>>> it = pathsByChainId.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry<String, Vector<String>> e = it.next();
      if (e.getValue().contains(objectId))
      {
        chainIdsByPath.remove(e.getValue());
        it.remove();
      }
    }
  }
}
