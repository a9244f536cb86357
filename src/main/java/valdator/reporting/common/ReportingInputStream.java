/*
 * Input stream over a temporary file that can be read again after close: close reopens the file
 * from its start, and only reallyClose releases it for good. Reads and available delegate to the
 * wrapped FileInputStream, while mark, clone and the long skip only log to stderr.
 */
package valdator.reporting.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReportingInputStream extends InputStream
{
    private InputStream wrappedStream = null;
    private File tmpFile = null;
    /**
     * If the file cannot be opened, the exception is discarded and wrappedStream stays null.
     */
    public ReportingInputStream(File tmpFile)
    {
        this.tmpFile = tmpFile;
        try
        {
            this.wrappedStream = new FileInputStream(tmpFile);
        }
        catch (Exception e)
        {
        }
    }

    public boolean markSupported()
    {
        return false;
    }

    public void mark(int i)
    {
        System.err.println("ReportingInputStream: Mark not supported");
    }

    public long skip(long i)
    {
        System.err.println("ReportingInputStream: Long Skip not supported");
        return -1;
    }

    public Object clone()
    {
        System.err.println("Clone not supported");
        return null;
    }

    public int read() throws java.io.IOException
    {
        return wrappedStream.read();
    }
    
    public int read(byte[] buffer) throws java.io.IOException
    {
        return read(buffer,0,buffer.length);
    }
    
    public int read(byte[] buffer, int pos, int len) throws java.io.IOException
    {
        return wrappedStream.read(buffer,pos,len);
    }
    
    public void reset() throws java.io.IOException
    {
        System.err.println("InputStream RESET");
        wrappedStream.reset();
    }

    public void close() throws java.io.IOException
    {
        System.err.println("InputStream CLOSE");
        wrappedStream.close();
        // Reopening here means the next reader starts again at byte 0 of the same file.
        wrappedStream = new FileInputStream(tmpFile);
    }
    
    public void reallyClose() throws java.io.IOException
    {
        System.err.println("InputStream CLOSING REALLY");
        wrappedStream.close();
    }
    
    public int available() throws java.io.IOException    
    {
        return wrappedStream.available();
    }

    /**
     * This overload takes an int and is separate from skip(long); it delegates to the wrapped
     * stream and drops the skipped count.
     */
    public void skip(int len) throws java.io.IOException
    {
        wrappedStream.skip(len);
    }
}
