/*
 * Accepts plain-TCP IMAP connections and starts an ImapConnection thread for each accepted socket.
 * The port is either passed in, where -1 keeps the default 143, or read by the no-argument
 * constructor from a metadb property using a temporary system-user session, after a start notice
 * has been written to the start description log. run listens and accepts until the server socket
 * fails. destroy closes the socket to stop it.
 */
package valdator.roiprotocols.imap.server;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;

import java.net.ServerSocket;
import java.net.Socket;

public class ImapServer extends Thread {

    /**
     * 143 is the standard IMAP port, used when neither an argument nor configuration provides a
     * usable value.
     */
    private int port = 143;

    private ServerSocket serverSocket = null;

    public ImapServer(int port) {
        // The sentinel -1 keeps the default; any other value, even zero or negative, replaces it
        // and may disable listening in run.
        if (port != -1) {
            this.port = port;
        }
    }

    public ImapServer() {
        SessionController sessionController = null;
        ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
        // The start notice is written before configuration is read, so it appears even if the
        // session cannot be opened.
        startLogger.writeDescToFile("Starting valdator core imap service...\n\n", "");
        try {
            // Start ROI Session
            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setAuthInterface(new ServiceAuthInterface());
            credential.setModulInfo("ImapServerService");
            // Opened only to read the port; the finally block disconnects it whether or not the
            // read succeeds.
            sessionController = SessionController.connect(credential);

            MetaDb mdb = sessionController.getMetaDbInstance();
            try {
                // Takes element 0 of the property values; any exception, such as an empty array or
                // text like "abc", keeps the current port.
                this.port = new Integer(mdb
                    .getSimplePropertyValue(
                        "MAIN_MODULE_MANAGEMENT/roiprotocols/imap/control/Port")[0])
                            .intValue();
            } catch (Exception e) {
            }

        } catch (Throwable t) {
            // Throwable is caught so that construction always completes, falling back to the
            // default port.
            t.printStackTrace(System.err);
        } finally {
            if (sessionController != null) {
                try {
                    sessionController.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }

    public void run() {
        try {
            // With a port of zero or less no socket is bound and the thread ends at once.
            if (this.port > 0) {
                serverSocket = new ServerSocket(this.port);
                Socket socket;
                while (true) {
                    socket = serverSocket.accept();
                    try {
                        // Disabling Nagle's algorithm lets short command responses go out
                        // immediately.
                        socket.setTcpNoDelay(true);
                        ImapConnection imapConnection = new ImapConnection(socket);
                        imapConnection.start();
                    } catch (Exception e) {

                        // If starting the connection fails, only this client's socket is closed
                        // and the loop accepts the next one.
                        try {
                            socket.close();
                        } catch (Exception ee) {
                        }
                        e.printStackTrace(System.err);
                    }
                }
            }
        } catch (Exception e) {
            // Ends the accept loop, for example when destroy closes the server socket and accept
            // throws.
            e.printStackTrace(System.err);
        }
    }// run

    /**
     * Stops accepting connections (ImapServerService.stop): closing the socket ends run().
     */
    public void destroy() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (Exception e) {
        }
    }

    public static void main(String[] args) {
        // Uses the configuration-reading constructor, so the port comes from metadb when it is
        // available.
        ImapServer imapServer = new ImapServer();
        imapServer.start();
    }

}
