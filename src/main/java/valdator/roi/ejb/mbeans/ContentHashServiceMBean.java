package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service computing the hashes of contents.
 */
public interface ContentHashServiceMBean {

   public void start();

   public void stop();

   public void doJob();
}
