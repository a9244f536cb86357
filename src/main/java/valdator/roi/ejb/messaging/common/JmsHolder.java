package valdator.roi.ejb.messaging.common;

import java.util.Hashtable;

/**
 * The open subscriptions by id, so they can be closed later by their id.
 */
public class JmsHolder {

   private static final Hashtable<String, MessageConnectionHolder> connections = new Hashtable<String, MessageConnectionHolder>();
   private static long counter;

   public static synchronized String addConnection(MessageConnectionHolder holder) {
      String id = "jms_" + (++counter);
      connections.put(id, holder);
      return id;
   }

   public static MessageConnectionHolder getConnection(String jmsId) {
      return connections.get(jmsId);
   }

   public static MessageConnectionHolder removeConnection(String jmsId) {
      return connections.remove(jmsId);
   }
}
