/*
 * Keeps cached objects current by draining the tometadatainheritanceindex table of object ids, one
 * row at a time, and for each id invalidating the cached objects linked to it and sending
 * update-path events for them. start schedules a daemon timer that polls every second until
 * ServiceUtils.autoupdateFinished. The timer task then registers a JMS event listener bean and
 * subscribes to "metaDataInheritanceIndexListener". Each incoming message that is not the
 * service's own check event adds a token to an in-memory queue. Only the thread that claims the
 * isStarted flag drains: for each token it handles and deletes rows, oldest SORTID first, until
 * none with an id above zero remain; other threads only enqueue. The session controller is created
 * lazily by connect and is shared by all passes.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.ejb.client.beans.AttributeRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * The ROI system user is used for the session.
 * 
 */
public class MetaDataInheritanceIndexService implements MetaDataInheritanceIndexServiceMBean, MessageListener, JMSEventListenerInterface {
  /**
   * Token counter; every queueing call increments it, so queued tokens are increasing values.
   */
  private long count = 0;
  /**
   * Drain claim: true while one thread is draining. It is set by isStarted() and cleared by
   * nextOrRelease(), both under the instance lock.
   */
  private boolean isStarted = false;

  private MessageConnectionHolder messageConnectionHolder = null;

  private SessionController sessionController = null;

  private Timer initTimer = null;

  /**
   * Pending tokens. Their values are never read; each token only causes one more full drain of the
   * table. It is accessed only through the synchronized queueing method.
   */
  private List<Long> queue = new ArrayList<Long>();

  private JMSEventListenerBean jmsBean = null;
  private JMSEventController eventController = null;

  public static boolean killTest = false;

  private long amount = 0;

  /**
   * Handler of the running handleAllAttached call, kept in a field so that its finally block can
   * abort it when end was not reached.
   */
  private RoiTransactionHandler globalRTH = null;

  public static boolean stopTest = false;

  @Override
  public void start() {
    System.out.println("---------- Starting MetaDataInheritance Index Service -------------");
    ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
    startLogger.writeDescToFile("Starting metadatainheritance service...\n\n", "");

    try {
      InitializeTask t = new InitializeTask();
      t.setJmsEventListener(this);
      // A daemon timer, so it does not keep the JVM alive; it fires after 1 s and then every 1000
      // ms until InitializeTask cancels it.
      initTimer = new Timer(true);
      initTimer.schedule(t, 1000, 1000);

    } catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
  }

  @Override
  public void stop() {
    System.out.println("---------- Stopping MetaDataInheritance Index Service -------------");

    if (initTimer != null) {
      // The init task may still be polling if autoupdate never finished, so the timer is cancelled
      // here.
      initTimer.cancel();
    }

    try {
      // Unsubscribe failures are swallowed so that the listener bean is still flagged for removal
      // below.
      disconnectEvents();
    } catch (Exception e) {
    }

    if (jmsBean != null) {
      jmsBean.setRemoveEvent(true);
    }
  }

  private void connectEvents() {
    try {
      MessageUtils mu = new MessageUtils();
      messageConnectionHolder = mu.registerSubScriber(this, "metaDataInheritanceIndexListener");
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }
  }

  private void disconnectEvents() {
    try {
      MessageUtils mu = new MessageUtils();
      mu.unregisterSubScriber(messageConnectionHolder);
    } catch (Exception e) {
    }
  }

  @Override
  public void reconnectEvent() {
    // Drops the current subscription before opening a new one, so messageConnectionHolder ends up
    // holding the new connection.
    disconnectEvents();
    connectEvents();
  }

  @Override
  public void sendCheckEvent() {
    // Sends a check event through the listener bean; onMessage recognises such events with
    // checkMyEvent and skips them.
    eventController.sendMyEvent(jmsBean, "metaDataInheritanceIndexListener");
  }

  /**
   * Test-and-set: returns false only to the caller that takes the claim, and true to every caller
   * while the claim is held.
   */
  private synchronized boolean isStarted() {
    if (isStarted) {
      return true;
    } else {
      isStarted = true;
      return false;
    }
  }

  /**
   * Takes the next token; when none is left, releases the claim under the same lock.
   */
  private synchronized Long nextOrRelease() {
    // Because a token is either taken here or enqueued before this lock is held, a message
    // arriving during release cannot be left unhandled: either this loop takes it, or its own
    // isStarted() call finds the claim free.
    Long next = queueing(null);
    if (next == null) {
      isStarted = false;
    }
    return next;
  }

  /**
   * A non-null argument enqueues the incremented counter and returns null; a null argument removes
   * and returns the oldest token, or null when empty. Example: with count 4, queueing(x) makes
   * count 5 and queues 5; queueing(null) then makes count 6 and returns 5.
   */
  private synchronized Long queueing(Long count2) {
    count++;
    if (count2 != null) {
      queue.add(count);
    } else {
      if (queue.size() > 0) {
        count2 = queue.remove(0);
        return count2;
      }
      return null;

    }
    return null;
  }

  @Override
  public void onMessage(Message msg) {
    if (!eventController.checkMyEvent(jmsBean, msg)) {
      System.out.println("==== MetaDataInheritance Index Service, got event ====");
      // The value passed only has to be non-null to enqueue; queueing returns null here.
      Long count2 = new Long(count);
      count2 = queueing(count2);

      // Only the claim winner drains; every other caller returns after enqueuing its token.
      if (!isStarted()) {
        while ((count2 = nextOrRelease()) != null) {
          try {
            boolean hasMore = true;
            // Each pass handles and deletes one row, so the loop ends only when no row with an id
            // above zero is found.
            while (hasMore) {
              // Called before each row so a dropped session is reconnected.
              connect();
              long min = -1;
              long id = -1;

              ConnectionUtils connectionUtils = new ConnectionUtils(null);
              try (Connection con = connectionUtils.getConnection();) {
                // find the oldest entry
                try (PreparedStatement stmt = con.prepareStatement("select min(SORTID) from tometadatainheritanceindex");
                    ResultSet rs = stmt.executeQuery();) {
                  if (rs != null) {
                    if (rs.next()) {
                      // On an empty table MIN yields SQL NULL, which getLong reads as 0, so the
                      // next query runs with SORTID 0.
                      min = rs.getLong(1);
                    }
                  }
                }
                // load the items where this id is set

                if (min >= 0) {
                  // If several rows share the minimum SORTID, only the first returned is taken;
                  // the rest are handled on later passes.
                  try (PreparedStatement stmt = con.prepareStatement("select ID,SORTID from tometadatainheritanceindex where SORTID = ? ");) {
                    stmt.setLong(1, min);
                    try (ResultSet rs = stmt.executeQuery();) {
                      if (rs != null) {
                        if (rs.next()) {
                          id = rs.getLong(1);
                        }
                      }
                    }

                  }

                }
              }

              if (id > 0) {
                try {
                  // Failures are only printed and the row is still deleted below, so a failing id
                  // is not picked up again.
                  handleAllAttached(id);
                } catch (Exception ex) {
                  ex.printStackTrace();
                }

                connect();
                // The delete runs in its own Transaction and is committed explicitly before the
                // connection closes.
                try (Transaction transaction = new Transaction();) {
                  connectionUtils = new ConnectionUtils(null);
                  try (Connection con = connectionUtils.getConnection();) {
                    try (PreparedStatement stmt = con.prepareStatement("delete from tometadatainheritanceindex where ID=?");) {
                      stmt.setLong(1, id);
                      stmt.execute();
                    }
                    transaction.commit();
                  }
                }
              } else {
                hasMore = false;
              }
            }
          } catch (Throwable th) {
            th.printStackTrace(System.err);
          }
        }
        // The claim taken in isStarted() is released by nextOrRelease() once the queue is empty.
      }
    }
  }

  private void handleAllAttached(long id) throws Exception {
    try {
      // Counts left objects handled since the current transaction handler began.
      amount = 0;
      globalRTH = new RoiTransactionHandler();
      globalRTH.begin();
      GlobalObjectClientBean go = null;
      try {
        // A failed lookup leaves go null, so nothing is invalidated, yet the caller still deletes
        // the row.
        go = sessionController.getGlobalObjectById(new Long(id));
      } catch (Exception ex) {
      }
      ;

      MessageUtils messageUtils = new MessageUtils();

      if (go != null) {
        // For each leftward attribute relation of go, the left object and the global objects whose
        // main object it is are invalidated and get update-path events.
        RelationObjectClientBean[] toInvalidate = go.getLeftwardRelations(AttributeRelationObjectClientBean.CLASS_NAME);

        if (toInvalidate != null) {
          int len = toInvalidate.length;
          for (int i = 0; i < len; i++) {
            GlobalObjectClientBean leftObject = null;
            try {
              leftObject = toInvalidate[i].getLeftObject();
            } catch (Exception ex) {
            }
            ;
            if (leftObject != null) {
              // The left object is skipped when it is go's own main object.
              if (!go.getMainObjectId().equals(leftObject.getId())) {
                SuperObjectClientCachedBean.invalidateCachedObject(leftObject.getId());
                messageUtils.sendUpdatePathEvent(leftObject, null);
              }

              // Finds the global objects whose MAINOBJECT attribute points at leftObject; the
              // check below excludes leftObject itself.
              SuperObjectClientBean[] superObjects = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE,
                  leftObject, false, sessionController.getClassObject(GlobalObjectClientBean.CLASS_NAME));

              if (superObjects != null) {
                int lenS = superObjects.length;
                for (int j = 0; j < lenS; j++) {
                  if ((superObjects[j] instanceof GlobalObjectClientBean) && (superObjects[j].getId().longValue() != leftObject.getId().longValue())) {
                    SuperObjectClientCachedBean.invalidateCachedObject(superObjects[j].getId());
                    messageUtils.sendUpdatePathEvent(superObjects[j], null);
                  }
                }
              }
              amount++;
            }
            // Batching: once more than 1000 left objects are handled, the handler is ended and a
            // new one begun, e.g. after object 1001 the count restarts at 0.
            if (amount > 1000) {
              globalRTH.end();
              globalRTH.begin();
              amount = 0;
            }
          }
        }
      }
      globalRTH.end();
      // Clearing the field marks success so finally skips abort; on an exception the field still
      // holds the handler and abort runs.
      globalRTH = null;
    } catch (Exception e) {
      e.printStackTrace(System.err);
      throw e;
    } finally {
      if (globalRTH != null) {
        try {
          globalRTH.abort();
        } catch (Exception ex) {
        }
        ;
      }
    }
  }

  private void connect() throws Exception {
    // The first call creates a session for the ROI system user; later calls only reconnect if
    // needed. A failed connect leaves the field null, so the next call tries again.
    if (sessionController == null) {
      try {
        RoiProperties rp = new RoiProperties();

        CredentialObject credential = new CredentialObject();
        credential.setUserName(rp.getRoiSystemUser());
        credential.setModulInfo("MetaDataInheritanceIndexService");

        credential.setAuthInterface(new ServiceAuthInterface());
        sessionController = SessionController.connect(credential);
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    } else {
      sessionController.reconnectIfNeeded();
    }
  }

  private class InitializeTask extends TimerTask {
    private JMSEventListenerInterface jmsEventListener = null;
    @Override
    public void run() {
      if (ServiceUtils.autoupdateFinished()) {
        synchronized (ServiceUtils.synchronizer) {
          System.out.println("MetaDataInheritanceIndexService: Server is started");
          // Stops further polling; the registration below runs once, under
          // ServiceUtils.synchronizer.
          initTimer.cancel();

          try {
            jmsBean = new JMSEventListenerBean();
            // The listener's hashCode makes the bean id differ between instances.
            jmsBean.setId("MetaDataInheritanceIndexService_" + jmsEventListener.hashCode());
            jmsBean.setJmsEventListener(jmsEventListener);
            eventController = JMSEventController.getInstance();
            eventController.registerListener(jmsBean);
            // The subscription opens only after jmsBean and eventController are set, since
            // onMessage dereferences both.
            connectEvents();
          } catch (Exception e) {
            e.printStackTrace(System.err);
          }
        }
      }
    }

    public void setJmsEventListener(JMSEventListenerInterface jEL) {
      this.jmsEventListener = jEL;
    }
  }
}
