package valdator.roiprotocols.smb.service.roi;

import valdator.roiprotocols.smb.service.ShareInfo;

/**
 * A share of the plain file system (FileSharePointManager): its start directory.
 */
public class FileShareInfo extends ShareInfo
{
  private String startPath = null;

  public String getStartPath()
  {
    return startPath;
  }

  public void setStartPath(String startPath)
  {
    this.startPath = startPath;
  }
}
