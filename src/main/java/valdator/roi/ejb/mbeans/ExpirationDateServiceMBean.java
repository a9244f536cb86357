package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service handling the objects whose expiration date has passed.
 */
public interface ExpirationDateServiceMBean {

   public void start();

   public void stop();
}
