package valdator.roiprotocols.smb.service;

import valdator.commons.utils.WaitThread;
import valdator.roiprotocols.smb.service.roi.ShareAccessor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles one client connection through its UserConnection, together with a keep-alive timer and a
 * transaction timeout timer.
 */
public class SmbConnThread
{
    UserConnection userConnection = null;
    Timer timer = null;
    boolean connConnected = false;
    SmbConnection smbConnection = null;
    long timeLastLocks;
    Timer transTT = null;
    boolean isRunning = false;
    boolean used = false;

    /**
     * Counts constructed instances minus those ended by endConnection. clone() also counts, since
     * it calls the constructor.
     */
    public static long instanceCounter = 0;

    public SmbConnThread(UserConnection userConn, SmbConnection smbConnection)
    {
        userConnection = userConn;
        connConnected = true;
        instanceCounter++;
        this.smbConnection = smbConnection;
        System.out.println("SMBLogging: new SmbConnThread");
    }

    public void startConnection() throws Exception
    {
        System.out.println("Start connection, UserConnection: " + this.userConnection.hashCode());
        System.out.println("SmbConnThread: instanceCounter: " + instanceCounter);
        smbConnection.connectConnThread();
        this.timer = new Timer();
        // Checks the session every 10 s, starting 10 s from now.
        this.timer.schedule(new KeepSessionAliveTimerTask(userConnection), 10000, 10000);
        this.timeLastLocks = System.currentTimeMillis();
        used = true;
    }

    /**
     * creates a new SmbConnThread instance that keeps the current UserConnection, while this instance
     * switches to a new UserConnection copied from it.
     */
    @Override
    public Object clone()
    {
        // The copy takes the current UserConnection. The new one gets only names, socket, address
        // and challenge, with no session or trees.
        SmbConnThread sct = new SmbConnThread(userConnection, smbConnection);
        UserConnection uc = new UserConnection(smbConnection);
        System.out.println("SMB: added UserConnection by clone: " + uc.hashCode());
        uc.setClientName(userConnection.getClientName());
        uc.setServerName(userConnection.getServerName());
        uc.setClientSocket(userConnection.getClientSocket());
        uc.setRemoteAddress(userConnection.getRemoteAddress());
        uc.setChallenge(userConnection.getChallenge());
        System.out.println("SMB: replaced UserConnection by clone: " + this.userConnection.hashCode());
        this.userConnection = uc;

        return sct;
    }

    public SmbMessage disconnectTree(SmbMessage smbMessage)
    {
        SmbTree smbTree = SmbTree.lookupTree(this.userConnection, smbMessage.getMessageTreeId());
        if (smbTree == null)
        {
            return new SmbMessage(smbMessage, 2, 5);
        }

        smbTree.disconnect();
        // Trees are keyed by their id as a string. Removing the last tree flags the connection, so
        // checkUserConnected then reports false.
        this.userConnection.getTrees().remove("" + smbTree.getTreeId());
        if (this.userConnection.getTrees().size() == 0)
        {
            this.userConnection.setDisconnectNow(true);
        }
        return new SmbMessage(smbMessage, true, 0);
    }

    public boolean isUsed()
    {
        return this.used;
    }

    public void endConnection() throws Exception
    {
        // connConnected makes this run only once. If the keep-alive task has already cleared it,
        // the counter and disconnect are skipped here.
        if (this.connConnected == true)
        {
            instanceCounter--;
            this.connConnected = false;
            if (this.timer != null)
            {
                this.timer.cancel();
                this.timer = null;
            }
            this.userConnection.disconnect();
        }
    }

    public void checkTransactions() throws Exception
    {
        // The flag is set by TransactionTimerTask 500 ms after a commit that did not finish. Here
        // the transaction is forced to completion.
        if (this.userConnection.isTransactionTimedOut())
        {
            this.userConnection.completeControlledTransactionForced();
            this.userConnection.setTransactionTimedOut(false);
            this.userConnection.ping();
        }

    }

    public void checkLockings(boolean doBreak) throws Exception
    {
        // With doBreak, locks are processed at most every 500 ms. Without it, they are processed
        // on every call as long as there is a session.
        if (this.userConnection != null && this.userConnection.getSession() != null && (!doBreak || System.currentTimeMillis() - this.timeLastLocks > 500))
        {
            this.timeLastLocks = System.currentTimeMillis();
            this.userConnection.getSession().performLocks();
            this.userConnection.getSession().performUnLocks();
            this.userConnection.ping();
        }

    }

    public void sendAsyncMessages(NetbiosMessage netbiosMessage, OutputStream outputStream) throws Exception
    {
        // Queued messages go out only when no incoming message is pending, one per call. join()
        // makes the call block until the send ends, then optionally waits oplockAfterSendTimeOut.
        if (this.userConnection != null && netbiosMessage == null)
        {
            SmbMessage msgFromQueue = this.userConnection.getFromMessageQueue();
            if (msgFromQueue != null)
            {
                ASyncSendThread st = new ASyncSendThread(outputStream, this.userConnection, msgFromQueue);
                st.start();
                st.join();
                if (SmbConstants.oplockAfterSendTimeOut > 0)
                {
                    WaitThread wt = new WaitThread(SmbConstants.oplockAfterSendTimeOut);
                    wt.doWait();
                }
            }
        }
    }

    public boolean checkUserConnected() throws Exception
    {
        boolean b = true;
        if (this.userConnection != null && this.userConnection.getDisconnectNow())
        {
            b = false;
        }
        else if (this.userConnection != null)
        {
            Date d = this.userConnection.getNegotiateDate();
            // A client that negotiated more than 10 s ago and still has not logged in is dropped.
            if (d != null && (System.currentTimeMillis() - d.getTime()) > 10000 && this.userConnection.isConnected() == false)
            {
                System.out.println("SMBLogging: Disconnecting session, because, no login has come");
                b = false;
            }
        }

        return b;
    }

    public boolean getIsRunning()
    {
        return this.isRunning;
    }

    public SmbMessage handleMessage(SmbMessage smbMessage, InputStream inputStream, OutputStream outputStream,
            boolean isNetbiosBridge) throws Exception
    {
        // Every transaction begun here has to be ended by commitHandling.
        this.userConnection.beginControlledTransaction();
        SmbMessage replyMessage = SmbProtocol.handleSmbMessage(this.userConnection, smbMessage, outputStream,
                isNetbiosBridge);
        this.userConnection.logLastAccess(smbMessage, replyMessage);
        return replyMessage;
    }

    /**
     * Aborts or completes the transaction begun in handleMessage, then marks every queued share
     * accessor as changed until the oplock queue is empty.
     */
    public void commitHandling() throws Exception
    {
        boolean hasBenCommited = false;
        if (this.userConnection.getTransactionAbort())
        {
            hasBenCommited = this.userConnection.abortControlledTransaction();
            this.userConnection.setTransactionAbort(false);
        }
        else
        {
            hasBenCommited = this.userConnection.completeControlledTransaction();
        }
        // Only one timeout timer exists at a time. It fires once after 500 ms and is left for
        // checkTransactions to act on.
        if (hasBenCommited == false && transTT == null)
        {
            transTT = new Timer();
            transTT.schedule(new TransactionTimerTask(this.userConnection), 500);
        }

        while (true)
        {
            ShareAccessor sac = this.userConnection.getFromOplockQueue();
            if (sac == null)
            {
                break;
            }
            sac.setOplockChanged(true);
        }
    }

    private class TransactionTimerTask extends TimerTask
    {
        private UserConnection userCon = null;

        private TransactionTimerTask(UserConnection userCon)
        {
            super();
            this.userCon = userCon;
            // Clears any earlier timeout so that only this timer's expiry counts.
            userCon.setTransactionTimedOut(false);
        }

        @Override
        public void run()
        {
            try
            {
                this.userCon.setTransactionTimedOut(true);
                // Stops the outer class's timer thread and allows the next unfinished commit to
                // schedule a new one.
                transTT.cancel();
                transTT = null;
            }
            catch (Exception e)
            {
                // fehler ignorieren
            }

        }
    }

    private class KeepSessionAliveTimerTask extends TimerTask
    {
        private UserConnection userCon = null;

        private KeepSessionAliveTimerTask(UserConnection userCon)
        {
            super();
            this.userCon = userCon;
        }

        @Override
        public void run()
        {
            boolean connected = false;

            try
            {
                // A null session throws here and, like any failure, counts as disconnected.
                connected = this.userCon.getSession().checkConnection(this.userCon);
            }
            catch (Exception e)
            {
                // fehler ignorieren
            }

            if (connected == false)
            {
                this.userCon.setDisconnectNow(true);
                // The timer is cancelled, so this task does not run again after userCon is
                // cleared.
                if (timer != null)
                {
                    timer.cancel();
                    timer = null;
                }
                try
                {
                    connConnected = false;
                    smbConnection.disconnectConnThread();
                }
                catch (Exception e)
                {
                    // fehler ignorieren
                }
                this.userCon = null;
            }
        } // end of run
    } // end of timerTask

    public class ASyncSendThread extends Thread
    {
        private OutputStream outputStream = null;
        private UserConnection userConnection = null;
        private SmbMessage msgFromQueue = null;

        public ASyncSendThread(OutputStream outputStream, UserConnection userConnection, SmbMessage msgFromQueue)
        {
            this.outputStream = outputStream;
            this.userConnection = userConnection;
            this.msgFromQueue = msgFromQueue;
        }

        @Override
        public void run()
        {
            try
            {
                // Locking the stream keeps this message from being interleaved with other writes
                // that lock the same stream.
                synchronized (outputStream)
                {
                    msgFromQueue.sendMessage(outputStream, userConnection);
                    outputStream.flush();
                }
                msgFromQueue.release();
            }
            catch (Exception e)
            {
                e.printStackTrace(System.err);
            }
        }

    }
}
