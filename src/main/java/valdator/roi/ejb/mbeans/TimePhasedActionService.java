/*
 * Collects JMS messages from the updateObjectListener and addRelationListener subscriptions into a
 * static queue that drops duplicate keys; callers drain it with queueing(null). start schedules a
 * daemon timer task that waits for the auto-update, creates the duplicate-key set, registers a
 * JMSEventListenerBean with JMSEventController and subscribes. stop removes the subscriptions and
 * flags the bean for removal. queue, messages, jmsBean and eventController are static and shared,
 * and queueing and reAdd lock on queue.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.statistic.timephasedactions.TimePhasedActionStatistic;
import valdator.roi.statistic.timephasedactions.TimePhasedActionStatistics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.jms.Message;
import javax.jms.MessageListener;

public class TimePhasedActionService implements TimePhasedActionServiceMBean, MessageListener, JMSEventListenerInterface
{
   /**
    * Holders from connectEvents; disconnectEvents unregisters each and clears the list, so
    * reconnectEvent never leaves two subscriptions for one topic.
    */
   private List<MessageConnectionHolder> messageConnectionHolders = new ArrayList<MessageConnectionHolder>();
   /**
    * FIFO of pending messages and also the lock for queueing and reAdd.
    */
   private static List<IntMsgBean> queue = new ArrayList<IntMsgBean>();
   private static JMSEventListenerBean jmsBean = null;
   private static JMSEventController eventController = null;
   /**
    * Keys of messages now in the queue; null until InitializeTask runs, so queueing must not be
    * called earlier.
    */
   private static Set<String> messages = null;
   private java.util.Timer initTimer = null;
   private TimePhasedActionStatistic stat;
   
   @Override
   public void start()
   {
      ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
      startLogger.writeDescToFile("Starting timephasedaction service...\n\n", "");
      try
      {
         TimePhasedActionStatistics.getInstance();
         stat = TimePhasedActionStatistic.getInstance();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      try 
      {
         final InitializeTask initTask = new InitializeTask();
         initTask.setJmsEventListener(this);
         initTimer = new java.util.Timer(true);
         initTimer.schedule(initTask, 1000, 1000);
      }
      catch(final Exception ex)
      {
         if (stat != null)
            stat.error("Error starting TimePhasedActionService", null, ex);
         else
            ex.printStackTrace(System.err);
      }
   }
   
   @Override
   public void stop()
   {
      stat.setServiceStatus(SystemStatistic.ServiceStatus.STOPPED);
      if (initTimer != null)
      {
         initTimer.cancel();
      }
      disconnectEvents();
      if (jmsBean != null)
      {
         jmsBean.setRemoveEvent(true);
      }
   }
   
   private void connectEvents() {
      try
      {
         final MessageUtils messageUtils = new MessageUtils();
         messageConnectionHolders.add(messageUtils.registerSubScriber(this, "updateObjectListener"));
         messageConnectionHolders.add(messageUtils.registerSubScriber(this, "addRelationListener"));
      } catch(Exception e)
      {
         stat.error("Error connecting events", null, e);
      }
   }
   
   private void disconnectEvents() {
      final MessageUtils mu = new MessageUtils();
      for(MessageConnectionHolder messageConnectionHolder:messageConnectionHolders)
      {
         try
         {
            mu.unregisterSubScriber(messageConnectionHolder);
         }
         catch(Exception e)
         {
            stat.error("Error unregistering subscriber", null, e);
         }
      }
      messageConnectionHolders.clear();
   }
   

   @Override
   public void reconnectEvent()
   {
      disconnectEvents();
      connectEvents();
   }


////////////////////////////////////////////////////////////////////////// 
// ping/pong functionality with JMSEventController, to manage duplicated receiving of events   
   
   @Override
   public void sendCheckEvent()
   {
      // Sends the service's own check event; when it arrives, checkMyEvent in queueing recognises
      // it, so it is not queued.
      eventController.sendMyEvent(jmsBean, "updateObjectListener");
   }
   
   /**
    * A non-null message is queued unless it is the service's own check event or its key is already
    * pending; null is returned. With null, the head is removed and returned once queued over 2000
    * ms, "wait" if younger, null if empty. A head queued at 10000 gives "wait" at 11500 and the
    * entry at 12100.
    */
   public static Object queueing(Message msg)
   {
      synchronized(queue)
      {
         if(msg != null)
         {
            if (!eventController.checkMyEvent(jmsBean, msg))
            {
               final IntMsgBean mb = new IntMsgBean(msg);
               // Once handed out, the key is removed, so a later message with the same key is
               // queued again.
               if (!messages.contains(mb.getKey()))
               {
                  // A failure while stamping or recording the key is swallowed and the message is
                  // still queued.
                  try
                  {
                     mb.setQueueTime(System.currentTimeMillis());
                     messages.add(mb.getKey());
                  } catch (Exception e)
                  {
                  }
                  queue.add(mb);
               }
            }
         } 
         else
         {
            IntMsgBean nextMessage = null;
            if (queue.size() > 0)
            {
               nextMessage = queue.get(0);
               final long time = nextMessage.getQueueTime();
               // entries are handed out only after they have been queued for more than 2 seconds
               if (System.currentTimeMillis() - time > 2000L)
               {
                  messages.remove(nextMessage.getKey());
                  queue.remove(0);
               } 
               else
               {
                  return "wait";
               }
            }
            return nextMessage;
         }
         return null;
      }
   }

   /**
    * Appends without recording the key and keeps the original queue time, so the entry is handed
    * out as soon as it reaches the head.
    */
   public static void reAdd(IntMsgBean msg)
   {
      synchronized(queue) {
         queue.add(msg);
      }
   }
   
   
 //////////////////////////////////////////////////////////////////////////    
   

   @Override
   public void onMessage(Message msg)
   {
      // The result of queueing is discarded; a non-null message always gives null.
      queueing(msg);
   }


   @SuppressWarnings("synthetic-access")
   private class InitializeTask extends java.util.TimerTask {
      private JMSEventListenerInterface jmsEventListener = null;
      
      @Override
      public void run()
      {
         if(ServiceUtils.autoupdateFinished()) 
         {
            // Locks ServiceUtils.synchronizer, so this start-up does not overlap other code
            // holding the same lock.
            synchronized(ServiceUtils.synchronizer) {
               if (stat.logDebug())
               {
                  stat.debug("TimePhasedActionService: Server is started", null, null);
               }
               initTimer.cancel();
               try
               {
                  // messages, jmsBean and eventController are set before connectEvents subscribes,
                  // so queueing finds them when the first message arrives.
                  messages = new HashSet<String>();
                  stat.setServiceStatus(SystemStatistic.ServiceStatus.RUNNING);
                  jmsBean = new JMSEventListenerBean();
                  jmsBean.setId("TimePhasedActionService_" + jmsEventListener.hashCode());
                  jmsBean.setJmsEventListener(jmsEventListener);
                  eventController = JMSEventController.getInstance();
                  eventController.registerListener(jmsBean);
                  connectEvents();
               }
               catch (Exception e)
               {
                  stat.error("Error in run", null, e);
               }
            }
         }
      }

      public void setJmsEventListener(JMSEventListenerInterface jmsEventListener)
      {
         this.jmsEventListener = jmsEventListener;
      }
   }
}
