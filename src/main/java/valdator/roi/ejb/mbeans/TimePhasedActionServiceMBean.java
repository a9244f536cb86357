package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service queueing the events of time phased actions.
 */
public interface TimePhasedActionServiceMBean {

   public void start();

   public void stop();
}
