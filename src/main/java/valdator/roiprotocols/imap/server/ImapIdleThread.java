/*
 * Handles an IDLE request by sending a continuation line and then, every ten seconds until done()
 * is called, pushing the selected mailbox's status response to the client. It shares the
 * connection bean and communication helper with the connection thread, which keeps it as the
 * connection's idle thread and calls done() during teardown. The request's sequence id is kept so
 * it can be read back later.
 */
package valdator.roiprotocols.imap.server;

import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;
import valdator.roiprotocols.imap.server.beans.ImapSelectedMailboxBean;
import valdator.roiprotocols.imap.server.common.ImapCommunicationHelper;

import org.apache.log4j.Logger;

public class ImapIdleThread extends Thread {

    private ImapConnectionBean connectionBean = null;
    private ImapCommandRequestBean imapCommandBean = null;
    private ImapCommunicationHelper communicationHelper = null;
    private String sequenceId = null;
    /**
     * Written by done() from another thread and read by the loop in run.
     */
    private boolean threadDone = false;
    private static Logger logger = Logger.getLogger(ImapIdleThread.class);

    public ImapIdleThread(ImapConnectionBean connectionBean, ImapCommandRequestBean imapCommandBean,
        ImapCommunicationHelper communicationHelper) {
        this.connectionBean = connectionBean;
        this.imapCommandBean = imapCommandBean;
        this.communicationHelper = communicationHelper;
    }

    public void run() {
        try {
            // Captured only when run starts, so getSequenceId returns null before then.
            this.sequenceId = this.imapCommandBean.getSequence();

            ImapSelectedMailboxBean selectedMailboxBean = this.connectionBean.getSelectedMailboxBean();

            // With no mailbox selected the thread still sends the continuation and loops, but
            // never sends any status.
            if (selectedMailboxBean == null) {
                logger.debug("IMAP #" + this.connectionBean.getConnectionId()
                    + " No mailbox selected for idling, doing nothing...");
            }

            this.communicationHelper.send("+ idling\r\n");
            String response = "";

            while (!this.threadDone) {

                if (selectedMailboxBean != null) {

                    // The mailbox bean is read once before the loop, so a mailbox selected later
                    // is not polled here; an empty response means there is nothing to send.
                    response = selectedMailboxBean.getStatusResponse(false);
                    if (response.length() > 0) {

                        this.communicationHelper.send(response);

                    }
                }

                // Because of this sleep, up to 10 seconds can pass after done() before the loop
                // checks the flag and exits.
                sleep(10000);

            }
        } catch (Exception e) {
            // Any failure, such as a send to a closed connection or an interrupted sleep, ends the
            // thread.
            e.printStackTrace(System.err);
        }
    }// run

    public void done() {
        this.threadDone = true;
    }

    public String getSequenceId() {
        return this.sequenceId;
    }

}
