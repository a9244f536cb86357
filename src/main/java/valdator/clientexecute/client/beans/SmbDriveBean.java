package valdator.clientexecute.client.beans;

/**
 * A drive (SMB share) connected to the server, as its connection info file tells: drive, server, start
 * folder, user and web service session; whether it connects on its own and whether its server did not answer.
 */
public class SmbDriveBean {

  private String drive = null;
  private String server = null;
  private String startFolder = null;
  private String userName = null;
  private String wsSessionId = null;
  private boolean autoConnect = false;
  private boolean badWSAddress = false;

  public String getDrive() {
    return drive;
  }

  public void setDrive(String drive) {
    this.drive = drive;
  }

  public String getServer() {
    return server;
  }

  public void setServer(String server) {
    this.server = server;
  }

  public String getStartFolder() {
    return startFolder;
  }

  public void setStartFolder(String startFolder) {
    this.startFolder = startFolder;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getWsSessionId() {
    return wsSessionId;
  }

  public void setWsSessionId(String wsSessionId) {
    this.wsSessionId = wsSessionId;
  }

  public boolean isAutoConnect() {
    return autoConnect;
  }

  public void setAutoConnect(boolean autoConnect) {
    this.autoConnect = autoConnect;
  }

  public boolean isBadWSAddress() {
    return badWSAddress;
  }

  public void setBadWSAddress(boolean badWSAddress) {
    this.badWSAddress = badWSAddress;
  }

  public String toString() {
    return "drive: " + drive + ", server: " + server + ", startFolder: " + startFolder + ", userName: " + userName
      + ", wsSessionId: " + wsSessionId + ", autoConnect: " + autoConnect + ", badWSAddress: " + badWSAddress;
  }
}
