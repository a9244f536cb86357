package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service unlocking the objects of ended sessions.
 */
public interface SessionUnLockServiceMBean {

   public void start();

   public void stop();
}
