/*
 * Serves one accepted client socket on its own thread, from greeting to teardown. The constructor
 * wraps the socket in a connection bean, and run sends the greeting, sets the state and calls the
 * command handler until it reports a disconnect. Whether the loop ends normally or by exception,
 * the finally block releases resources in a fixed order: unselect the mailbox, stop any idle
 * thread, detach from the session, close the communication helper, then disconnect the session.
 */
package valdator.roiprotocols.imap.server;

import valdator.roi.common.VersionInfo;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;
import valdator.roiprotocols.imap.server.commands.ImapCommands;

import java.net.Socket;

import org.apache.log4j.Logger;

public class ImapConnection extends Thread {

    private ImapConnectionBean connectionBean = null;
    private static Logger logger = Logger.getLogger(ImapConnection.class);

    /**
     * Throws if the bean cannot be built from the socket, so the caller never starts the thread
     * and closes the socket itself.
     */
    public ImapConnection(Socket socket) throws Exception {
        this.connectionBean = new ImapConnectionBean(socket);
        logger.info("IMAP #" + connectionBean.getConnectionId() + " New connection opened.");
    }

    public void run() {
        try {
            connectionBean.getCommunicationHelper().send(
                "* OK IMAP4rev1 valdator core " + VersionInfo.getValdatorCoreVersion() + " IMAP-Service Ready\r\n");
            // The state is set only after the greeting has been sent, so a failed send skips
            // straight to cleanup.
            connectionBean.setImapState(1);
            ImapCommands commandHandler = new ImapCommands(connectionBean);
            boolean disconnect = false;
            // handleCommands returns true to end the session; an exception also ends it through
            // the catch below.
            do {
                disconnect = commandHandler.handleCommands();
            } while (!disconnect);

        } catch (Exception e) {
            logger.error("IMAP #" + connectionBean.getConnectionId() + " Something went wrong: ", e);
        } finally {
            try {
                // Any exception here, including one from a null session, is ignored so the
                // remaining cleanup steps still run.
                connectionBean.getImapSession().unselectMailbox(connectionBean);
            } catch (Exception e) {
            }

            if (this.connectionBean.getIdleThread() != null) {
                // Stopping the idle thread and clearing the reference stops status pushes to a
                // helper that is about to be closed.
                this.connectionBean.getIdleThread().done();
                this.connectionBean.setIdleThread(null);
            }

            if (connectionBean.getImapSession() != null) {
                connectionBean.getImapSession().removeConnection(connectionBean);
            }

            if (connectionBean.getCommunicationHelper() != null) {
                connectionBean.getCommunicationHelper().close();
            }

            if (connectionBean.getImapSession() != null) {
                connectionBean.getImapSession().disconectSession();
            }
        }
        // Logged only after the finally block, so it marks the end of teardown.
        logger.info("IMAP #" + connectionBean.getConnectionId() + " Connection closed.");
    }
}
