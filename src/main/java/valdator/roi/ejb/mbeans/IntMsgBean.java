package valdator.roi.ejb.mbeans;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * An event of the time phased actions, queued: the object (value), the event type, the forced
 * time phased action option, and when it was queued. Equal events share a key.
 */
public class IntMsgBean {

   private Long objectId;
   private String eventType;
   private String forceTS;
   private long queueTime;

   public IntMsgBean(Message msg) {
      try {
         Object value = msg.getObjectProperty("value");
         objectId = (value instanceof Long) ? (Long) value : null;
         eventType = msg.getStringProperty("eventType");
         forceTS = msg.getStringProperty("forceTimePhasedAction");
      } catch (JMSException e) {
         // a message without these properties: nothing to act on
      }
   }

   public String getKey() {
      return objectId + "_" + eventType + "_" + forceTS;
   }

   public Long getObjectId() {
      return objectId;
   }

   public String getEventType() {
      return eventType;
   }

   public String getForceTS() {
      return forceTS;
   }

   public long getQueueTime() {
      return queueTime;
   }

   public void setQueueTime(long queueTime) {
      this.queueTime = queueTime;
   }
}
