/*
 * Progress callback that adds each reported count to a running total and prints it in whole
 * kilobytes to standard error on calls 1, 101, 201 and so on. An end-of-stream -1 is also added.
 */
package valdator.roiwebui.filetransfer.protocol.common;

public class UploadManagerFileTransferCallback extends FileTransferCallback
{
    private long totalCount = 0L;

    private int c = 0;

    public UploadManagerFileTransferCallback(BaseFileTransferThread transferThread)
    {
        super(transferThread);
    }

    public void call(long read)
    {
        totalCount += read;
        if (c % 100 == 0)
        {
            System.err.println("gelesen: " + (totalCount / 1024) + " kb");
        }
        c++;
    }
}
