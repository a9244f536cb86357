package valdator.clientexecute.client.beans;

/**
 * One share the client mounts: its key, the drive or folder it is mounted to and its start path.
 */
public class SharesBean {

  private String key = null;
  private String mountTo = null;
  private String startPath = null;

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getMountTo() {
    return mountTo;
  }

  public void setMountTo(String mountTo) {
    this.mountTo = mountTo;
  }

  public String getStartPath() {
    return startPath;
  }

  public void setStartPath(String startPath) {
    this.startPath = startPath;
  }
}
