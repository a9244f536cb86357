package valdator.commons.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Runs an external program and collects its output, error output and exit value; a program
 * running longer than the time out is killed.
 */
public class ExecuteProcess
{
  /** ms, 0: no time out */
  private long timeOut = 0;
  private String outputString;
  private String errorString;
  private int exitValue = -1;

  public ExecuteProcess()
  {
  }

  public void setTimeOut(long timeOut)
  {
    this.timeOut = timeOut;
  }

  public void execute(String[] cmd) throws Exception
  {
    execute(cmd, null, true);
  }

  /**
   * Runs the command in the folder (null: the current one).
   *
   * @param wait wait for the end (and collect output and exit value)
   */
  public void execute(String[] cmd, String executePath, boolean wait) throws Exception
  {
    ProcessBuilder pb = new ProcessBuilder(cmd);
    if (executePath != null && executePath.length() > 0)
      pb.directory(new File(executePath));
    Process p = pb.start();
    p.getOutputStream().close();
    if (!wait)
    {
      new StreamReader(p.getInputStream()).start();
      new StreamReader(p.getErrorStream()).start();
      return;
    }
    StreamReader out = new StreamReader(p.getInputStream());
    StreamReader err = new StreamReader(p.getErrorStream());
    out.start();
    err.start();
    boolean finished;
    if (timeOut > 0)
      finished = p.waitFor(timeOut, TimeUnit.MILLISECONDS);
    else
    {
      p.waitFor();
      finished = true;
    }
    if (!finished)
    {
      p.destroyForcibly();
      p.waitFor();
    }
    out.join();
    err.join();
    outputString = out.getText();
    errorString = err.getText();
    exitValue = finished ? p.exitValue() : -1;
    if (!finished)
      errorString = (errorString == null ? "" : errorString) + "\nTimeout after " + timeOut + " ms, process killed";
  }

  public String getOutputString()
  {
    return outputString;
  }

  public String getErrorString()
  {
    return errorString;
  }

  public int getExitValue()
  {
    return exitValue;
  }

  private static class StreamReader extends Thread
  {
    private final InputStream is;
    private final ByteArrayOutputStream bos = new ByteArrayOutputStream();

    StreamReader(InputStream is)
    {
      this.is = is;
      setDaemon(true);
    }

    public void run()
    {
      try
      {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = is.read(buffer)) != -1)
          bos.write(buffer, 0, read);
      }
      catch (IOException e)
      {
      }
      finally
      {
        try
        {
          is.close();
        }
        catch (IOException e)
        {
        }
      }
    }

    String getText()
    {
      return new String(bos.toByteArray());
    }
  }
}
