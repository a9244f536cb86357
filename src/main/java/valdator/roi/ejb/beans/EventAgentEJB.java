package valdator.roi.ejb.beans;

import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Publishes the events of the object model on their topics (ejb/EventAgent): through the bean's
 * own topic connection (java:comp/env/jms/MyTopicConnection and java:comp/env/jms/&lt;topic&gt;).
 */
public class EventAgentEJB implements SessionBean {

   private static final long serialVersionUID = 1L;

   protected SessionContext context;

   public void ejbCreate() {
   }

   public void ejbRemove() {
   }

   public void ejbActivate() {
   }

   public void ejbPassivate() {
   }

   public void setSessionContext(SessionContext context) {
      this.context = context;
   }

   /** publishes in a transacted session, with the caller's transaction */
   public void sendEvent(String topicName, MessageBean value, boolean transacted) throws Exception {
      new MessageUtils().sendThroughEJB(topicName, value, transacted);
   }

   /** publishes at once, outside the caller's transaction */
   public void sendEventNotTransacted(String topicName, MessageBean value, boolean transacted) throws Exception {
      new MessageUtils().sendThroughEJB(topicName, value, false);
   }
}
