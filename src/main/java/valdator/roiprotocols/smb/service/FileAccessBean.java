package valdator.roiprotocols.smb.service;

/**
 * The access an open asks for (desired access, low bits: 1 read, 2 write, 4 append) and the access
 * it grants to other opens of the same file (share access).
 */
public class FileAccessBean
{
  private int desiredAccess = 0;

  private int sharedAccess = 0;

  public int getDesiredAccess()
  {
    return desiredAccess;
  }

  public void setDesiredAccess(int desiredAccess)
  {
    this.desiredAccess = desiredAccess;
  }

  public int getSharedAccess()
  {
    return sharedAccess;
  }

  public void setSharedAccess(int sharedAccess)
  {
    this.sharedAccess = sharedAccess;
  }
}
