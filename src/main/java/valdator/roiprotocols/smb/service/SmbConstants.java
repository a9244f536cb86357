package valdator.roiprotocols.smb.service;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.smb.service.roi.RoiShareInfo;

import java.util.Hashtable;

/**
 * Static details about the SMB server and its environment. This class holds all
 * the static details about the SMB server and its environment. Values such as
 * the maximum transmit buffer size and various capabilities are held here. The
 * settings are loaded from the meta database.
 */
public class SmbConstants {
	/**
	 * Common SessionController for all SmbService. 
	 */
	public static SessionController sessionController = null;
	/**
	 * Lock for the shared sessionController; getConnection holds it while it checks and replaces
	 * the connection.
	 */
	public static Object syncer = new Object();
	public static final String broadCast = "192.168.0.1";
	/**
	 * Well-known NetBIOS name service port.
	 */
	public static final int NETBIOS_PORT = 137;

	// settings from meta database
	
	/**
	 * Bind to that IP address.
	 */
	public static String BIND_TO = "192.168.0.1";
	/**
	 * port for SMB connections
	 */
	public static int PORT1 = -1;
	/**
	 * port for SMB connections (optional)
	 */
	public static int PORT2 = -1;
	/**
	 * bridge for SMB connections in netbios
	 */
	public static int NETBIOSBRIDGEPORT = 1139;
	
	
	// CONSTANTS
	
	public static final int CLIENT_MAX_BUFFER_SIZE = 4356;
	public static final int CLIENT_MAX_BUFFER_SIZE_RAW = 65536;
	public static final String SUPPORTED_DIALECT = "NT LM 0.12";
	public static final boolean USER_SECURITY = true;
	public static final boolean CHALLENGE_RESPONSE = true;
	public static final boolean CHALLENGE_ENABLED = true;
	public static final boolean SUPPORT_UNICODE = true;
	public static final boolean SUPPORT_NT_SMB = true;
	public static final boolean SUPPORT_RAW_MODE = false;
	public static int TRANSACTION_WAIT_TIME = 60;
	public static int TRANSACTION_WAIT_TIME_NO_COMMITABLE_COMMAND = 0;
	public static final int CLIENT_TYPE_SAMBA = 0;
	public static final int CLIENT_TYPE_OLD_WIN = 1;
	public static final int CLIENT_TYPE_NEW_WIN = 2;
	public static final boolean OPLOCKS_ENABLED = false;
	
	

	public static String configFile = null;
	public static String sessionClass = null;
	public static String sharePointManagerClass = null;
	public static String treeClass = null;
	
	public static int BLOCKSIZE = 4096;
	public static boolean PASSTHRUAUTH = true;
	public static String PASSTHRUSERVER = "10.0.0.102";
	public static int PASSTHRUPORT = 139;
	public static boolean ALLOW_IPC = true;
	/**
	 * Default is 12 * 60 * 60 * 1000 = 43,200,000 ms, which is twelve hours. The product fits in
	 * an int before it is widened to long. loadSettings replaces it with a value given in minutes.
	 */
	public static long connectionTimeOut = 12 * 60 * 60 * 1000;
	/**
	 * The four bytes that open every SMB1 message header: 0xFF followed by "SMB".
	 */
	static final byte HEADER_TAG[] = { (byte) 0xff, 'S', 'M', 'B' };
	
	/**
	 * Taken from the meta database as is, without the minutes-to-milliseconds conversion applied
	 * to connectionTimeOut.
	 */
	public static long oplockAfterSendTimeOut = 0;

	/**
	 * Retrieve the NetBIOS name of the server
	 * 
	 * @return name
	 */
	public static String getServerName() {
		return "ngfs";
	}

	/**
	 * Retrieve the comment string
	 * 
	 * @return comment
	 */
	public static String getServerComment() {
		return "SMB implementation for ngFS";
	}

	/**
	 * Retrieve the maximum receive buffer size supported by the server
	 * 
	 * @return buffersize
	 */
	public static int getMaxBufferSize() {
		return CLIENT_MAX_BUFFER_SIZE;
	}

	/**
	 * Retrieve the maximum raw buffer size supported by the server
	 * 
	 * @return buffersize
	 */
	public static int getMaxBufferSizeRaw() {
		return CLIENT_MAX_BUFFER_SIZE_RAW;
	}

	/**
	 * Retrieve the supported protocol dialect the server supports
	 * 
	 * @return dialect
	 */
	public static String getSupportedDialect() {
		return SUPPORTED_DIALECT;
	}

	/**
	 * Retrieve the security mode negotiated by the server
	 * 
	 * @return mode
	 */
	public static byte getSecurityMode() {
		// Bit 0x01 is user-level security and bit 0x02 is challenge/response. With both flags true
		// the result is 3.
		byte ret = 0;
		if (USER_SECURITY)
			ret |= 0x01;
		if (CHALLENGE_ENABLED)
			ret |= 0x02;
		return ret;
	}

	/**
	 * Retrieve an integer representing the supported server capabilities
	 * 
	 * @return capabilities
	 */
	public static int getServerCaps(boolean supportLargeWrite) {
		// 16896 is 0x4200, so it already contains the unconditional 0x4000 below. With the current
		// flags the result is 0x421C (16924), or 0xC21C (49692) when supportLargeWrite is true.
		int ret = 16896; // base capability flags

		if (SUPPORT_UNICODE) {
			ret |= 0x0004; // unicode support
		}
		if (SUPPORT_NT_SMB) {
			ret |= 0x0010; // NT SMBs supported
		}

		ret |= 0x0008; // Large file support
		ret |= 0x4000;

		if (supportLargeWrite) {
			ret |= 0x8000; // Large WriteAndX support
		}

		return ret;
	}

	/**
	 * Retrieve the primary domain
	 * 
	 * @return domain name
	 */
	public static String getPrimaryDomain() {
		return "WORKGROUP";
	}

	/**
	 * Returns a new session with the parameters of this one.
	 * 
	 * @return new session.
	 */
	public static SmbSession getNewSession() {
		try {
			// Creates a fresh instance on every call through the public no-argument constructor of
			// the class named in the meta database. An unset sessionClass (null), an unknown class
			// or a wrong type all end in the catch, and null is returned; callers must check for
			// null.
			return (SmbSession)Class.forName(sessionClass).newInstance();
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	/**
	 * Returns a new sharepointmanager with the parameters of this one.
	 * 
	 * @return new sharepointmanager.
	 */
	public static SharePointManager getNewSharePointManager() {
		try {
			// Same contract as getNewSession: a new instance per call, and null on any failure,
			// including an unset class name.
			return (SharePointManager)Class.forName(sharePointManagerClass).newInstance();
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	/**
	 * Returns a new tree with the parameters of this one.
	 * 
	 * @return new tree.
	 */
	public static SmbTree getNewTree() {
		try {
			return (SmbTree)Class.forName(treeClass).newInstance();
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}
	
	/**
	 * Some clients can also work with OpLocks. Do they get them?
	 * 
	 * @return true, if yes
	 */
	public static boolean getOpLocksEnabled() {
		return OPLOCKS_ENABLED;
	}
	
	/**
	 * Returns our global connection.
	 */
	public static SessionController getConnection() throws Exception {
		// All callers share one connection. The check and the replacement run under syncer, so two
		// threads never connect at the same time.
		synchronized (syncer) {
			if (sessionController != null) {  
				try {
					// check if connection is okay
					sessionController.reconnectIfNeeded();					
				} catch (Exception e) {  // if not
					// A connection that cannot be revived is dropped, and a new one is built below
					// under the system user.
					sessionController = null;  // get a new connection
				}
			}
			
			if (sessionController == null) { 
			    RoiProperties rp = new RoiProperties();
			    
			    CredentialObject credential = new CredentialObject();
				credential.setUserName(rp.getRoiSystemUser());
				credential.setAuthInterface(new ServiceAuthInterface());
				credential.setModulInfo("SmbServer");
				// A failure to connect propagates to the caller and leaves sessionController null,
				// so the next call tries again.
				sessionController = SessionController.connect(credential);				
			}
			
		}		
		
		return sessionController;
	}

	/**
	 * Load settings from the meta database.
	 */
	public static void loadSettings() {  
		// Each setting is read in its own try, so a missing, empty or unparseable value keeps the
		// current default without stopping the rest. If the connection itself fails, every setting
		// keeps its default.
		try {	
			sessionController = getConnection();
			MetaDb mdb = sessionController.getMetaDbInstance();
			
			try { PORT1 =  Integer.parseInt(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/Port1")[0]); } catch (Throwable t) {}
			try { PORT2 =  Integer.parseInt(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/Port2")[0]); } catch (Throwable t) {}
			try { NETBIOSBRIDGEPORT =  Integer.parseInt(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/NetBiosBridgePort")[0]); } catch (Throwable t) {}
			try { BIND_TO =  mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/BindAddress")[0]; } catch (Throwable t) {}
			// new Boolean(String) is true only for "true" in any letter case. Any other value that
			// is present turns the flag off instead of keeping the default.
			try { PASSTHRUAUTH =  new Boolean(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/PassThruAuth")[0]); } catch (Throwable t) {}
			try { PASSTHRUPORT =  Integer.parseInt(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/PassThruPort")[0]); } catch (Throwable t) {}
			try { PASSTHRUSERVER =  mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/PassThruServer")[0]; } catch (Throwable t) {}
			try { ALLOW_IPC = new Boolean(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/AllowIPC")[0]); } catch (Throwable t) {}
			try { TRANSACTION_WAIT_TIME =  Integer.parseInt(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/TransactionWaitTime")[0]); } catch (Throwable t) {}
			try { TRANSACTION_WAIT_TIME_NO_COMMITABLE_COMMAND =  Integer.parseInt(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/TransactionWaitTimeNoCommitAbleCommand")[0]); } catch (Throwable t) {}
			// Configured in minutes and kept in milliseconds: 30 becomes 1,800,000.
			try { connectionTimeOut =  Long.parseLong(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/ConnectionTimeOut")[0]) * 60 * 1000; } catch (Throwable t) {}
			try { sessionClass = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/SessionClass")[0]; } catch (Throwable t) {}
			try { sharePointManagerClass = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/SharePointManagerClass")[0]; } catch (Throwable t) {}
			try { treeClass = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/TreeClass")[0]; } catch (Throwable t) {}
			try { oplockAfterSendTimeOut =  Long.parseLong(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/OpLockAfterSendTimeOut")[0]); } catch (Throwable t) {}
			
		} catch (Throwable t) {
			t.printStackTrace(System.err);
		}
	}

	public static Hashtable parseSharePoints() {
		Hashtable shares = new Hashtable();
		// Never returns null; if the connection fails, the table is empty.
		try {	
			sessionController = getConnection();
			MetaDb mdb = sessionController.getMetaDbInstance();
			String[] sharePoints = mdb.listSimplePropertyBundle("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/SharePoints");
			if(sharePoints != null) {
				int len = sharePoints.length;
			    for (int i = 0; i < len; i++) {
			    	RoiShareInfo shareInfo = new RoiShareInfo();  			    	
			    	shareInfo.setName(sharePoints[i]);
			    	// StartFolder below is read outside its own try. If it is missing, the
			    	// exception ends the loop, and only the shares read before it are returned.
			    	shareInfo.setIsVisible(true);
			    	
			    	// mandatory
			    	shareInfo.setStartPath(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/SharePoints/" + sharePoints[i] + "/StartFolder")[0]);
					
					// optional									
					try { shareInfo.setComment(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/SharePoints/" + sharePoints[i] + "/Comment")[0]); } catch (Throwable t) {}
					try { shareInfo.setCaseSensitive(new Boolean(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/SharePoints/" + sharePoints[i] + "/CaseSensitive")[0])); } catch (Throwable t) {}
                    try { shareInfo.setUseCache(new Boolean(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/SharePoints/" + sharePoints[i] + "/UseCache")[0])); } catch (Throwable t) {}
					try { shareInfo.setAcl(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/SharePoints/" + sharePoints[i] + "/ACL")[0]); } catch (Throwable t) {}
		    	
			    	// Keyed by the upper-cased name, so lookups must upper-case as well. Of two
			    	// shares that differ only in case, the later one stays in the table.
			    	shares.put(shareInfo.getName().toUpperCase(), shareInfo);
			    }
			}
		} catch (Throwable t) {
			t.printStackTrace(System.err);
		}
		return shares;
	}

	public static long getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public static String getConfigFile() {
		return configFile;
	}
}
