package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service building the text index.
 */
public interface TextIndexServiceMBean {

   public void start();

   public void stop();
}
