package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service running the time phased actions.
 */
public interface TimePhasedActionTimerServiceMBean {

   public void start();

   public void stop();
}
