/*
 * Runs a periodic liveness check over a table of JMS listener beans keyed by id. getInstance
 * lazily creates one shared controller and schedules it on a Timer to fire every 15000 ms after a
 * 15000 ms delay. On each run, a bean flagged for removal is dropped. A bean whose idle interval
 * has passed is sent a check event. A bean already waiting for an answer is either returned to
 * idle or told to reconnect. checkMyEvent records the answers that drive this cycle.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.jms.Message;

public class JMSEventController extends TimerTask {

    public JMSEventController() {
        eventListeners = new Hashtable<String, JMSEventListenerBean>();

    }

    public static synchronized JMSEventController getInstance() {
        if (jmsEventController == null) {
            jmsEventController = new JMSEventController();
            Timer timer = new Timer();
            timer.schedule(jmsEventController, 15000, 15000);
        }
        return jmsEventController;
    }

    public synchronized void registerListener(JMSEventListenerBean jmsEventListenerBean) throws Exception {
        System.err.println("Registering listener: " + jmsEventListenerBean.getId());
    }

    private synchronized void deRegisterListener(JMSEventListenerBean jmsEventListenerBean) {
        eventListeners.remove(jmsEventListenerBean.getId());
    }

    @Override
    public void run() {
        synchronized (eventListeners) {
            // The loop walks a copy of the table, so deRegisterListener can remove entries from
            // the live table without disturbing the enumeration.
            Hashtable el = (Hashtable) eventListeners.clone();
            Enumeration keys = el.keys();
            while (keys.hasMoreElements()) {
                JMSEventListenerBean eventBean = (JMSEventListenerBean) el.get(((String) keys.nextElement()));
                long actTime = System.currentTimeMillis();
                // A lastCheckTime of -1 means a check is outstanding, and any other value is when
                // the bean last became idle. Example: a bean idle since 0 is checked at the tick
                // at 75000 ms, because at 60000 the difference is not greater than
                // CHECK_INTERVAL_TIME.
                if (eventBean.getRemoveEvent()) {
                    System.err.println("Removeing Event bean: " + eventBean.getId());
                    deRegisterListener(eventBean);
                    continue;
                } else if ((eventBean.getLastCheckTime() != -1) && ((actTime - eventBean.getLastCheckTime()) > CHECK_INTERVAL_TIME)) {
                    System.err.println("Checking Event bean: " + eventBean.getId());
                    eventBean.setLastCheckTime(-1);
                    eventBean.setEventReceived(false);
                    eventBean.setLastAnswerTime(actTime);
                    eventBean.getJmsEventListener().sendCheckEvent();
                }
                if (eventBean.getLastCheckTime() == -1) {
                    // In the same pass that sends a check, this branch finds eventReceived false
                    // and zero elapsed time, so it does nothing. Example: a check sent at 75000
                    // with no answer times out at the tick at 150000, because 135000 is not past
                    // RECEIVE_TIME. After a reconnect the bean goes idle, so the next check waits
                    // a full interval.
                    if (eventBean.getEventReceived()) {
                        System.err.println("Received Event: " + eventBean.getId());
                        eventBean.setLastCheckTime(actTime);
                    } else if ((actTime - eventBean.getLastAnswerTime()) > RECEIVE_TIME) {
                        System.err.println("Timedout: " + eventBean.getId());
                        eventBean.getJmsEventListener().reconnectEvent();
                        eventBean.setLastCheckTime(actTime);
                    }

                }
            }
        }
    }

    /**
     * This returns true for any message whose eventType is checkEvent, even one that belongs to
     * another bean. Only a matching value marks this bean answered. A missing property throws
     * inside the try and gives false.
     */
    public boolean checkMyEvent(JMSEventListenerBean jmsBean, Message msg) {
        try {
            if (!msg.getObjectProperty("eventType").equals("checkEvent")) {
                return false;
            }
            if (msg.getObjectProperty("value").equals(jmsBean.getId())) {
                jmsBean.setEventReceived(true);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void sendMyEvent(JMSEventListenerBean jmsBean, String eventType) {
        try {
            MessageUtils messageUtils = new MessageUtils();
            MessageBean mb = buildMyEvent(jmsBean, eventType);
            messageUtils.publishToTopic(eventType, mb, false);
        } catch (Exception e) {

        }
    }

    public MessageBean buildMyEvent(JMSEventListenerBean jmsBean, String eventType) {
        try {
            MessageBean mb = new MessageBean();
            mb.setObjectProperty("value", jmsBean.getId());
            mb.setObjectProperty("eventType", "checkEvent");
            return mb;
        } catch (Exception e) {
        }
        return null;
    }

    public static JMSEventController jmsEventController = null;

    public static final int CHECK_INTERVAL_TIME = 60000;

    public static final int RECEIVE_TIME = 1 * 60 * 1000;

    private Hashtable eventListeners = null;

}
