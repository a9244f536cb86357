/*
 * Fills in volume information for an SMB connection from the login user's quota, falling back to
 * database-wide sizes. QuotaHelper supplies the consumed and allocated space, and -1 triggers the
 * fallback for either value. Both sizes are then converted into units of SmbConstants.BLOCKSIZE,
 * with one block per unit.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.roi.ejb.common.QuotaHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.smb.service.SmbConstants;
import valdator.roiprotocols.smb.service.SmbInfo;
import valdator.roiprotocols.smb.service.UserConnection;

public class RoiSmbInfo extends SmbInfo
{

  private UserConnection userConnection = null;

  public void init(UserConnection userConnection)
  {
    this.userConnection = userConnection;

    RoiSmbSession roiSession = (RoiSmbSession) this.userConnection.getSession();
    SessionController sessionController = roiSession.getSessionController();

    // Both sizes stay zero if a lookup throws, which reports zero total units and zero free units.
    long dbSize = 0;
    long totalDbSize = 0;
    try
    {
      long consumed = QuotaHelper.getConsumedSpace(sessionController, sessionController.getLoginUser());
      long allocated = QuotaHelper.getAllocatedSpace(sessionController, sessionController.getLoginUser());
      if (consumed != -1)
      {
        dbSize = consumed;
      }
      else
      {
        dbSize = sessionController.getDBSize();
      }
      if (allocated != -1)
      {
        totalDbSize = allocated;
      }
      else
      {
        totalDbSize = sessionController.getTotalDbSize();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }

    blocksPerUnit = 1;
    blockSize = SmbConstants.BLOCKSIZE;
    totalUnits = (int) (totalDbSize / blockSize);
    // Integer division truncates; for example, a total of 10.5 blocks and a consumption of 3
    // blocks give 10 total units and 7 free units.
    freeUnits = (int) ((totalDbSize - dbSize) / blockSize);
    serialNumber = 0x05067000;
    label = "ngFS FileSystem";
    maxFileNameLength = 255;
    fsType = "NTFS";
  }
}
