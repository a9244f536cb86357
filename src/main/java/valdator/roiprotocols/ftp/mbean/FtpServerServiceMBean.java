package valdator.roiprotocols.ftp.mbean;

/**
 * Management interface of the service running the FTP server.
 */
public interface FtpServerServiceMBean {

	public void start();

	public void stop();
}
