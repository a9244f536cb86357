package valdator.roiprotocols.smtp.mbean;

/**
 * Management interface of the service running the SMTP delivery server.
 */
public interface SmtpServerServiceMBean
{
  public void start();

  public void stop();
}
