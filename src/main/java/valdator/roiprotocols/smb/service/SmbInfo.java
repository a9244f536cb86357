package valdator.roiprotocols.smb.service;

/**
 * The volume information of a tree (QUERY_INFORMATION_DISK, TRANS2_QUERY_FS_INFORMATION):
 * allocation units, sizes, label, serial number and file system type. A tree's SmbInfo fills the
 * fields in its init.
 */
public abstract class SmbInfo
{
  protected int blocksPerUnit = 1;

  protected int blockSize = 512;

  protected int totalUnits = 0;

  protected int freeUnits = 0;

  protected int serialNumber = 0;

  protected String label = "";

  protected int maxFileNameLength = 255;

  protected String fsType = "NTFS";

  public abstract void init(UserConnection userConnection);

  public int getBlocksPerUnit()
  {
    return blocksPerUnit;
  }

  public int getBlockSize()
  {
    return blockSize;
  }

  public int getTotalUnits()
  {
    return totalUnits;
  }

  public int getFreeUnits()
  {
    return freeUnits;
  }

  public int getSerialNumber()
  {
    return serialNumber;
  }

  public String getLabel()
  {
    return label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public int getMaxFileNameLength()
  {
    return maxFileNameLength;
  }

  public String getFsType()
  {
    return fsType;
  }
}
