package valdator.roiprotocols.smb.service;

import java.io.OutputStream;

public class NtNotifyThread extends Thread
{
    private UserConnection userConnection = null;
    private SmbMessage smbMessage = null;
    private OutputStream outputStream = null;
    private boolean finished = false;

    public NtNotifyThread(UserConnection userConnection, SmbMessage smbMessage, OutputStream outputStream)
    {
        this.userConnection = userConnection;
        this.smbMessage = smbMessage;
        this.outputStream = outputStream;
    }

    public void cancel()
    {
        this.finished = true;
        this.userConnection.removeNotifyThread(smbMessage, this);
    }

    @Override
    public void run()
    {
        try
        {
            // Polls once a second until cancel() sets finished or the session check fails. Any
            // exception, including an interrupt, also ends the wait.
            while (!finished)
            {
                sleep(1000);
                if (this.userConnection.getSession().checkConnection(userConnection) == false)
                {
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // fehler ignorieren
        }

        // The reply is sent once in every case, whether the wait was cancelled, lost its
        // connection or failed.
        try
        {
            SmbMessage replyMessage = new SmbMessage(smbMessage, true);
            replyMessage.sendMessage(outputStream, userConnection);
            outputStream.flush();
            replyMessage.release();
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }
}
