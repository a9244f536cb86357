/*
 * Stamps the current date as the last access date on session info objects whose ids arrive in JMS
 * messages, and does it in batches inside one transaction. start schedules an init task that
 * checks every second until the server reports it has started. It then registers a
 * JMSEventListenerBean with the event controller and subscribes to "updateSessionInfoListener".
 * onMessage queues each message and then, under syncTimer, moves queued messages into msgVector.
 * The batch is flushed at once when the count passes amountToCollect, or otherwise by a timer task
 * once idleTimer milliseconds pass without a new message.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

public class UpdateSessionInfoService implements UpdateSessionInfoServiceMBean, MessageListener, JMSEventListenerInterface {

  private Vector messageConnectionHolders = new Vector();
  private boolean isStarted = false;
  private Vector queue = new Vector();
  private Timer timer = null;
  private Timer initTimer = null;
  private int amount = 0;
  /**
   * Idle delay in milliseconds before a batch below the threshold is flushed.
   */
  private int idleTimer = 500;
  /**
   * A flush happens when amount exceeds this, so with 100 the 101st message since the last reset
   * triggers it.
   */
  private int amountToCollect = 100;
  private SessionController sessionController = null;
  private Vector msgVector = new Vector();
  private JMSEventListenerBean jmsBean = null;
  private JMSEventController eventController = null;
  /**
   * When set, onMessage drops its subscriptions instead of handling the message.
   */
  public static boolean killTest = false;

  /**
   * Lock shared by onMessage and the flush timer task, since both change msgVector and amount.
   */
  public static Object syncTimer = new Object();

  public void start() {
    System.err.println("---------- Starting UpdateSessionInfo Service -------------");
    ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
    startLogger.writeDescToFile("Starting updatesessioninfo service...\n\n", "");
    try {
      InitializeTask initTask = new InitializeTask();
      initTask.setJmsEventListener(this);
      this.initTimer = new Timer(true);
      // The timer is a daemon; the first check runs after 1 s and then each second until
      // InitializeTask cancels it.
      this.initTimer.schedule(initTask, 1000L, 1000L);
    } catch (Exception ex) {
      ex.printStackTrace(System.err);
    }

  }

  public void stop() {
    System.err.println("---------- Stopping UpdateSessionInfo Service  -------------");
    if (this.initTimer != null) {
      this.initTimer.cancel();
    }
    this.disconnectEvents();
    if (this.jmsBean != null) {
      this.jmsBean.setRemoveEvent(true);
    }
  }

  private void connectEvents() {
    try {
      MessageUtils messageUtils = new MessageUtils();
      this.messageConnectionHolders.addElement(messageUtils.registerSubScriber(this, "updateSessionInfoListener"));
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }

  }

  /**
   * Failures are swallowed per holder, so one broken subscription does not keep the rest from
   * being unregistered before the list is cleared.
   */
  private void disconnectEvents() {
    int len = this.messageConnectionHolders.size();
    MessageUtils mu = new MessageUtils();
    MessageConnectionHolder messageConnectionHolder = null;

    for (int i = 0; i < len; i++) {
      try {
        messageConnectionHolder = (MessageConnectionHolder) this.messageConnectionHolders.elementAt(i);
        mu.unregisterSubScriber(messageConnectionHolder);
        messageConnectionHolder = null;
      } catch (Exception e) {
      }
    }

    messageConnectionHolders.clear();
  }

  /**
   * Leaves exactly one fresh subscription in messageConnectionHolders.
   */
  public void reconnectEvent() {
    this.disconnectEvents();
    this.connectEvents();
  }

  public void sendCheckEvent() {
    this.eventController.sendMyEvent(this.jmsBean, "updateSessionInfoListener");
  }

  /**
   * Test-and-set: the first caller gets false and sets the flag, and later callers get true until
   * onMessage resets it.
   */
  private synchronized boolean isStarted() {
    if (this.isStarted) {
      return true;
    }
    this.isStarted = true;
    return false;
  }

  /**
   * With a message, it enqueues and returns null; with null, it removes and returns the oldest
   * queued message, or null when the queue is empty.
   */
  private synchronized Message queueing(Message msg) {
    if (msg != null) {
      // Messages that checkMyEvent reports for this bean, such as those sent by sendCheckEvent,
      // are not queued.
      if (!this.eventController.checkMyEvent(this.jmsBean, msg)) {
        this.queue.addElement(msg);
      }
      return null;
    }
    Message nextMessage = null;
    if (this.queue.size() > 0) {
      nextMessage = (Message) this.queue.elementAt(0);
      this.queue.removeElementAt(0);
    }
    return nextMessage;
  }

  public void onMessage(Message msg) {
    
  if (killTest)
  {
    System.err.println(" <<<<<<<<<<< Making a kill Test >>>>>>>>>>>");
    disconnectEvents();
    return;
  }
    
  // The message is queued before syncTimer is taken, so messages arriving during a flush wait in
  // the queue and are drained afterwards.
  this.queueing(msg);
  synchronized (syncTimer) {

    if (this.isStarted()) {
      return;
    }

    while ((msg = this.queueing(null)) != null) {
      this.amount++;
      try {

        this.msgVector.addElement(msg);
        if (this.amount > this.amountToCollect) {
          if (this.timer != null) {
            this.timer.cancel();
          }

          this.amount = 0;
          this.updateSessionInfo();

        } else {
          // Below the threshold, each message restarts the idle timer, so a burst is flushed 500
          // ms after its last message.
          if (this.timer != null) {
            this.timer.cancel();
          }
          UpdateSessionInfoTimerTask timerTask = new UpdateSessionInfoTimerTask();
          this.timer = new Timer(true);
          this.timer.schedule(timerTask, this.idleTimer);
        }

      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }

    // Reset so that the next onMessage call can drain the queue again.
    this.isStarted = false;
  }
  }

  /**
   * Opens a transaction, connects, and sets the access date for every id in msgVector. Callers
   * hold syncTimer, so msgVector does not grow during the loop.
   */
  private void updateSessionInfo() throws Exception {
    RoiTransactionHandler rth = null;
    int taken = -1;
    try {
      rth = new RoiTransactionHandler();
      rth.begin();
      this.connect();

      Long id = null;
      SessionInfoObjectClientBean sessionInfoObject = null;

      int len = this.msgVector.size();

      for (taken = 0; taken < len; taken++) {

        // Reads in place; the batch leaves the vector only after the transaction has ended. If a
        // pass throws, only the failing message is dropped and the others stay for the next flush.
        Message msg = (Message) this.msgVector.elementAt(taken);
        id = (Long) msg.getObjectProperty("value");

        sessionInfoObject = (SessionInfoObjectClientBean) this.sessionController.getInternalObjectById(id);
        sessionInfoObject.setSiLastAccessDate(new Date());

      }
      rth.end();
      rth = null;
      // Uses len, captured before the loop, to remove exactly the processed entries once the
      // transaction has ended.
      this.msgVector.subList(0, len).clear();
    } finally {
      if (rth != null) {
        rth.abort();
        // If begin or connect throws, taken stays -1 and nothing is removed. If end throws, taken
        // equals len, which equals the size, so nothing is removed either.
        if (taken >= 0 && taken < this.msgVector.size()) {
          this.msgVector.removeElementAt(taken);
        }
      }
    }
  }

  /**
   * Creates the controller on first use as the configured system user. A failure here is only
   * printed and leaves it null, so the next call tries again.
   */
  private void connect() throws Exception {
    if (this.sessionController == null) {
      try {
        RoiProperties rp = new RoiProperties();
        CredentialObject credential = new CredentialObject();
        credential.setUserName(rp.getRoiSystemUser());
        credential.setAuthInterface(new ServiceAuthInterface());
        credential.setModulInfo("UpdateSessionInfoService");
        this.sessionController = SessionController.connect(credential);
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    } else {
      this.sessionController.reconnectIfNeeded();
    }
  }



  /**
   * TimerTask wird nach abgelaufenem Timer aufgerufen, um per updateSessionInfo
   * das SessionInfoObject der jeweiligen Session zu aktualisieren.
   */
  private class UpdateSessionInfoTimerTask extends TimerTask {

    public void run() {
      timer = null;
      synchronized (syncTimer) {
        // Restarts the message count, since this flush empties the batch that the count referred
        // to.
        amount = 0;
        try {
          updateSessionInfo();
        } catch (Exception e) {
        }
      }
    }
  }

  private class InitializeTask extends TimerTask {

    private JMSEventListenerInterface jmsEventListener = null;

    public void run() {
      // Does nothing until the server is up; once it is, it cancels initTimer so registration runs
      // a single time.
      if (ServiceUtils.systemStarted()) {
        synchronized (ServiceUtils.synchronizer) {
          System.err.println("UpdateSessionInfoService: Server is started");
          initTimer.cancel();
          try {
            jmsBean = new JMSEventListenerBean();
            // The id includes the listener's hash code, which here is this service.
            jmsBean.setId("UpdateSessionInfoService_" + this.jmsEventListener.hashCode());
            jmsBean.setJmsEventListener(this.jmsEventListener);
            eventController = JMSEventController.getInstance();
            eventController.registerListener(jmsBean);
            connectEvents();

          } catch (Exception e) {
            e.printStackTrace(System.err);
          }
        }
      }
    }

    public void setJmsEventListener(JMSEventListenerInterface jmsEventListener) {
      this.jmsEventListener = jmsEventListener;
    }
  }
}
