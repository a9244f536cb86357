package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service keeping the change dates along the folder paths.
 */
public interface PathDateServiceMBean {

   public void start();

   public void stop();

   public void doJob();
}
