package valdator.roiprotocols.smb.service.mbean;

/**
 * Management interface of the service running the SMB servers.
 */
public interface NewSmbServerServiceMBean {

	public void start();

	public void stop();
}
