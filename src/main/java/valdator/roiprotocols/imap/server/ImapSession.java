/*
 * Keeps one shared session per login user name that every IMAP connection of that user reuses,
 * holding the backend controller, the settings, a cache of mailbox beans and each connection's
 * selected mailbox. login finds the session in a static cache keyed by user name, either creating
 * it or attaching the connection to the cached one; disconectSession drops timed-out connections
 * and ends the session once none remain. The add, update and expunge methods first change the
 * shared mailbox bean, then pass the change to each connection that has that mailbox selected,
 * treating the acting connection apart from the others. Where locks nest, they are taken in the
 * order mailbox lock, connections lock, then the recent lock or the static cache lock.
 */
package valdator.roiprotocols.imap.server;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;
import valdator.roiprotocols.imap.server.beans.ImapMailboxBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageBean;
import valdator.roiprotocols.imap.server.beans.ImapSelectedMailboxBean;
import valdator.roiprotocols.imap.server.common.ImapMailboxHelper;
import valdator.roiprotocols.imap.server.common.ImapSessionCacheRemoveCallback;
import valdator.roiprotocols.imap.server.roi.messageing.MailBoxUpdateListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class ImapSession {

  /**
   * Set to null by disconectSession once the last connection is gone; addConnectionIfActive reads
   * that null as the mark of an ended session.
   */
  private SessionController sessionController = null;
  private ImapSettings imapSettings = null;
  private MailBoxUpdateListener updateListener = null;
  private String loginUserName = null;

  /**
   * Keys are connection ids as decimal strings, and a value is null while that connection has
   * nothing selected; the key count decides when disconectSession ends the session.
   */
  private HashMap connections = new HashMap(); // <connectionId,selectedMailboxBean>

  /**
   * Kept in step with connections under connectionsSyncer; disconectSession walks this list to
   * find timed-out connections.
   */
  private ArrayList connectionBeans = new ArrayList();
  /**
   * Keyed by Long mailbox id and filled lazily by initializeMailbox, so each mailbox bean is built
   * once and then shared by all connections of this session.
   */
  private Hashtable mailboxes = new Hashtable(); // Available mailboxes
  private Object connectionsSyncer = new Object(); // Synchronizes access to the connections collection
  private Object maiboxAccessSyncer = new Object(); // Synchronizes access to the mailboxes collection

  /**
   * Static, so it spans the sessions of all users: for each mailbox id it holds, as a string, the
   * id of the connection that first selected it and so owns its \Recent flags.
   */
  private static Hashtable recentConnections = new Hashtable(); // mailboxId,connectionId
  private static Object recentConnectionsSyncer = new Object();

  /**
   * Created lazily in login; an entry is removed only when its session's last connection
   * disconnects.
   */
  private static GenericCache imapSessionCache = null;
  private static Object imapSessionCacheSyncer = new Object();

  private static Logger logger = Logger.getLogger(ImapSession.class);

  /**
   * Builds the settings from the controller and a MailBoxUpdateListener bound to this session,
   * whose ignore lists the mutation methods below extend.
   */
  public ImapSession(SessionController sessionController, String loginUserName) throws Exception {
    this.sessionController = sessionController;
    this.loginUserName = loginUserName;
    imapSettings = new ImapSettings(sessionController);
    if (this.updateListener == null)
      this.updateListener = new MailBoxUpdateListener(this);
  }

  /**
   * Tags the credentials with the module name and the connection number, for example "Connection
   * #7", then delegates to the overload below.
   */
  public static void login(String userName, String passWord, String ip, ImapConnectionBean connectionBean) throws Exception {
    CredentialObject credentialObject = new CredentialObject();
    credentialObject.setUserName(userName);
    credentialObject.setPassWord(passWord);
    credentialObject.setIp(ip);
    credentialObject.setModulInfo("ImapRoiInterface");
    credentialObject.setClientInfo("Connection #" + connectionBean.getConnectionId());
    login(credentialObject, connectionBean);
  }

  /**
   * A new controller is connected for every login; if the user already has a cached session, that
   * new controller is disconnected again and the cached session's own controller is reconnected,
   * so each user keeps one backend session.
   */
  public static void login(CredentialObject credentialObject, ImapConnectionBean connectionBean) throws Exception {

    long connectionId = connectionBean.getConnectionId();
    logger.info("IMAP #" + connectionId + " Logging in as '" + credentialObject.getUserName() + "' from " + credentialObject.getIp());
    SessionController sessionController = SessionController.connect(credentialObject);
    ImapSession imapSession = null;
    boolean doReconnect = false;
    // Repeats until the connection is attached to a live session, either one created here or a
    // cached one that addConnectionIfActive accepts.
    do {
    doReconnect = false;
    synchronized (imapSessionCacheSyncer) {
      if (imapSessionCache == null) { // Do a lazy load of the cache
        imapSessionCache = GenericCache.getInstance("IMAPSessions", Integer.MAX_VALUE, 60000, 1800000);
        imapSessionCache.setCacheRemoveCallback(new ImapSessionCacheRemoveCallback());
      }
      imapSession = (ImapSession) imapSessionCache.get(credentialObject.getUserName());
      if (imapSession == null) {
        if (logger.isDebugEnabled())
          logger.debug("IMAP #" + connectionId + " GC empty, use this session: " + sessionController.getSessionId().longValue());
        imapSession = new ImapSession(sessionController, credentialObject.getUserName());
        imapSessionCache.remove(credentialObject.getUserName());
        imapSessionCache.put(credentialObject.getUserName(), imapSession);
      } else {
        if (logger.isDebugEnabled())
          logger.debug("IMAP #" + connectionId + " Get existing session from GC");
        // Marks that the session came from the cache; after the loop this chooses the controller
        // swap, and it skips addConnection because addConnectionIfActive has already attached the
        // connection.
        doReconnect = true;
      }
    }
    // A cached session ended by the disconnect check after the lookup has no controller, so look it up again.
    } while (doReconnect && !imapSession.addConnectionIfActive(connectionBean));
    // Example: a second connection for user u finds u's session, so its own new controller is
    // dropped and the cached one is made usable and its settings reloaded.
    if (doReconnect) {
      // Make a valid session connection
      sessionController.disconnect();
      imapSession.getSessionController().reconnectIfNeeded();
      imapSession.getImapSettings().reload();
    }
    // Only a newly created session still needs the connection attached here.
    if (!doReconnect)
      imapSession.addConnection(connectionBean);
    connectionBean.setImapSession(imapSession);
    connectionBean.setImapState(2);
  }

  public void addConnection(ImapConnectionBean connectionBean) {
    synchronized (connectionsSyncer) {
      this.connections.put("" + connectionBean.getConnectionId(), null);
      this.connectionBeans.add(connectionBean);
    }
  }

  /**
   * The check and the attach run under the same lock that disconectSession holds while it nulls
   * the controller, so a connection is never attached to a session that this lock shows as ended.
   */
  private boolean addConnectionIfActive(ImapConnectionBean connectionBean) {
    synchronized (connectionsSyncer) {
      if (sessionController == null)
        return false;
      addConnection(connectionBean);
      return true;
    }
  }

  public void removeConnection(ImapConnectionBean connectionBean) {
    synchronized (connectionsSyncer) {
      this.connections.remove("" + connectionBean.getConnectionId());
      this.connectionBeans.remove(connectionBean);
    }
  }

  /**
   * Returns true only when this call ended the session; with connections still attached it returns
   * false and leaves the controller in place.
   */
  public boolean disconectSession() {
    boolean disconnected = false;
    synchronized (connectionsSyncer) {
      for (int i = 0, len = connectionBeans.size(); i < len; i++) {
        ImapConnectionBean connectionBean = (ImapConnectionBean) connectionBeans.get(i);
        if (logger.isDebugEnabled())
          logger.debug("Check disconnect connection #" + connectionBean.getConnectionId());
        try {
          // A false result from the timeout check counts as timed out; if the check throws, the
          // connection stays attached.
          if (!connectionBean.checkConnectionTimeout(false)) {
            // Connection has timed out, proceed and disconnect it from the
            // session
            this.connections.remove("" + connectionBean.getConnectionId());
            this.connectionBeans.remove(connectionBean);
            // The list shrank, so stay on the same index
            i--;
            len--;
            logger.info("Connection #" + connectionBean.getConnectionId() + " timed out...");
          }
        } catch (Exception e) {
          // Do nothing
        }
      }
      // Counts every connection left, not just those seen in this pass; example: of two
      // connections one times out, the size becomes 1 and the session stays.
      if (connections.size() == 0) {
        synchronized (imapSessionCacheSyncer) {
          logger.info("No connections left for session. Disconnect session '" + loginUserName + "'");
          disconnected = true;
          // Removed under the cache lock that login holds for its lookup, so a later login no
          // longer finds this session and builds a new one.
          imapSessionCache.remove(loginUserName);
        }
        try {
          sessionController.disconnect();
        } catch (Exception e) {
          // Do nothing
        }
        sessionController = null;
      }
    }
    return disconnected;
  }

  /**
   * Reconnects the controller if needed and then looks up this session's own cache entry by user
   * name.
   */
  public void keepAlive() throws Exception {
    if (logger.isDebugEnabled())
      logger.debug("Keep session '" + loginUserName + "' alive");
    sessionController.reconnectIfNeeded();
    imapSessionCache.get(loginUserName);
  }

  /**
   * Takes the mailbox lock and then the connections lock, the same order the mutation methods use,
   * so the mailbox cache and the selection table change together.
   */
  public ImapSelectedMailboxBean selectMailbox(Long mailboxId, ImapConnectionBean connectionBean, boolean selectReadOnly) throws Exception {
    ImapSelectedMailboxBean selectedMailboxBean;
    synchronized (maiboxAccessSyncer) {
      synchronized (connectionsSyncer) {
        long connectionId = connectionBean.getConnectionId();
        ImapMailboxBean mailboxBean = null;
        if (mailboxes.containsKey(mailboxId)) {
          logger.info("IMAP #" + connectionId + " Select mailbox '" + mailboxId + "' -> Already cached");
          mailboxBean = (ImapMailboxBean) mailboxes.get(mailboxId);
        } else {
          logger.info("IMAP #" + connectionId + " Select mailbox '" + mailboxId + "' -> Init1 start");
          mailboxBean = initializeMailbox(mailboxId);
        }
        // Check if we can set the \Recent flag to this connection
        boolean isRecentConnection = false;
        // Only the first connection to select a mailbox, across all sessions, books \Recent;
        // example: connection 3 selects mailbox 10 first and stores {10:"3"}, then connection 5
        // selecting 10 gets false until 3 unselects.
        synchronized (recentConnectionsSyncer) {
          if (!recentConnections.containsKey(mailboxId)) {
            recentConnections.put(mailboxId, "" + connectionId); // We are the first selector -> set the \Recent flag to this connection
            isRecentConnection = true;
            logger.debug("IMAP #" + connectionId + " Mailbox '" + mailboxId + "' selected as \\Recent");
          }
        }
        selectedMailboxBean = mailboxBean.select(connectionBean, isRecentConnection);
        selectedMailboxBean.setSelectedReadOnly(selectReadOnly);
        // Records the selection so the add, update and expunge fan-outs reach this connection.
        connections.put("" + connectionId, selectedMailboxBean); // Update the connections hashtable
        connectionBean.setSelectedMailboxBean(selectedMailboxBean);
      }
    }
    return selectedMailboxBean;
  }

  /**
   * Loads or reuses the mailbox bean like selectMailbox but leaves the connection's selection and
   * the \Recent booking alone.
   */
  public ImapMailboxBean getMailbox(Long mailboxId, ImapConnectionBean connectionBean) throws Exception {
    synchronized (maiboxAccessSyncer) {
      ImapMailboxBean mailboxBean = null;
      long connectionId = connectionBean.getConnectionId();
      if (mailboxes.containsKey(mailboxId)) {
        logger.info("IMAP #" + connectionId + " Get mailbox '" + mailboxId + "' -> Already cached");
        mailboxBean = (ImapMailboxBean) mailboxes.get(mailboxId);
      } else {
        logger.info("IMAP #" + connectionId + " Get mailbox '" + mailboxId + "' -> Init");
        mailboxBean = initializeMailbox(mailboxId);
      }
      return mailboxBean;
    }
  }

  /**
   * Callers hold maiboxAccessSyncer; the bean is loaded through the session's current controller
   * and cached so later lookups skip the backend.
   */
  private ImapMailboxBean initializeMailbox(Long mailboxId) throws Exception {
    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(sessionController);
    ImapMailboxBean mailboxBean = mailboxHelper.getMailbox(mailboxId, imapSettings);
    mailboxes.put(mailboxId, mailboxBean);
    return mailboxBean;
  }

  /**
   * If this connection holds the \Recent booking for its selected mailbox, clears the \Recent
   * flags in the backend unless it was selected read-only, then frees the booking so the next
   * selector can take it.
   */
  public void unselectMailbox(ImapConnectionBean connectionBean) {
    if (connectionBean.getSelectedMailboxBean() != null) {
      Long mailboxId = connectionBean.getSelectedMailboxBean().getMailboxBean().getId();

      boolean isRecentConnection = false;
      // Find out if this connection holds the \Recent flags
      synchronized (recentConnectionsSyncer) {
        if (recentConnections.containsKey(mailboxId)) {
          // Recent booking present
          long recentConnectionId = Long.parseLong((String) recentConnections.get(mailboxId));
          if (connectionBean.getConnectionId() == recentConnectionId)
            isRecentConnection = true;
        }
      }
      if (isRecentConnection) {
        if (!connectionBean.getSelectedMailboxBean().isSelectedReadOnly()) {
          // Remove all \Recent flags
          logger.info("IMAP #" + connectionBean.getConnectionId() + " Delete \\Recent flags from mailbox '" + mailboxId + "'");
          ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(sessionController);
          mailboxHelper.removeRecentFlags(connectionBean.getSelectedMailboxBean());
        }
      }
      // Remove the recent connection entry
      synchronized (recentConnectionsSyncer) {
        if (isRecentConnection)
          recentConnections.remove(mailboxId);
      }
    }
    // Unselect the connection
    synchronized (connectionsSyncer) {
      // The connection stays registered with a null value instead of being removed, so it still
      // counts toward keeping the session alive.
      connections.put("" + connectionBean.getConnectionId(), null);
      connectionBean.setSelectedMailboxBean(null);
    }
  }

  /**
   * Returns -1 when no connection holds the \Recent booking for the mailbox.
   */
  public long getRecentConnectionId(Long mailboxId) {
    long recentConnectionId = -1;
    synchronized (recentConnectionsSyncer) {
      if (recentConnections.containsKey(mailboxId))
        recentConnectionId = Long.parseLong((String) recentConnections.get(mailboxId));
    }
    return recentConnectionId;
  }

  /**
   * Returns the session's own table, not a copy, so changes a caller makes show up in the mailbox
   * cache.
   */
  public Hashtable getMailBoxHash() {
    return mailboxes;
  }

  /**
   * New messages were added to a mailbox.
   *
   * @param mailboxId
   * @param messageBeans
   * @param myConnectionId
   * @throws Exception
   */
  public void addMailboxMessages(Long mailboxId, ArrayList messageBeans, long myConnectionId) throws Exception {
    // Does nothing for a mailbox id not yet loaded into this session; otherwise the shared bean
    // gets the new messages first, then each selecting connection is told through addMyMessages if
    // it is the acting one, or addMessages if not.
    synchronized (maiboxAccessSyncer) {
      synchronized (connectionsSyncer) {
        if (mailboxes.containsKey(mailboxId)) {
          ImapMailboxBean mailboxBean = (ImapMailboxBean) mailboxes.get(mailboxId);
          ImapSelectedMailboxBean selectedMailboxBean;
          ArrayList messageUniqueIds = new ArrayList();
          int msgLen = messageBeans.size();
          // First update the internal mailbox bean
          for (int i = 0; i < msgLen; i++) {
            ImapMessageBean messageBean = (ImapMessageBean) messageBeans.get(i);
            mailboxBean.addMessageBean(messageBean);
            messageUniqueIds.add(messageBean.getUniqueId());
          }
          // A real acting connection id puts the new unique ids on the listener's ignore list,
          // while -1 leaves that list unchanged; example: messages with ids 41 and 42 added by
          // connection 3 put [41, 42] on it.
          if (myConnectionId != -1)
            // Update update listener ignore list
            updateListener.addIgnoreNew(messageUniqueIds);

          // Now update all connections where this mailbox is selected
          String tempConnId, myConnectionIdStr;
          myConnectionIdStr = "" + myConnectionId;
          Collection keys = connections.keySet();
          Iterator keysIter = keys.iterator();
          while (keysIter.hasNext()) {
            tempConnId = (String) keysIter.next();
            selectedMailboxBean = (ImapSelectedMailboxBean) connections.get(tempConnId);
            if (selectedMailboxBean != null && selectedMailboxBean.getMailboxBean().getId().equals(mailboxId)) {
              // Connection is working on this mailbox
              if (tempConnId.equals(myConnectionIdStr)) {
                // This is my connection. Update the state in ImapSelectedMailboxBean
                selectedMailboxBean.addMyMessages(messageBeans);
              } else {
                // Other connection. Do an addMessages
                selectedMailboxBean.addMessages(messageBeans);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Callback function
   *
   * @param mailboxId
   * @param messageBeans
   * @throws Exception
   */
  public void updateMailboxMessages(Long mailboxId, ArrayList messageBeans) throws Exception {
    // Reads only the first bean to choose removeFlags, so an empty list throws
    // IndexOutOfBoundsException; it passes hasDeletedFlag true, no acting connection (-1) and
    // silent false.
    ImapMessageBean messageBean = (ImapMessageBean) messageBeans.get(0);
    updateMailboxMessages(mailboxId, messageBeans, true, !messageBean.getIsDeleted(), -1, false);
  }

  /**
   * A method that updates flags/numbers of messages in a mailbox
   *
   * @param mailboxId
   * @param messageBeans
   * @param hasDeletedFlag
   *          Whether the ImapMessageBeans in messageBeans have the \Deleted flag
   * @param removeFlags
   *          Whether we should remove the flags for my connection
   * @param myConnectionId
   * @throws Exception
   */
  public void updateMailboxMessages(Long mailboxId, ArrayList messageBeans, boolean hasDeletedFlag, boolean removeFlags, long myConnectionId, boolean silent) throws Exception {
    // Unlike addMailboxMessages, selecting connections are updated before the shared mailbox bean;
    // the acting connection gets updateMyMessages with the flag options, the others get
    // updateMessages.
    synchronized (maiboxAccessSyncer) {
      synchronized (connectionsSyncer) {
        if (mailboxes.containsKey(mailboxId)) {
          String tempConnId, myConnectionIdStr;
          myConnectionIdStr = "" + myConnectionId;
          Collection keys = connections.keySet();
          Iterator keysIter = keys.iterator();
          while (keysIter.hasNext()) {
            tempConnId = (String) keysIter.next();
            ImapSelectedMailboxBean selectedMailboxBean = (ImapSelectedMailboxBean) connections.get(tempConnId);
            if (selectedMailboxBean != null && selectedMailboxBean.getMailboxBean().getId().equals(mailboxId)) {
              // Connection is working on this mailbox
              if (tempConnId.equals(myConnectionIdStr)) {
                // This is my connection. Update the state in ImapSelectedMailboxBean
                selectedMailboxBean.updateMyMessages(messageBeans, hasDeletedFlag, removeFlags, silent);
              } else {
                // Other connection. Do an updateMessages
                selectedMailboxBean.updateMessages(messageBeans);
              }
            }
          }
          // Update main mailbox bean too
          ImapMailboxBean mailboxBean = (ImapMailboxBean) mailboxes.get(mailboxId);
          ArrayList updatedMessageUniqueIds = new ArrayList();
          ArrayList expungedMessageUniqueIds = new ArrayList();
          // Every bean updates the shared mailbox, and expunged ones are also deleted from it;
          // example: A expunged and B changed give updated [A, B] and expunged [A].
          for (int i = 0, msgLen = messageBeans.size(); i < msgLen; i++) {
            ImapMessageBean messageBean = (ImapMessageBean) messageBeans.get(i);
            mailboxBean.updateMessageBean(messageBean);
            updatedMessageUniqueIds.add(messageBean.getUniqueId());
            if (messageBean.getIsExpunged()) {
              // Delete now the message from the mailboxBean
              mailboxBean.deleteMessageBean(messageBean.getUniqueId());
              expungedMessageUniqueIds.add(messageBean.getUniqueId());
            }
          }
          // The ignore lists are fed only when a real acting connection id was given, not for the
          // -1 callback path.
          if (myConnectionId != -1) {
            // Update update listener ignore lists
            updateListener.addIgnoreUpdated(updatedMessageUniqueIds);
            updateListener.addIgnoreExpunged(expungedMessageUniqueIds);
          }
        }
      }
    }
  }

  /**
   * Deletes the ids from the shared mailbox bean first, then tells the acting connection through
   * expungeMyMessages and every other selecting connection through expungeMessages; the ids must
   * be Long values.
   */
  public void expungeMailboxMessages(Long mailboxId, ArrayList messageUniqueIds, long myConnectionId) throws Exception {
    synchronized (maiboxAccessSyncer) {
      synchronized (connectionsSyncer) {
        if (mailboxes.containsKey(mailboxId)) {
          ImapMailboxBean mailboxBean = (ImapMailboxBean) mailboxes.get(mailboxId);
          // Remove the expunged messages from the internal mailbox representation
          for (int i = 0, msgLen = messageUniqueIds.size(); i < msgLen; i++)
            mailboxBean.deleteMessageBean((Long) messageUniqueIds.get(i));

          // Only a real acting connection id puts the expunged ids on the listener's ignore list.
          if (myConnectionId != -1)
            // Update the update listener ignore list
            updateListener.addIgnoreExpunged(messageUniqueIds);

          String tempConnId, myConnectionIdStr;
          myConnectionIdStr = "" + myConnectionId;
          Collection keys = connections.keySet();
          Iterator keysIter = keys.iterator();
          while (keysIter.hasNext()) {
            tempConnId = (String) keysIter.next();
            ImapSelectedMailboxBean selectedMailboxBean = (ImapSelectedMailboxBean) connections.get(tempConnId);
            if (selectedMailboxBean != null && selectedMailboxBean.getMailboxBean().getId().equals(mailboxId)) {
              // Connection is working on this mailbox
              if (tempConnId.equals(myConnectionIdStr)) {
                // This is my connection. Update the state in ImapSelectedMailboxBean
                selectedMailboxBean.expungeMyMessages(messageUniqueIds);
              } else {
                // Other connection. Do an expungeMessages
                selectedMailboxBean.expungeMessages(messageUniqueIds);
              }
            }
          }
        }
      }
    }
  }

  public ImapSettings getImapSettings() {
    return imapSettings;
  }

  /**
   * Returns null once disconectSession has ended the session.
   */
  public SessionController getSessionController() {
    return sessionController;
  }
}
