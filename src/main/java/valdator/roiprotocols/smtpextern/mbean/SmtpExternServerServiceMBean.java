package valdator.roiprotocols.smtpextern.mbean;

/**
 * Management interface of the service running the SMTP submission servers (plain and SSL).
 */
public interface SmtpExternServerServiceMBean {

     public void start();

     public void stop();
}
