/*
 * Holds the fields of one lock or unlock request: process id, pad, file offset and length, unlock
 * flag, owning user connection, and large-file and standard-lock flags, each set and read through
 * plain accessors. A static counter rises in the constructor and falls in finalize, so it counts
 * instances created but not yet finalized by the garbage collector.
 */
package valdator.roiprotocols.smb.service;

public class LockInfoBean
{
  private int pid = 0;
  private int pad = 0;
  private long fileOffset = 0;
  private long fileLength = 0;
  private boolean isUnlock = false;
  private UserConnection userConnection = null;
  private boolean largeFile = false;
  private boolean standardLock = false;

  public boolean isStandardLock()
  {
    return standardLock;
  }

  public void setStandardLock(final boolean standardLock)
  {
    this.standardLock = standardLock;
  }

  public boolean isLargeFile()
  {
    return largeFile;
  }

  public void setLargeFile(final boolean largeFile)
  {
    this.largeFile = largeFile;
  }

  public LockInfoBean()
  {
    ++instanceCounter;
  }

  /**
   * Static, so one count is shared by every instance; it drops only when finalization runs, which
   * may come well after an object becomes unreachable.
   */
  public static long instanceCounter = 0;
  @Override
  public void finalize() throws Throwable
  {
    --instanceCounter;
  }

  public int getPid() {
    return pid;
  }
  public void setPid(int pid) {
    this.pid = pid;
  }
  public int getPad() {
    return pad;
  }
  public void setPad(int pad) {
    this.pad = pad;
  }
  public long getFileOffset() {
    return fileOffset;
  }
  public void setFileOffset(long fileOffset) {
    this.fileOffset = fileOffset;
  }
  public long getFileLength() {
    return fileLength;
  }
  public void setFileLength(long fileLength) {
    this.fileLength = fileLength;
  }
  public boolean getIsUnlock() {
    return isUnlock;
  }
  public void setIsUnlock(boolean isUnlock) {
    this.isUnlock = isUnlock;
  }

  /**
   * Leaves out the user connection and the large-file and standard-lock flags.
   */
  public String toString()
  {
    return "LockInfoBean: " +
    "pid=" + getPid() + ", " +
    "pad=" + getPad() + ", " +
    "fileOffset=" + getFileOffset() + ", " +
    "fileLength=" + getFileLength() + ", " +
    "isUnlock=" + getIsUnlock();
  }
  public UserConnection getUserConnection() {
    return userConnection;
  }
  public void setUserConnection(UserConnection userConnection) {
    this.userConnection = userConnection;
  }

}
