package valdator.roi.ejb.mbeans;

/**
 * Management interface of the service sending the mails queued.
 */
public interface MailServiceMBean {

   public void start();

   public void stop();

   public void sendMail();
}
