package valdator.roi.ejb.messaging.common;

import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

/**
 * The connection, session and subscriber of one subscription to a topic, and its id (JmsHolder).
 */
public class MessageConnectionHolder {

   private TopicConnection topicConnection;
   private TopicSession topicSession;
   private TopicSubscriber topicSubscriber;
   private String jmsId;

   public TopicConnection getTopicConnection() {
      return topicConnection;
   }

   public void setTopicConnection(TopicConnection topicConnection) {
      this.topicConnection = topicConnection;
   }

   public TopicSession getTopicSession() {
      return topicSession;
   }

   public void setTopicSession(TopicSession topicSession) {
      this.topicSession = topicSession;
   }

   public TopicSubscriber getTopicSubscriber() {
      return topicSubscriber;
   }

   public void setTopicSubscriber(TopicSubscriber topicSubscriber) {
      this.topicSubscriber = topicSubscriber;
   }

   public String getJmsId() {
      return jmsId;
   }

   public void setJmsId(String jmsId) {
      this.jmsId = jmsId;
   }
}
