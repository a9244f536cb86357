package valdator.roi.ejb.common;

/**
 * The state JMSEventController keeps of a listening service: when its last check event was sent
 * and answered, whether it came back, and whether the service is gone (removeEvent).
 */
public class JMSEventListenerBean {

   private String id;
   private JMSEventListenerInterface jmsEventListener;
   private boolean removeEvent;
   private boolean eventReceived;
   private long lastCheckTime = System.currentTimeMillis();
   private long lastAnswerTime = System.currentTimeMillis();

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public JMSEventListenerInterface getJmsEventListener() {
      return jmsEventListener;
   }

   public void setJmsEventListener(JMSEventListenerInterface jmsEventListener) {
      this.jmsEventListener = jmsEventListener;
   }

   public boolean getRemoveEvent() {
      return removeEvent;
   }

   public void setRemoveEvent(boolean removeEvent) {
      this.removeEvent = removeEvent;
   }

   public boolean getEventReceived() {
      return eventReceived;
   }

   public void setEventReceived(boolean eventReceived) {
      this.eventReceived = eventReceived;
   }

   public long getLastCheckTime() {
      return lastCheckTime;
   }

   public void setLastCheckTime(long lastCheckTime) {
      this.lastCheckTime = lastCheckTime;
   }

   public long getLastAnswerTime() {
      return lastAnswerTime;
   }

   public void setLastAnswerTime(long lastAnswerTime) {
      this.lastAnswerTime = lastAnswerTime;
   }
}
