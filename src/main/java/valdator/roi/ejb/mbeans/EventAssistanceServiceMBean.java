package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service writing the event assistance.
 */
public interface EventAssistanceServiceMBean {

   public void start();

   public void stop();
}
