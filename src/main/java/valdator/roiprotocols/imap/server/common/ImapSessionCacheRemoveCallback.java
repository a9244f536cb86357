package valdator.roiprotocols.imap.server.common;

import valdator.commons.cache.CacheRemoveCallback;
import valdator.roiprotocols.imap.server.ImapSession;

/**
 * Keeps an IMAP session in the session cache while its server session is still connected; a
 * session whose server session is gone is disconnected and leaves the cache.
 */
public class ImapSessionCacheRemoveCallback implements CacheRemoveCallback
{
  public boolean removeFromCacheCallback(Object key, Object object, boolean byTimer, boolean bySize) throws Exception
  {
    if (object != null)
    {
      try
      {
        ImapSession imapSession = (ImapSession) object;
        try
        {
          imapSession.getSessionController().isConnected(false);
          return false;
        }
        catch (Exception e)
        {
          imapSession.getSessionController().disconnect();
          return true;
        }
      }
      catch (Exception e)
      {
      }
    }
    return true;
  }
}
