/*
 * Reference-counts the opens of one shared DbRandomAccessFile. Each open() raises the total count,
 * and also the write count for a nonzero access mode, while close() lowers them. The close that
 * brings the total to zero closes the file, drops its sessionId_id entry from the given table and
 * removes the remembered file info. A static counter tracks how many accessors exist.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.roi.ejb.common.DbRandomAccessFile;

import java.util.Hashtable;

public class RandomFileAccessor
{

  private DbRandomAccessFile randomFile = null;
  private int instanceCount = 0;
  private int instanceCountWrite = 0;
  /**
   * Starts true and is set true again by the final close, so close() calls made while no open is
   * outstanding change nothing.
   */
  private boolean fileClosed = true;

  public RandomFileAccessor(DbRandomAccessFile randomFile)
  {
    this.randomFile = randomFile;
    instanceCounter++;
  }

  public static long instanceCounter = 0;

  @Override
  public void finalize() throws Throwable
  {
    instanceCounter--;
  }

  public synchronized void close(Hashtable ht, Hashtable allFilesHash, Long id, Long sessId, int accessMode, RoiSmbFile smbFile)
  {
    if (!fileClosed)
    {
      if (accessMode != 0)
        instanceCountWrite--;
      instanceCount--;
      if (instanceCount <= 0)
      {
        fileClosed = true;
        try
        {
          randomFile.close();
          // Key format is sessionId_id; for example, session 7 and file 42 give "7_42".
          ht.remove(sessId + "_" + id);
          RememberFileInfoBean.removeRememberedFile(id, allFilesHash, smbFile.getFileObject());
        }
        catch (Exception e)
        {
          e.printStackTrace(System.err);
        }
        randomFile = null;
      }

    }
  }

  public synchronized void open(int accessMode, RoiSmbFile smbFile)
  {
    fileClosed = false;
    instanceCount++;
    if (accessMode != 0)
      instanceCountWrite++;
  }

  /**
   * Returns only the write-mode count, not the total count.
   */
  public int getInstanceCount()
  {
    return instanceCountWrite;
  }

  public DbRandomAccessFile getRandomFile()
  {
    return randomFile; 
  }

  public void setRandomFile(DbRandomAccessFile randomFile)
  {
    this.randomFile = randomFile;
  }
  
}
