package valdator.roiprotocols.imap.server.roi.mbean;

/**
 * Management interface of the service running the IMAP and IMAPS servers.
 */
public interface ImapServerServiceMBean {

    public void start();

    public void stop();
}
