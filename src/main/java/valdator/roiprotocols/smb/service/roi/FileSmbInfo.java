package valdator.roiprotocols.smb.service.roi;

import valdator.roiprotocols.smb.service.SmbConstants;
import valdator.roiprotocols.smb.service.SmbInfo;
import valdator.roiprotocols.smb.service.UserConnection;

import java.io.File;

/**
 * The volume figures of a plain file system tree (FileSmbTree): the size and free space of the
 * file system the server runs on, in blocks of SmbConstants.BLOCKSIZE.
 */
public class FileSmbInfo extends SmbInfo
{
  public void init(UserConnection userConnection)
  {
    File root = new File(".").getAbsoluteFile();
    blocksPerUnit = 1;
    blockSize = SmbConstants.BLOCKSIZE;
    totalUnits = (int) Math.min(Integer.MAX_VALUE, root.getTotalSpace() / blockSize);
    freeUnits = (int) Math.min(Integer.MAX_VALUE, root.getUsableSpace() / blockSize);
    serialNumber = 0x05067001;
    label = "FileSystem";
    maxFileNameLength = 255;
    fsType = "NTFS";
  }
}
