/*
 * Collects, for one file id, each session's view of the file: its client bean, its SmbFile and its
 * DbRandomAccessFile, each keyed by sessionId_fileId. adjustFiles copies one session's size and
 * timestamps onto the other sessions' copies. clearCache flushes and invalidates every cached
 * copy. The static removeRememberedFile drops one session's entries and deletes the whole bean
 * from the shared id table once no client bean remains.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roiprotocols.smb.service.SmbFile;
import valdator.roiprotocols.smb.service.UserConnection;

import java.util.Enumeration;
import java.util.Hashtable;

public class RememberFileInfoBean
{

  private Hashtable files = new Hashtable();
  private Hashtable smbFiles = new Hashtable();
  private Hashtable rafFiles = new Hashtable();

  public void addFileObject(GlobalObjectClientBean file) throws Exception
  {
    // The first entry for a key wins, so later adds for the same session and file are ignored; the
    // other add methods behave the same way.
    String key = file.getSessionController().getSessionId() + "_" + file.getId();
    if (!files.containsKey(key))
    {
      files.put(key, file);
    }
  }

  public void addSmbFile(GlobalObjectClientBean file, SmbFile smbFile) throws Exception
  {
    String key = file.getSessionController().getSessionId() + "_" + file.getId();
    if (!smbFiles.containsKey(key))
    {
      smbFiles.put(key, smbFile);
    }
  }

  public void addRandomAccessFile(GlobalObjectClientBean file, DbRandomAccessFile raf) throws Exception
  {
    String key = file.getSessionController().getSessionId() + "_" + file.getId();
    if (!rafFiles.containsKey(key))
    {
      rafFiles.put(key, raf);
    }
  }

  public boolean removeFile(GlobalObjectClientBean file) throws Exception
  {
    String key = file.getSessionController().getSessionId() + "_" + file.getId();
    if (files.containsKey(key))
      files.remove(key);
    if (smbFiles.containsKey(key))
      smbFiles.remove(key);
    if (rafFiles.containsKey(key))
      rafFiles.remove(key);
    // Reports whether the last session is gone, judged only by the client-bean table, so leftover
    // SmbFile or RAF entries do not keep the bean.
    return (files.size() == 0);
  }

  public void clearCache(UserConnection userConnection) throws Exception
  {
    // RAF buffers are flushed and invalidated before the client beans clear their own caches.
    Enumeration enumer = rafFiles.elements();
    while (enumer.hasMoreElements())
    {
      DbRandomAccessFile raf = (DbRandomAccessFile) enumer.nextElement();
      raf.flush();
      System.err.println("flushForOplock (2): ClearCache (RAF): " + raf.getContentInterface().getId());
      raf.invalidateCache();
    }
    enumer = files.elements();
    while (enumer.hasMoreElements())
    {
      FileObjectClientBean file = (FileObjectClientBean) enumer.nextElement();
      System.err.println("flushForOplock (2): ClearCache: " + file.getId() + ", " + file.getSessionController().getSessionId());
      file.clearCache();
    }
  }

  public void adjustFiles(UserConnection userConnection, SmbFile orgSmbFile, GlobalObjectClientBean orgFile) throws Exception
  {
    Enumeration enumer = smbFiles.elements();
    while (enumer.hasMoreElements())
    {
      SmbFile file = (SmbFile) enumer.nextElement();
      // Files are compared by hashCode, which skips the source file and updates only the other
      // sessions' copies.
      if (file.hashCode() != orgSmbFile.hashCode())
      {
        file.setFileSize(orgSmbFile.getFileSize());
        file.setAccessTime(orgSmbFile.getAccessTime());
        file.setChangeTime(orgSmbFile.getChangeTime());
        file.setCreateTime(orgSmbFile.getCreateTime());
        file.setWriteTime(orgSmbFile.getWriteTime());
        // Re-applies the file's own attributes through parseAttributes after the size and times
        // have been copied.
        file.parseAttributes(file.getAttributes(userConnection), 0L, userConnection, false);
      }
    }
    enumer = rafFiles.elements();
    while (enumer.hasMoreElements())
    {
      DbRandomAccessFile raf = (DbRandomAccessFile) enumer.nextElement();
      // This loop has no skip, so every remembered RAF takes the source size, including one
      // belonging to the source session.
      raf.setFileLengthInternal(orgSmbFile.getFileSize());
    }
  }

  public static void removeRememberedFile(Long id, Hashtable allFilesHash, GlobalObjectClientBean file) throws Exception
  {
    // Locking the shared table makes the lookup, the removal and the possible delete of the bean
    // one step for other callers that synchronize on the same table.
    synchronized (allFilesHash)
    {
      RememberFileInfoBean infoBean = (RememberFileInfoBean) allFilesHash.get(id);
      if (infoBean != null)
      {
        boolean lastOne = infoBean.removeFile(file);
        if (lastOne)
        {
          allFilesHash.remove(id);
        }
      }

    }
  }

}
