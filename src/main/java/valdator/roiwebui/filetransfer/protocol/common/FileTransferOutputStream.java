/*
 * Wraps an output stream so that each array write reports its length to an optional callback.
 * After abort is called, the next array write still reaches the wrapped stream and then closes it.
 * No exception is thrown, so the writer is not told to stop.
 */
package valdator.roiwebui.filetransfer.protocol.common;

import java.io.IOException;
import java.io.OutputStream;

public class FileTransferOutputStream extends OutputStream
{
    private OutputStream os = null;

    private FileTransferCallback tcb = null;

    private boolean abort = false;

    public FileTransferOutputStream(OutputStream newOs, FileTransferCallback newTcb)
    {
        this.os = newOs;
        this.tcb = newTcb;
    }

    public void abort()
    {
        abort = true;
    }

    public void write(byte[] buffer) throws IOException
    {
        os.write(buffer);
        if (tcb != null)
        {
            // The callback always gets the full array length as the number written.
            tcb.call(buffer.length);
        }
        if (abort)
        {
            os.close();
            close();
        }
    }

    public void write(int i) throws IOException
    {
        // nothing to do
    }

    public void write(byte[] buffer, int pos, int len) throws IOException
    {
        os.write(buffer, pos, len);
        if (tcb != null)
        {
            tcb.call(len);
        }
        if (abort)
        {
            os.close();
            close();
        }
    }
}
