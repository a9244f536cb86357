package valdator.clientexecute.client.beans;

import valdator.clientexecute.client.common.ConfigHelper;

import java.util.Hashtable;

/**
 * Per-session state held as a plain mutable bean. No setter validates or copies its argument, and
 * nothing is synchronized, so callers sharing one instance across threads must coordinate access
 * themselves.
 */
public class SessionCacheBean {
	
	private String userName = null;
	private String passWord = null;
	private String server = null;
	private String wsSessionId = null;
	/**
	 * Stays zero until a check time is set.
	 */
	private long lastCheckConnectionTime = 0;
	private String appDir = null;
	private ConfigHelper config = null;
	/**
	 * Raw Hashtable, so keys and values are untyped; toString prints it in full.
	 */
	private Hashtable sharesHash = null;
	private String ssoSessionId = null;	
	private String webuiSsoSessionId = null;
	/**
	 * Stays -1, which is not a valid port, until a port is set.
	 */
	private int browserClientPort = -1;
	private boolean browserInitialized = false;
	private boolean isConnected = false;
	/**
	 * toString shows only the first entry of this array.
	 */
	private String[] macAddresses = null;
	private SmbDriveBean smbDrive = null;
	private boolean autoConnected = false;
	private boolean waitForDrive = false;
	private boolean manuConn = false;
	
	

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * @return the passWord
	 */
	public String getPassWord() {
		return passWord;
	}
	/**
	 * @param passWord the passWord to set
	 */
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
	/**
	 * @return the server
	 */
	public String getServer() {
		return server;
	}
	/**
	 * @param server the server to set
	 */
	public void setServer(String server) {
		this.server = server;
	}
	/**
	 * @return the wsSessionId
	 */
	public String getWsSessionId() {
		return wsSessionId;
	}
	/**
	 * @param wsSessionId the wsSessionId to set
	 */
	public void setWsSessionId(String wsSessionId) {
		this.wsSessionId = wsSessionId;
	}
	/**
	 * @return the lastCheckConnectionTime
	 */
	public long getLastCheckConnectionTime() {
		return lastCheckConnectionTime;
	}
	/**
	 * @param lastCheckConnectionTime the lastCheckConnectionTime to set
	 */
	public void setLastCheckConnectionTime(long lastCheckConnectionTime) {
		this.lastCheckConnectionTime = lastCheckConnectionTime;
	}
	/**
	 * @return the config
	 */
	public ConfigHelper getConfig() {
		return config;
	}
	/**
	 * @param config the config to set
	 */
	public void setConfig(ConfigHelper config) {
		this.config = config;
	}
	/**
	 * @return the sharesHash
	 */
	public Hashtable getSharesHash() {
		return sharesHash;
	}
	/**
	 * @param sharesHash the sharesHash to set
	 */
	public void setSharesHash(Hashtable sharesHash) {
		this.sharesHash = sharesHash;
	}
	
	/**
	 * @return the ssoSessionId
	 */
	public String getSsoSessionId() {
		return ssoSessionId;
	}
	/**
	 * @param ssoSessionId the ssoSessionId to set
	 */
	public void setSsoSessionId(String ssoSessionId) {
		this.ssoSessionId = ssoSessionId;
	}
	/**
	 * @return the webuiSsoSessionId
	 */
	public String getWebuiSsoSessionId() {
		return webuiSsoSessionId;
	}
	/**
	 * @param webuiSsoSessionId the webuiSsoSessionId to set
	 */
	public void setWebuiSsoSessionId(String webuiSsoSessionId) {
		this.webuiSsoSessionId = webuiSsoSessionId;
	}
	/**
	 * @return the browserClientPort
	 */
	public int getBrowserClientPort() {
		return browserClientPort;
	}
	/**
	 * @param browserClientPort the browserClientPort to set
	 */
	public void setBrowserClientPort(int browserClientPort) {
		this.browserClientPort = browserClientPort;
	}
	
	/**
	 * @return the browserInitialized
	 */
	public boolean getBrowserInitialized() {
		return browserInitialized;
	}
	/**
	 * @param browserInitialized the browserInitialized to set
	 */
	public void setBrowserInitialized(boolean browserInitialized) {
		this.browserInitialized = browserInitialized;
	}
	
	/**
	 * @return the isConnected
	 */
	public boolean getIsConnected() {
		return isConnected;
	}
	/**
	 * @param isConnected the isConnected to set
	 */
	public void setIsConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}
	
	/**
	 * @return the macAddresses
	 */
	public String[] getMacAddresses() {
		return macAddresses;
	}
	/**
	 * @param macAddresses the macAddresses to set
	 */
	public void setMacAddresses(String[] macAddresses) {
		this.macAddresses = macAddresses;
	}
	
	/**
	 * @return the appDir
	 */
	public String getAppDir() {
		return appDir;
	}
	/**
	 * @param appDir the appDir to set
	 */
	public void setAppDir(String appDir) {
		this.appDir = appDir;
	}	
	
	/**
	 * @return the smbDrive
	 */
	public SmbDriveBean getSmbDrive() {
		return smbDrive;
	}
	/**
	 * @param smbDrive the smbDrive to set
	 */
	public void setSmbDrive(SmbDriveBean smbDrive) {
		this.smbDrive = smbDrive;
	}
	/**
	 * @return the autoConnected
	 */
	public boolean isAutoConnected() {
		return autoConnected;
	}
	/**
	 * @param autoConnected the autoConnected to set
	 */
	public void setAutoConnected(boolean autoConnected) {
		this.autoConnected = autoConnected;
	}
	/**
	 * @return the waitForDrive
	 */
	public boolean isWaitForDrive() {
		return waitForDrive;
	}
	/**
	 * @param waitForDrive the waitForDrive to set
	 */
	public void setWaitForDrive(boolean waitForDrive) {
		this.waitForDrive = waitForDrive;
	}
	
	/**
	 * The boolean getters mix the get and is prefixes. Bean introspection accepts either form for
	 * a boolean, so renaming one changes only the method name callers use.
	 */
	public boolean isManuConn() {
		return this.manuConn;
	}
	
	public void setManuConn(boolean manuConn) {
		this.manuConn = manuConn;
	}
	
	/**
	 * Multi-line dump with one line per field, each printed as stored. The macAddresses line shows
	 * only the first address, or an empty string when the array is null or empty.
	 */
	public String toString(){
		// String concatenation prints null fields as the text null. smbDrive and sharesHash are
		// checked explicitly because calling toString on null would throw.
		String ret = "\n"
			+"=====================================\n"
			+"userName: "+userName+"\n"
			+"passWord: "+passWord+"\n"			
			+"server: "+server+"\n"
			+"wsSessionId: "+wsSessionId+"\n"						
			+"lastCheckConnectionTime: "+lastCheckConnectionTime+"\n"
			+"appDir: "+appDir+"\n"
			+"ssoSessionId: "+ssoSessionId+"\n"
			+"webuiSsoSessionId: "+webuiSsoSessionId+"\n"
			+"browserClientPort: "+browserClientPort+"\n"								
			+"browserInitialized: "+browserInitialized+"\n"			
			+"isConnected: "+isConnected+"\n"						
			+"macAddresses: "+(macAddresses != null && macAddresses.length > 0 ? macAddresses[0] : "")+"\n"
			+"autoConnected: "+autoConnected+"\n"
			+"waitForDrive: "+waitForDrive+"\n"
			+"manuConn: "+manuConn+"\n"
			+"smbDrive: "+(smbDrive == null ? "null" : smbDrive.toString())+"\n"
			+"sharesHash: "+(sharesHash == null ? "null" : sharesHash.toString())+"\n"
			+"======================================\n\n";
		return ret;
	}
}
