package valdator.roiwebui.filetransfer.protocol.common;

/**
 * Told by the file transfer streams how many bytes went through; hands it on to the transfer
 * thread (e.g. to show the progress).
 */
public class FileTransferCallback
{
    private BaseFileTransferThread transferThread = null;

    public FileTransferCallback(BaseFileTransferThread transferThread)
    {
        this.transferThread = transferThread;
    }

    public void call(long read)
    {
        if (transferThread != null)
        {
            transferThread.callBack(read);
        }
    }
}
