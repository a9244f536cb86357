package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service keeping the session infos current.
 */
public interface UpdateSessionInfoServiceMBean {

   public void start();

   public void stop();
}
