/*
 * Accepts IMAP connections over SSL/TLS and hands each socket to a new ImapConnection thread. The
 * port comes from the int constructor, where -1 keeps the default, or from the no-argument
 * constructor, which reads it from a metadb property through a short-lived session opened as the
 * system user. run binds the listening socket and loops on accept. destroy closes that socket,
 * which makes accept throw and ends run.
 */
package valdator.roiprotocols.imap.server;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;

import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;

public class ImapSSLServer extends Thread {

    /**
     * 993 is the standard IMAPS port and is kept whenever no usable port is supplied.
     */
    private int sslPort = 993;

    private ServerSocket serverSocket = null;

    public ImapSSLServer(int port) {
        // Only -1 keeps the default; 0 or another negative value is stored, and run then opens no
        // listener.
        if (port != -1) {
            this.sslPort = port;
        }
    }

    public ImapSSLServer() {
        SessionController sessionController = null;
        try {

            // Start ROI Session
            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setAuthInterface(new ServiceAuthInterface());
            credential.setModulInfo("ImapSSLServerService");
            // The session is needed only to read configuration and is disconnected in the finally
            // block.
            sessionController = SessionController.connect(credential);

            MetaDb mdb = sessionController.getMetaDbInstance();
            try {
                // Parses the first value of the property, for example "9993" to 9993; a missing,
                // empty or non-numeric value leaves the default.
                this.sslPort = new Integer(mdb
                    .getSimplePropertyValue(
                        "MAIN_MODULE_MANAGEMENT/roiprotocols/imap/control/SSLPort")[0])
                            .intValue();
            } catch (Exception e) {
            }

        } catch (Throwable t) {
            // Catching Throwable means construction never fails; the server then listens on the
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
            // A port of zero or less disables the listener, and run returns at once.
            if (sslPort > 0) {
                // The default factory uses the JVM's default SSL context, so key material comes
                // from the JVM's standard settings.
                ServerSocketFactory ssf = SSLServerSocketFactory.getDefault();
                serverSocket = ssf.createServerSocket(this.sslPort);
                Socket socket;
                while (true) {
                    socket = serverSocket.accept();
                    try {
                        // TCP_NODELAY turns off Nagle's algorithm so short protocol lines are sent
                        // without delay.
                        socket.setTcpNoDelay(true);
                        ImapConnection imapConnection = new ImapConnection(socket);
                        imapConnection.start();
                    } catch (Exception e) {
                        // A failure to start one connection closes only that socket; the accept
                        // loop continues.
                        try {
                            socket.close();
                        } catch (Exception ee) {
                        }
                        e.printStackTrace(System.err);
                    }
                }
            }
        } catch (Exception e) {
            // Reached when accept throws, for example after destroy has closed the server socket.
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
        // The no-argument constructor takes the port from configuration.
        ImapSSLServer imapServer = new ImapSSLServer();
        imapServer.start();
    }
}
