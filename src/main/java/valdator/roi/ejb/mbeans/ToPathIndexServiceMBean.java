package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service queueing objects for the path index.
 */
public interface ToPathIndexServiceMBean {

   public void start();

   public void stop();
}
