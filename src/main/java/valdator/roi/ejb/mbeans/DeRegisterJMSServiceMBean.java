package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service closing the JMS subscriptions given up.
 */
public interface DeRegisterJMSServiceMBean {

   public void start();

   public void stop();
}
