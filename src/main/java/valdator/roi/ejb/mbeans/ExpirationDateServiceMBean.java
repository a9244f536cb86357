package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service handling the objects whose expiration date has passed:
 * started and stopped with the server, run() called by the scheduler at its interval.
 */
public interface ExpirationDateServiceMBean {

   public void start();

   public void stop();

   public void run();
}
