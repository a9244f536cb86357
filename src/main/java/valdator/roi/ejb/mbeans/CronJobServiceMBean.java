package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service running the cron jobs of MetaDb.
 */
public interface CronJobServiceMBean {

   public void start();

   public void stop();
}
