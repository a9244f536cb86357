package valdator.ngos.dynawebservices.client.beans.filing;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of NgOSFilingService.getFileSystemInfo: the counts and sizes below the folder.
 */
public class GetFileSystemInfoResponseBean extends DynaGenericResponseBean
{
  private long fileCount;
  private long fileSize;
  private long folderCount;
  private String fullpath;
  private long infoTime;
  private int maxDepth;
  private String maxDepthPath;
  private long otherObjectCount;

  public long getFileCount()
  {
    return this.fileCount;
  }

  public void setFileCount(long fileCount)
  {
    this.fileCount = fileCount;
  }

  public long getFileSize()
  {
    return this.fileSize;
  }

  public void setFileSize(long fileSize)
  {
    this.fileSize = fileSize;
  }

  public long getFolderCount()
  {
    return this.folderCount;
  }

  public void setFolderCount(long folderCount)
  {
    this.folderCount = folderCount;
  }

  public String getFullpath()
  {
    return this.fullpath;
  }

  public void setFullpath(String fullpath)
  {
    this.fullpath = fullpath;
  }

  public long getInfoTime()
  {
    return this.infoTime;
  }

  public void setInfoTime(long infoTime)
  {
    this.infoTime = infoTime;
  }

  public int getMaxDepth()
  {
    return this.maxDepth;
  }

  public void setMaxDepth(int maxDepth)
  {
    this.maxDepth = maxDepth;
  }

  public String getMaxDepthPath()
  {
    return this.maxDepthPath;
  }

  public void setMaxDepthPath(String maxDepthPath)
  {
    this.maxDepthPath = maxDepthPath;
  }

  public long getOtherObjectCount()
  {
    return this.otherObjectCount;
  }

  public void setOtherObjectCount(long otherObjectCount)
  {
    this.otherObjectCount = otherObjectCount;
  }
}
