package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service keeping the path index.
 */
public interface PathIndexServiceMBean {

   public void start();

   public void stop();
}
