package valdator.roi.ejb.messaging.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscriptions given up are closed outside the commits of transactions: unregistering only
 * queues the subscription (addJmsId); DeRegisterJMSService closes the queued ones
 * (handleJMSDisconnect) while no commit runs (beginCommit ... endCommit).
 */
public class TransactionController {

   private static final List<String> jmsIds = new ArrayList<String>();
   private static int commits;

   public static void addJmsId(String jmsId) {
      synchronized (jmsIds) {
         jmsIds.add(jmsId);
      }
   }

   public static synchronized void beginCommit() {
      commits++;
   }

   public static synchronized void endCommit() {
      commits--;
   }

   /** closes the subscriptions given up, when no commit runs */
   public static void handleJMSDisconnect() throws Exception {
      List<String> toClose;
      synchronized (TransactionController.class) {
         if (commits > 0) {
            return;
         }
         synchronized (jmsIds) {
            toClose = new ArrayList<String>(jmsIds);
            jmsIds.clear();
         }
      }
      MessageUtils mu = new MessageUtils();
      for (String jmsId : toClose) {
         MessageConnectionHolder holder = JmsHolder.removeConnection(jmsId);
         if (holder != null) {
            mu.finallyUnregisterSubScriber(holder);
         }
      }
   }
}
