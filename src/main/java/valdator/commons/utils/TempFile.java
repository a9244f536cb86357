package valdator.commons.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Temporary files with a life time: each is deleted when its life time is over (a timer looks
 * every minute), at the latest when the JVM ends. A file is named tmpFile_&lt;id&gt;.tmp in the temp
 * folder ({@link #setTempFolder(String)}, default java.io.tmpdir), the id a number that
 * {@link #getTempFileStreamById(String)} takes.
 */
public class TempFile
{
  private static final long CHECK_INTERVAL = 60000L;

  private static String tempFolder = null;
  private static long lastId = 0;
  /** expiry time of each file */
  private static final Map<File, Long> files = new HashMap<File, Long>();
  private static Timer timer = null;

  public static synchronized void setTempFolder(String folder)
  {
    tempFolder = folder;
    new File(folder).mkdirs();
  }

  public static synchronized File getTempFolder()
  {
    File folder = new File(tempFolder != null ? tempFolder : System.getProperty("java.io.tmpdir"));
    folder.mkdirs();
    return folder;
  }

  /**
   * A new empty temp file that is deleted after lifeTime ms. Its callers (e.g. DocumentServiceUtils)
   * expect no checked exception: a file that cannot be made throws an unchecked one.
   */
  public static File createTempFile(long lifeTime)
  {
    File file;
    synchronized (TempFile.class)
    {
      long id = System.currentTimeMillis();
      if (id <= lastId)
        id = lastId + 1;
      lastId = id;
      file = new File(getTempFolder(), "tmpFile_" + id + ".tmp");
      try
      {
        if (!file.createNewFile())
          throw new IOException("Temp file exists already: " + file);
      }
      catch (IOException e)
      {
        throw new RuntimeException(e);
      }
      file.deleteOnExit();
      files.put(file, Long.valueOf(System.currentTimeMillis() + lifeTime));
      startTimer();
    }
    return file;
  }

  /**
   * A new empty temp file named &lt;name&gt;.&lt;extension&gt; (in a folder of its own, named by
   * its id) that is deleted, with its folder, after lifeTime ms.
   */
  public static File createTempFile(long lifeTime, String name, String extension) throws IOException
  {
    File file;
    synchronized (TempFile.class)
    {
      long id = System.currentTimeMillis();
      if (id <= lastId)
        id = lastId + 1;
      lastId = id;
      File folder = new File(getTempFolder(), id + ".dir");
      if (!folder.mkdirs())
        throw new IOException("Could not create temp folder: " + folder);
      file = new File(folder, name + "." + extension);
      if (!file.createNewFile())
        throw new IOException("Could not create temp file: " + file);
      file.deleteOnExit();
      folder.deleteOnExit();
      long expiry = System.currentTimeMillis() + lifeTime;
      files.put(file, Long.valueOf(expiry));
      files.put(folder, Long.valueOf(expiry + 1));
      startTimer();
    }
    return file;
  }

  /**
   * Opens the temp file of this id.
   */
  public static InputStream getTempFileStreamById(String id) throws FileNotFoundException
  {
    if (!id.matches("\\d+"))
      throw new FileNotFoundException("No temp file: " + id);
    return new FileInputStream(new File(getTempFolder(), "tmpFile_" + id + ".tmp"));
  }

  /**
   * Deletes the files whose life time is over.
   */
  static synchronized void deleteExpired()
  {
    long now = System.currentTimeMillis();
    for (Iterator<Map.Entry<File, Long>> it = files.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry<File, Long> e = it.next();
      if (e.getValue().longValue() <= now)
      {
        File f = e.getKey();
        if (!f.exists() || f.delete())
          it.remove();
      }
    }
  }

  private static void startTimer()
  {
    if (timer != null)
      return;
    timer = new Timer("TempFile", true);
    timer.schedule(new TimerTask()
    {
      public void run()
      {
        deleteExpired();
      }
    }, CHECK_INTERVAL, CHECK_INTERVAL);
  }
}
