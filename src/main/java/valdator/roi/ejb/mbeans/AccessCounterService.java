/*
 * Batches incoming JMS messages about content access and applies them to access counters, one
 * transaction per message. start schedules a one-second polling task that waits for the system to
 * start, registers a JMS event listener bean and subscribes this object to
 * "updateAccessCounterListener". onMessage enqueues each message, and whichever caller holds the
 * drain claim moves queued messages into msgVector. updateAccessCounter flushes a snapshot of
 * msgVector under syncObj, either once more than amountToCollect messages have been drained or
 * when the idle timer fires. stop cancels both timers, unsubscribes, and marks the listener bean
 * for removal.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.ContentInterface;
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

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

public class AccessCounterService
        implements AccessCounterServiceMBean, MessageListener, JMSEventListenerInterface {

    /**
     * Subscription handles returned by registerSubScriber; disconnectEvents unregisters every one
     * and then empties the vector.
     */
    private Vector messageConnectionHolders = new Vector();
    /**
     * Drain claim: isStarted() sets it for the first caller and queueing(null) clears it when the
     * queue runs dry, so only one onMessage call drains at a time.
     */
    private boolean isStarted = false;
    /**
     * Messages waiting to be drained, oldest first; read and written only inside the synchronized
     * queueing method.
     */
    private Vector queue = new Vector();
    private Timer initTimer = null;
    /**
     * Idle flush timer; each reschedule cancels the previous Timer and creates a new daemon one,
     * so this field tracks one pending flush.
     */
    private Timer timer = null;
    /**
     * Messages drained since the last forced flush or timer run, compared against amountToCollect.
     */
    private int amount = 0;
    /**
     * Delay in milliseconds between the last drained message and the idle flush.
     */
    private int idleTimer = 2000;
    /**
     * A flush is forced once amount exceeds this, so with the default it happens on the 1001st
     * drained message.
     */
    private int amountToCollect = 1000;
    private SessionController sessionController = null;
    /**
     * Messages awaiting the next updateAccessCounter; every access locks on the vector itself.
     */
    private Vector msgVector = new Vector();
    private JMSEventListenerBean jmsBean = null;
    private JMSEventController eventController = null;
    /**
     * When set, the next onMessage drops its message and unsubscribes every handle.
     */
    public static boolean killTest = false;

    /**
     * True while updateAccessCounter runs; read without a lock before starting a flush or
     * restarting the idle timer.
     */
    public boolean isInUpdate = false;

    /**
     * Monitor that makes concurrent updateAccessCounter calls run one after the other.
     */
    public Object syncObj = new Object();

    public void start() {
        System.err.println("---------- Starting AccessCounter Service -------------");
        ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
        startLogger.writeDescToFile("Starting accesscounter service...\n\n", "");
        try {
            InitializeTask initTask = new InitializeTask();
            initTask.setJmsEventListener(this);
            initTimer = new Timer(true);
            // Fires every 1000 ms after a 1000 ms delay on a daemon thread; InitializeTask cancels
            // this timer once the system reports started.
            initTimer.schedule(initTask, 1000, 1000);
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    public void stop() {
        System.err.println("---------- Stopping AccessCounter Service  -------------");
        if (initTimer != null) {
            initTimer.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        this.disconnectEvents();
        if (jmsBean != null) {
            // jmsBean stays null if InitializeTask never ran, hence the check.
            jmsBean.setRemoveEvent(true);
        }
    }

    private void connectEvents() {
        try {
            MessageUtils messageUtils = new MessageUtils();
            // A failed subscription is only printed and adds no handle, so no messages arrive
            // until reconnectEvent succeeds.
            messageConnectionHolders.addElement(messageUtils.registerSubScriber(this, "updateAccessCounterListener"));
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    private void disconnectEvents() {
        int len = messageConnectionHolders.size();
        MessageUtils mu = new MessageUtils();
        // Each unregister failure is swallowed so the remaining handles are still released before
        // the vector is cleared.
        for (int i = 0; i < len; i++) {
            try {
                MessageConnectionHolder messageConnectionHolder = (MessageConnectionHolder) messageConnectionHolders
                        .elementAt(i);
                mu.unregisterSubScriber(messageConnectionHolder);
            } catch (Exception e) {
            }
        }
        messageConnectionHolders.clear();
    }

    public void reconnectEvent() {
        // Dropping the old subscriptions first means repeated calls leave a single handle.
        this.disconnectEvents();
        this.connectEvents();
    }

    public void sendCheckEvent() {
        // Needs eventController and jmsBean, which InitializeTask sets; before that both are null.
        eventController.sendMyEvent(jmsBean, "updateAccessCounterListener");
    }

    /**
     * Test-and-set on this object's monitor, the same lock queueing uses: the first caller gets
     * false and holds the claim, later callers get true until the queue is empty again.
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
     * With a message, it enqueues unless the event controller claims it as this service's own
     * check event, and returns null. With null, it pops the oldest message, or returns null and
     * ends the drain when the queue is empty.
     */
    private synchronized Message queueing(Message msg) {
        if (msg != null) {
            if (!eventController.checkMyEvent(jmsBean, msg)) {
                queue.addElement(msg);
            }
        } else {
            Message nextMessage = null;
            if (queue.size() > 0) {
                nextMessage = (Message) queue.elementAt(0);
                queue.removeElementAt(0);
                try {
                    // Ensures sessionController exists before checkMessageObject; any exception is
                    // ignored and the message is still returned.
                    this.connect();
                    MessageUtils mu = new MessageUtils();
                    mu.checkMessageObject(nextMessage, sessionController);
                } catch (Exception e) {
                }
            } else {
                // Releasing the claim under the same lock that enqueues means a message added
                // after this point finds the claim free, and its caller starts a new drain.
                isStarted = false;
            }
            return nextMessage;
        }
        return null;
    }

    public void onMessage(Message msg) {

        // In import mode messages are dropped, not queued.
        if (SessionController.getImportMode()) {
            return;
        }
        if (killTest) {
            System.err.println(" <<<<<<<<<<< Making a kill Test >>>>>>>>>>>");
            this.disconnectEvents();
            return;
        }

        // Enqueueing before trying for the claim ensures the current drainer, or this caller, will
        // pick the message up.
        queueing(msg);

        // Only the caller that gets false drains; all others return right after enqueueing.
        if (!isStarted()) {
            while ((msg = queueing(null)) != null) {
                amount++;
                try {
                    synchronized (msgVector) {
                        msgVector.addElement(msg);
                    }
                    // Example: with amountToCollect 1000, the 1001st message makes amount 1001,
                    // cancels the idle timer and flushes on this thread; amount goes back to 0.
                    if (amount > amountToCollect) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        amount = 0;
                        // If a flush is running, the messages stay in msgVector and that flush's
                        // finally block schedules a timer for them.
                        if (!isInUpdate) {
                            updateAccessCounter();
                        }
                    } else {
                        // Each message below the threshold restarts the delay, so the flush comes
                        // idleTimer ms after the last message.
                        if (!isInUpdate) {
                            if (timer != null) {
                                timer.cancel();
                            }
                            AccessCounterTimerTask timerTask = new AccessCounterTimerTask();
                            timer = new Timer(true);
                            timer.schedule(timerTask, this.idleTimer);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
            }
            // The claim taken in isStarted() is released by queueing(null) once the queue is empty.
        }
    }

    private void updateAccessCounter() throws Exception {
        // Two callers can both pass this unlocked check; syncObj then makes the second wait and
        // run after the first.
        if (isInUpdate) {
            return;
        }
        synchronized (syncObj) {
            isInUpdate = true;
            try {
                RoiTransactionHandler rth = null;
                connect();
                AccessCounterUtils acu = new AccessCounterUtils(sessionController);
                Vector msgVectorClone = null;
                synchronized (msgVector) {
                    // Snapshot and clear under the vector's lock, so onMessage can keep adding
                    // while this batch is applied.
                    msgVectorClone = (Vector) msgVector.clone();
                    msgVector.removeAllElements();
                }
                int len = msgVectorClone.size();
                // Each pass takes element 0 and removes it, so len passes consume the whole
                // snapshot.
                for (int i = 0; i < len; i++) {
                    connect();
                    rth = new RoiTransactionHandler();
                    rth.begin();
                    try {
                        Message msg = (Message) msgVectorClone.elementAt(0);
                        msgVectorClone.removeElementAt(0);
                        // The property is cast and unboxed directly. Any exception aborts this
                        // message's transaction and the loop continues with the rest of this
                        // batch.
                        boolean ignore = ((Boolean) msg.getObjectProperty("ignoreAccessCounterService"))
                                .booleanValue();
                        // Messages marked to be ignored still commit an empty transaction.
                        if (!ignore) {
                            String eventType = (String) msg.getObjectProperty("eventType");
                            Long userId = (Long) msg.getObjectProperty("user");
                            Long id = (Long) msg.getObjectProperty("value");
                            // "updateAccessCounterListener" loads the content object with id
                            // "value" and records an access by "user";
                            // "resetAccessCounterListener" resets that user's counter for the id;
                            // any other type commits nothing.
                            if (eventType.equals("updateAccessCounterListener")) {
                                ContentInterface contentObject = (ContentInterface) sessionController
                                        .getGlobalObjectById(id);
                                acu.setAccessCounter(contentObject, userId);
                            } else if (eventType.equals("resetAccessCounterListener")) {
                                acu.resetUserAccessCounter(id, userId);
                            }
                        }
                        rth.end();
                        // Null marks success, so the finally block aborts only when end() was not
                        // reached.
                        rth = null;
                    } catch (Exception e) {
                        e.printStackTrace(System.err);
                    } finally {
                        if (rth != null) {
                            rth.abort();
                        }
                    }
                }
            } finally {
                synchronized (msgVector) {
                    // Messages added during this flush get their own idle flush.
                    if (msgVector.size() > 0) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        AccessCounterTimerTask timerTask = new AccessCounterTimerTask();
                        timer = new Timer(true);
                        timer.schedule(timerTask, this.idleTimer);
                    }
                }
                // Cleared last, after the reschedule, while syncObj is still held.
                isInUpdate = false;
            }
        }
    }

    private void connect() throws Exception {
        // First call logs in as the configured system user; a failure is printed and leaves
        // sessionController null, so the next call tries again.
        if (sessionController == null) {
            try {
                RoiProperties rp = new RoiProperties();
                CredentialObject credential = new CredentialObject();
                credential.setUserName(rp.getRoiSystemUser());
                credential.setAuthInterface(new ServiceAuthInterface());
                credential.setModulInfo("AccessCounterService");
                sessionController = SessionController.connect(credential);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        } else {
            sessionController.reconnectIfNeeded();
        }
    }

    /**
     * Flushes, then always schedules another run idleTimer ms later, so once started it repeats
     * every 2000 ms by default even without messages.
     */
    private class AccessCounterTimerTask extends java.util.TimerTask {
        public void run() {
            timer = null;
            amount = 0;
            try {
                updateAccessCounter();
            } catch (Exception e) {
            }
            // If the flush's finally block already scheduled a timer for leftovers, it is
            // cancelled and replaced by the one below.
            if (timer != null) {
                timer.cancel();
            }
            AccessCounterTimerTask timerTask = new AccessCounterTimerTask();
            timer = new Timer(true);
            timer.schedule(timerTask, idleTimer);
        }
    }

    private class InitializeTask extends TimerTask {
        private JMSEventListenerInterface jmsEventListener = null;

        public void run() {
            // Keeps polling each second until the system has started, then does its work once.
            if (ServiceUtils.systemStarted()) {
                synchronized (ServiceUtils.synchronizer) {
                    // Cancelling from inside the task lets this run finish but schedules no
                    // further runs.
                    initTimer.cancel();
                    try {
                        jmsBean = new JMSEventListenerBean();
                        jmsBean.setId("AccessCounterService_" + jmsEventListener.hashCode());
                        jmsBean.setJmsEventListener(jmsEventListener);
                        eventController = JMSEventController.getInstance();
                        eventController.registerListener(jmsBean);
                        // Subscribing last ensures jmsBean and eventController are set before any
                        // message reaches queueing, which uses both.
                        connectEvents();
                    } catch (Exception ex) {
                        ex.printStackTrace(System.err);
                    }
                }
            }
        }

        public void setJmsEventListener(JMSEventListenerInterface jmsEventListener) {
            this.jmsEventListener = jmsEventListener;
        }
    }
}
