/*
 * Exercises file handling under a directory given on the command line. test creates a fresh
 * scratch directory, runs a rename-while-open check and an external script check inside it, then
 * removes the directory again. The script's standard output and standard error are drained by two
 * PrintThread instances, and any output at all on standard error is reported as a script error.
 * Check outcomes are printed to standard error rather than thrown; only setup failures and I/O
 * exceptions propagate.
 */
package valdator.roiprotocols.smb.test;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.test.TestLowLevel;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class SmbTest extends TestLowLevel
{

  // ---------------------------------------------------------------------------

  private String TESTDIRECTORY = "smbtestdirectory14667KKLLS";

  // ---------------------------------------------------------------------------

  public SmbTest(SessionController sessionController)
  {
    super(sessionController);
  }

  // ---------------------------------------------------------------------------

  public void test(String[] args, String offsetPath) throws Exception
  {
    // args[0] must exist; main ensures it, other callers must too. For args[0] "c:\" the directory
    // is c:\ plus the separator plus this name.
    File f = new File(args[0] + File.separator + TESTDIRECTORY);
    if (f.exists())
    {
      // A directory left by an earlier run is removed first so the checks start empty; if that
      // fails the run aborts with an exception.
      if (!deleteDirectory(f)) throw new Exception("Directory kann nicht gelöscht werden");
    }

    // If mkdir fails, both checks are skipped without a message, but cleanup below still runs.
    if (f.mkdir())
    {
      testSmbInternalCache(f);
      testCMDShell(f, offsetPath);
    }
    deleteDirectory(f);
  }

  // ---------------------------------------------------------------------------

  private boolean deleteDirectory(File dir)
  {
    // listFiles returns null when dir is not a directory or cannot be read, so only dir.delete()
    // is tried.
    File[] children = dir.listFiles();
    if (children != null)
    {
      for (int i = 0; i < children.length; i++)
      {
        // Child results are not checked; a child that stays makes the final dir.delete() fail, and
        // only that result reaches the caller.
        if (children[i].isDirectory()) deleteDirectory(children[i]);
        else children[i].delete();
      }
    }
    return dir.delete();
  }

  // ---------------------------------------------------------------------------

  private void testSmbInternalCache(File f) throws Exception
  {
    String fileName = "myFirstRandomAccessFile";
    String tempFileName = "myFirstRandomAccessFile.tmp";
    String path = f.getAbsolutePath();
    String fileFullPath = path + File.separator + fileName;
    File raf = new File(fileFullPath);
    // The first line written below is 32 bytes, occupying offsets 0 to 31.
    raf.createNewFile();

    RandomAccessFile ra = new RandomAccessFile(raf, "rw");
    ra.writeBytes("Das ist mein erster File Inhalt\n");
    ra.close();

    String tempFullPath = path + File.separator + tempFileName;
    File tmp = new File(tempFullPath);
    // The rename happens while no handle is open; all later writes go through a handle on the new
    // name.
    raf.renameTo(tmp);

    RandomAccessFile raTmp = new RandomAccessFile(tmp, "rw");
    raTmp.seek(tmp.length());
    raTmp.writeBytes("\nAn's Ende Schreiben\n");
    // Creating a new file under the old name while raTmp is still open checks that the open handle
    // keeps writing to the renamed file.
    File rafNeu = new File(fileFullPath);
    rafNeu.createNewFile();

    raTmp.writeBytes("\nNoch ein Zeile-----\n");
    // Worked offsets: the appended line is 21 bytes (32 to 52), the next line starts with "\n" at
    // 53, so "Noch ein Zeile" puts 'i' at 60 and the five bytes read are "in Ze".
    raTmp.seek(60);
    byte[] buff = new byte[5];
    raTmp.read(buff);
    raTmp.close();
    // Decodes with the platform default charset; the written text is plain ASCII.
    String myBytes = new String(buff);
    if (myBytes.equals("in Ze"))
      System.err.println("File move O.K. (" + myBytes + ")");
    else
      System.err.println("\n--------------------------------------------------\n" + "File move ERROR (" + myBytes + ", erwartet ' ein'" + ")" + "\n"
          + "--------------------------------------------------" + "\n");
  }

  // ---------------------------------------------------------------------------

  public void testCMDShell(File f, String offsetPath) throws Exception
  {
    // cmd /c runs the batch script under offsetPath and exits when it ends, so this needs a
    // Windows shell.
    String[] cmd =
    { "cmd", "/c", offsetPath + "\\roiprotocolstest\\scripts\\testscript.cmd"};
    // A null environment inherits this process's environment; the working directory is the scratch
    // directory so the script acts inside it.
    Process pr = Runtime.getRuntime().exec(cmd, null, f);
    InputStream is = pr.getInputStream();
    InputStream isError = pr.getErrorStream();
    // Both pipes are drained in parallel; reading only one could block the child once the other
    // pipe's buffer fills, and waitFor would never return.
    PrintThread pr1 = new PrintThread(is, 1);
    pr1.start();
    PrintThread pr2 = new PrintThread(isError, 2);
    pr2.start();
    pr.waitFor();
    // Joining after waitFor makes sure all output, including the stderr verdict, is printed before
    // this method returns.
    pr1.join();
    pr2.join();
  }

  // ---------------------------------------------------------------------------

  public static void main(String[] args)
  {
    try
    {
      if (args != null && args.length >= 1)
      {
        // null is passed as the session controller; the methods of this class never read it.
        SmbTest smbTest = new SmbTest(null);
        String offset = "c:\\projekte\\cvs\\agorum\\roiprotocols";
        smbTest.test(args, offset);

      }
      else System.err.println("Aufruf: SmbTest <LaufWerk> [OffsetPath für Scripte]\n" + "z.B.: SmbTest c:\\ [c:\\projekte\\cvs\\agorum\\roiprotocols]");
    }
    catch (Exception e)
    {
      // Any failure ends in a stack trace; "Programm ende" is printed in every case.
      e.printStackTrace(System.err);
    }
    System.err.println("Programm ende");
  }

  // ---------------------------------------------------------------------------

  public class PrintThread extends Thread
  {
    private InputStream is = null;

    /**
     * 1 marks the standard output reader, 2 the standard error reader; only 2 prints a verdict.
     */
    private int handle = 0;

    public PrintThread(InputStream is, int handle)
    {
      this.is = is;
      this.handle = handle;
    }

    public void run()
    {
      try
      {
        byte[] bufferError = new byte[1024];
        int read = 0;
        boolean error = false;
        // read returns -1 at end of stream, ending the loop; the flag turns true as soon as any
        // bytes arrive.
        while ((read = is.read(bufferError)) > 0)
        {
          error = true;
          System.err.print(new String(bufferError, 0, read));
        }
        is.close();
        // Only the stderr reader prints the verdict, so it appears once per script run.
        if (handle == 2)
        {
          if (error)
            System.err.println("\n--------------------------------------------------\n" + "---- Beim Script ist ein ERROR , bitte prüfen ----" + "\n--------------------------------------------------" + "\n\n");
          else
            System.err.println("Beim Script ist alles O.K.");
          return;
        }
        if (handle == 1) return;
      }
      catch (Exception e)
      {
        e.printStackTrace(System.err);
        // A read failure terminates the whole JVM with status 0.
        System.exit(0);
      }
    }
  }
}
