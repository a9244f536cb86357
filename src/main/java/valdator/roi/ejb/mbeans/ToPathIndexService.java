/*
 * Collects object ids announced by JMS messages on the updateToPathListener subscription, records
 * each id once in the topathindex table and then publishes a pathIndexListener event. start()
 * schedules InitializeTask every second until the system is up. That task opens the session,
 * subscribes this listener, registers with JMSEventController and creates the write timer.
 * onMessage queues messages, and whichever thread wins isStarted() moves their Long "value"
 * properties into idList. ToIndexTimerTask checks idList each second and has writeToPathIndexTable
 * store it in one transaction, putting the ids back if the write fails; import mode pauses both
 * paths.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

public class ToPathIndexService implements ToPathIndexServiceMBean, MessageListener, JMSEventListenerInterface {
  /**
   * Holders returned by registerSubScriber; disconnectEvents unregisters each one and then empties
   * the vector.
   */
  private Vector messageConnectionHolders = new Vector();
  /**
   * True while one onMessage thread is draining queue; set by isStarted() and cleared when that
   * drain ends.
   */
  private boolean isStarted = false;
  /**
   * Messages waiting to be drained; only touched inside the synchronized queueing method.
   */
  private Vector queue = new Vector();
  /**
   * Ids waiting to be written. Writers lock on the list itself, so a write pass and new ids from
   * onMessage never interleave.
   */
  private ArrayList idList = new ArrayList();
  private Timer initTimer = null;
  private Timer toIndexTimer = null;
  private JMSEventListenerBean jmsBean = null;
  private JMSEventController eventController = null;
  public static boolean killTest = false;
  private SessionController sessionController = null;
  /**
   * Lets the first timer tick publish one pathIndexListener event even when no ids are pending.
   */
  private boolean firstRun = true;

  public void start() {
    System.err.println("---------- Starting ToPathIndex Service -------------");
    ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
    startLogger.writeDescToFile("Starting topathindex service...\n\n", "");
    try {
      InitializeTask initTask = new InitializeTask();
      initTask.setJmsEventListener(this);

      // Daemon timer that tries initialization after one second and then every second, until
      // InitializeTask cancels it.
      initTimer = new Timer(true);
      initTimer.schedule(initTask, 1000, 1000);

    } catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
  }

  public void stop() {
    System.err.println("---------- Stopping ToPathIndex Service  -------------");
    // Both timers are cancelled so no init retry or write pass starts after stop. toIndexTimer is
    // nulled so a later InitializeTask run would create a fresh one.
    if (initTimer != null) {
      initTimer.cancel();
    }
    if (toIndexTimer != null) {
      toIndexTimer.cancel();
    }
    toIndexTimer = null;
    disconnectEvents();
    if (jmsBean != null) {
      jmsBean.setRemoveEvent(true);
    }
  }

  private void connectEvents() {
    try {
      killTest = false;

      MessageUtils messageUtils = new MessageUtils();
      messageConnectionHolders.addElement(messageUtils.registerSubScriber(this, "updateToPathListener"));
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }
  }

  private void disconnectEvents() {
    int len = messageConnectionHolders.size();
    MessageUtils mu = new MessageUtils();
    int i = 0;
    // Each unregister failure is swallowed so one broken holder does not keep the rest from being
    // released.
    for (i = 0; i < len; i++) {
      try {
        MessageConnectionHolder messageConnectionHolder = (MessageConnectionHolder) messageConnectionHolders.elementAt(i);
        mu.unregisterSubScriber(messageConnectionHolder);
      } catch (Exception e) {
      }
    }
    messageConnectionHolders.clear();
  }

  public void reconnectEvent() {
    // Disconnecting first keeps a repeated call, such as an InitializeTask retry, from leaving two
    // subscriptions on updateToPathListener.
    disconnectEvents();
    connectEvents();
  }

  public void sendCheckEvent() {
    /*Parallel Event*/
    eventController.sendMyEvent(jmsBean, "updateToPathListener");
  }

  /**
   * Test-and-set under the same lock as queueing: the first caller gets false and becomes the
   * drainer, and later callers get true and leave their message to it. Example: A arrives and
   * drains; B arrives meanwhile, is queued, sees true and returns; A's loop then pops B.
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
   * A non-null message is appended unless eventController.checkMyEvent claims it, and null is
   * returned. A null argument pops the oldest message, or returns null and ends the drain when
   * empty.
   */
  private synchronized Message queueing(Message msg) {
    if (msg != null) {
      /*Parallel Event*/
      if (eventController == null || !eventController.checkMyEvent(jmsBean, msg)) {
        queue.addElement(msg);
      }
      return null;
    } else {
      Message nextMessage = null;
      if (queue.size() > 0) {
        nextMessage = (Message) queue.elementAt(0);
        queue.removeElementAt(0);
      } else {
        isStarted = false;
      }
      return nextMessage;
    }
  }

  public void onMessage(Message msg) {
    // In import mode the message returns before queueing, so ids announced during an import are
    // dropped.
    if (SessionController.getImportMode()) {
      return;
    }

    queueing(msg);
    // Ist schon eine Methode aktiv -> Msg. &uuml;bergeben und fertig
    if (!isStarted()) {
      try {
        while ((msg = queueing(null)) != null) {
          try {
            if (SessionController.getImportMode()) {
              break;
            }

            connect();
            // The "value" property must be a Long. Any other type throws ClassCastException, which
            // is caught below; that message is skipped and the loop goes on.
            Long id = (Long) msg.getObjectProperty("value");
            synchronized (idList) {
              idList.add(id);
            }
          } catch (Exception jmsE) {
            jmsE.printStackTrace();
          }

        }
      } finally {
        // An empty queue has already cleared the flag in queueing(null). After the import mode
        // break or an exception it is cleared here, so the next onMessage can become the drainer.
        if (msg != null) {
          isStarted = false;
        }
      }
    }
  }

  private void connect() throws Exception {
    // The first call logs in as the configured system user. A failure is swallowed and leaves
    // sessionController null, so the next call tries again.
    if (sessionController == null) {
      try {
        RoiProperties rp = new RoiProperties();

        CredentialObject credential = new CredentialObject();

        credential.setUserName(rp.getRoiSystemUser());
        credential.setAuthInterface(new ServiceAuthInterface());
        credential.setModulInfo("PathIndexService");

        sessionController = SessionController.connect(credential);
      } catch (Exception e) {
      }
    } else {
      sessionController.reconnectIfNeeded();
    }
  }

  private void writeToPathIndexTable() throws Exception {
    synchronized (idList) {
      RoiTransactionHandler rth = null;
      // The size is fixed before the loop, and onMessage also locks idList to add, so the list
      // cannot grow meanwhile. Each pass takes the head, so the loop empties the list in arrival
      // order.
      int len = idList.size();
      PreparedStatement ps = null, psel = null;
      String select = null, insert = null;
      Connection conn = null;
      ArrayList taken = new ArrayList();

      if (len > 0) {
        ConnectionUtils cu = new ConnectionUtils(null);

        try

        {
          rth = new RoiTransactionHandler();
          rth.begin();
          conn = cu.getConnection();
          for (int i = 0; i < len; i++) {
            Long id = (Long) idList.get(0);
            idList.remove(0);
            taken.add(id);

            select = "select * from topathindex where ID = ?";

            psel = conn.prepareStatement(select);
            psel.setLong(1, id);

            ResultSet rs = psel.executeQuery();

            // An id already in the table is skipped, so duplicate messages and retried ids produce
            // one row each.
            if (!rs.next()) {
              insert = "insert into topathindex (ID) values (?)";
              ps = conn.prepareStatement(insert);
              System.out.println("PathIndex: added to topathindex: " + id);
              ps.setLong(1, id);
              ps.execute();
              ps.close();
              ps = null;
            }

            rs.close();
            rs = null;
            psel.close();
            psel = null;
          }
          MessageUtils messageUtils = new MessageUtils();
          MessageBean mb = new MessageBean();
          mb.setObjectProperty("value", "path");
          mb.setObjectProperty("eventType", "pathIndexListener");
          // The event is published before rth.end(). A failure here also reaches the catch block,
          // which requeues the ids, and the transaction is aborted.
          messageUtils.publishToTopic("pathIndexListener", mb, true);
          rth.end();
          rth = null;
        } catch (Exception e) {
          e.printStackTrace(System.err);
          // Puts the ids taken so far back at the head in their old order. Example: ids [5, 7, 9]
          // failing on 7 leave taken [5, 7] and list [9], which is restored to [5, 7, 9] for the
          // next tick.
          idList.addAll(0, taken);
        } finally {
          try {
            if (ps != null) {
              ps.close();
            }
            ps = null;
            if (psel != null) {
              psel.close();
            }
            psel = null;
            cu.closeConnection();
          } catch (Exception e) {
            e.printStackTrace(System.err);
          }
          try {
            // rth is still set only when end() was not reached, so abort runs only after a
            // failure.
            if (rth != null) {
              rth.abort();
            }
          } catch (Exception ex) {
          }
        }
      }
    }
  }

  private class ToIndexTimerTask extends TimerTask {
    public void run() {
      // Every exception is swallowed so none can end the Timer thread and with it all later ticks.
      try {
        // A skipped tick leaves idList and firstRun untouched until import mode ends.
        if (SessionController.getImportMode()) {
          return;
        }

        if (idList.size() > 0) {
          writeToPathIndexTable();
        }
        // Beim 1. Start auch direkt den Index aufbauen
        if (firstRun) {
          // Cleared before publishing, so a failed publish is not repeated on later ticks.
          firstRun = false;
          MessageUtils messageUtils = new MessageUtils();
          MessageBean mb = new MessageBean();
          mb.setObjectProperty("value", "path");
          mb.setObjectProperty("eventType", "pathIndexListener");
          messageUtils.publishToTopic("pathIndexListener", mb, true);
        }
      } catch (Exception e) {
      }
    }
  }

  private class InitializeTask extends TimerTask {
    private JMSEventListenerInterface jmsEventListener = null;

    public void run() {
      // Until the system reports started, the tick does nothing and the daemon timer retries a
      // second later.
      if (ServiceUtils.systemStarted()) {
        synchronized (ServiceUtils.synchronizer) {
          try {
            connect();
            reconnectEvent();

            new RoiPropertiesMetaDb(sessionController);

            // Cancelling here stops further init ticks. If any step above throws, this line is not
            // reached and the whole sequence repeats the next second.
            initTimer.cancel();
            System.err.println("ToPathIndexService: Server is started, sessionController: " + sessionController);

            jmsBean = new JMSEventListenerBean();
            // The id embeds the hashCode of the listener that start() passed in, which is this
            // service.
            jmsBean.setId("ToPathIndexService_" + jmsEventListener.hashCode());
            jmsBean.setJmsEventListener(jmsEventListener);
            eventController = JMSEventController.getInstance();
            eventController.registerListener(jmsBean);
          } catch (Exception e) {
            e.printStackTrace(System.err);
          }
          // Reached even when initialization threw, but the null check keeps a retry from starting
          // a second write timer; this Timer is not a daemon.
          if (ToPathIndexService.this.toIndexTimer == null) {
            ToIndexTimerTask indexTT = new ToIndexTimerTask();
            ToPathIndexService.this.toIndexTimer = new Timer();
            ToPathIndexService.this.toIndexTimer.schedule(indexTT, 1000, 1000);
          }
        }
      }
    }

    public void setJmsEventListener(JMSEventListenerInterface jmsEventListener) {
      this.jmsEventListener = jmsEventListener;
    }
  }
}
