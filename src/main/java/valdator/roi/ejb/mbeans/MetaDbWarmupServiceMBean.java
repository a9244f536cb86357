package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service filling the MetaDb cache at the start.
 */
public interface MetaDbWarmupServiceMBean {

   public void start();
}
