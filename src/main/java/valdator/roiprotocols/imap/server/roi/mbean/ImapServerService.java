/*
 * Starts a plain and an SSL IMAP server once ServiceUtils.autoupdateFinished() reports true, and
 * shuts them down again. start() only schedules InitializeTask on a timer. The task polls each
 * second and, on the first success, cancels the timer and creates both servers. Each server is
 * built and started in its own try, so a failure in one does not stop the other. stop() cancels a
 * pending timer and destroys whichever servers exist.
 */
package valdator.roiprotocols.imap.server.roi.mbean;

import valdator.roi.ejb.common.ServiceUtils;
import valdator.roiprotocols.imap.server.ImapSSLServer;
import valdator.roiprotocols.imap.server.ImapServer;

import java.util.Timer;
import java.util.TimerTask;

public class ImapServerService implements ImapServerServiceMBean {

    private Timer timer = null;

    private ImapServer engine = null;

    private ImapSSLServer engineSSL = null;

    public ImapServerService() {

    }

    public void start() {
        System.err.println("---------- Starting Roi IMAP-Servers -------------");
        InitializeTask initTask = new InitializeTask();
        // A daemon timer, so a task still waiting does not keep the JVM alive.
        timer = new Timer(true);
        // First check after one second, then one check every second until the task cancels the
        // timer.
        timer.schedule(initTask, 1000, 1000);
    }

    public void stop() {
        System.err.println("---------- Stopping Roi IMAP-Servers -------------");
        if (timer != null) {
            timer.cancel();
        }
        if (engine != null) {
            engine.destroy();
        } else {
            System.err.println("IMAP-Server was not running");
        }
        if(engineSSL != null){
            engineSSL.destroy();
        } else {
            System.err.println("SSL IMAP-Server was not running");
        }
    }

    private class InitializeTask extends TimerTask {
        public void run() {
            if (ServiceUtils.autoupdateFinished()) {
                System.err.println("ImapServerService: Servers are started");
                // Cancelled before the servers are built, so no later run can create a second
                // pair; the run in progress still completes.
                timer.cancel();
                try {
                    engine = new ImapServer();
                    engine.start();
                } catch (Exception ex) {
                    ex.printStackTrace(System.err);
                }
                try {
                    engineSSL = new ImapSSLServer();
                    engineSSL.start();
                } catch (Exception ex) {
                    ex.printStackTrace(System.err);
                }
            }
        }
    }

}
