package valdator.roiprotocols.imap.server.beans;

import valdator.roiprotocols.imap.server.ImapIdleThread;
import valdator.roiprotocols.imap.server.ImapSession;
import valdator.roiprotocols.imap.server.common.ImapCommunicationHelper;

import java.net.Socket;

/**
 * The state of one IMAP connection: its number (for the logs), the communication helper on its
 * socket, the protocol state (1 = not authenticated, 2 = authenticated, 3 = selected), the
 * session of the logged in user, the mailbox selected and a running IDLE.
 */
public class ImapConnectionBean
{
  /**
   * A connection without a command for this long is logged out (RFC 3501: at least 30 minutes).
   */
  private static final long CONNECTION_TIMEOUT = 30 * 60 * 1000L;

  private static long connectionCounter = 0;

  private static Object connectionCounterSyncer = new Object();

  private long connectionId = 0;

  private ImapCommunicationHelper communicationHelper = null;

  private int imapState = 0;

  private ImapSession imapSession = null;

  private ImapSelectedMailboxBean selectedMailboxBean = null;

  private ImapIdleThread idleThread = null;

  private long lastAccess = System.currentTimeMillis();

  public ImapConnectionBean(Socket socket) throws Exception
  {
    synchronized (connectionCounterSyncer)
    {
      this.connectionId = ++connectionCounter;
    }
    this.communicationHelper = new ImapCommunicationHelper(socket, connectionId);
  }

  /**
   * false: the connection has timed out. updateAccess: a command arrived, so a connection that
   * has not timed out starts its time anew.
   */
  public boolean checkConnectionTimeout(boolean updateAccess)
  {
    long now = System.currentTimeMillis();
    if (now - lastAccess > CONNECTION_TIMEOUT)
    {
      return false;
    }
    if (updateAccess)
    {
      lastAccess = now;
    }
    return true;
  }

  public long getConnectionId()
  {
    return connectionId;
  }

  public ImapCommunicationHelper getCommunicationHelper()
  {
    return communicationHelper;
  }

  public int getImapState()
  {
    return imapState;
  }

  public void setImapState(int imapState)
  {
    this.imapState = imapState;
  }

  public ImapSession getImapSession()
  {
    return imapSession;
  }

  public void setImapSession(ImapSession imapSession)
  {
    this.imapSession = imapSession;
  }

  public ImapSelectedMailboxBean getSelectedMailboxBean()
  {
    return selectedMailboxBean;
  }

  public void setSelectedMailboxBean(ImapSelectedMailboxBean selectedMailboxBean)
  {
    this.selectedMailboxBean = selectedMailboxBean;
  }

  public ImapIdleThread getIdleThread()
  {
    return idleThread;
  }

  public void setIdleThread(ImapIdleThread idleThread)
  {
    this.idleThread = idleThread;
  }
}
