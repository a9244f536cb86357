package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service counting the reads of contents.
 */
public interface AccessCounterServiceMBean {

   public void start();

   public void stop();
}
