/*
 * Thread base whose run and callBack methods both do nothing.
 */
package valdator.roiwebui.filetransfer.protocol.common;

public class BaseFileTransferThread extends Thread
{
    public void run()
    {
    }

    public void callBack(long length)
    {
    }
}
