package valdator.roi.ejb.common;

/**
 * A service listening to JMS events, watched by JMSEventController: it answers a check event and
 * subscribes again when its check event does not come back.
 */
public interface JMSEventListenerInterface {

   /** publishes the service's check event on its topic */
   public void sendCheckEvent();

   /** subscribes to the service's topics again */
   public void reconnectEvent();
}
