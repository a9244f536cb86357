/*
 * Wraps an input stream so that each read reports to an optional callback and can be cancelled.
 * Each read first delegates to the wrapped stream and passes the returned value, including -1 at
 * end of stream, to the callback. If abort was called, it then closes the wrapped stream and
 * returns -1, so the reader sees end of stream and the data from that read is discarded.
 */
package valdator.roiwebui.filetransfer.protocol.common;

import java.io.IOException;
import java.io.InputStream;

public class FileTransferInputStream extends InputStream
{
    private InputStream is = null;

    private FileTransferCallback tcb = null;

    private boolean abort = false;

    public FileTransferInputStream(InputStream newIs, FileTransferCallback newTcb)
    {
        this.is = newIs;
        this.tcb = newTcb;
    }

    public void abort()
    {
        abort = true;
    }

    public int read(byte[] buffer) throws IOException
    {
        int count = this.is.read(buffer);
        if (tcb != null)
        {
            tcb.call(count);
        }
        if (abort)
        {
            is.close();
            close();
            count = -1;
        }
        return count;
    }

    public int read() throws IOException
    {
        // Here the callback receives the byte value read (0 to 255) or -1, not a count of bytes.
        int count = this.is.read();
        if (tcb != null)
        {
            tcb.call(count);
        }
        if (abort)
        {
            is.close();
            close();
            count = -1;
        }
        return count;
    }

    public int read(byte[] buffer, int pos, int len) throws IOException
    {
        int count = this.is.read(buffer, pos, len);
        if (tcb != null)
        {
            tcb.call(count);
        }
        if (abort)
        {
            is.close();
            close();
            count = -1;
        }
        return count;
    }
}
