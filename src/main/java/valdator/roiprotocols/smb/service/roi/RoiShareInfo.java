package valdator.roiprotocols.smb.service.roi;

import valdator.roiprotocols.smb.service.ShareInfo;

/**
 * A share of the repository (MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/SharePoints/<name>):
 * its start folder path, which may hold ${USERNAME} or ${MetaDb:<key>} (RoiSharePointManager
 * resolves them).
 */
public class RoiShareInfo extends ShareInfo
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
