package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service queueing objects for the text index (TOTEXTINDEX).
 */
public interface ToTextIndexServiceMBean {

   public void start();

   public void stop();
}
