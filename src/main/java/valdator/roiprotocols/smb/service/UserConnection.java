/*
 * Holds the server-side state of one SMB client connection: negotiated settings, session key,
 * login data, open trees, queued messages and oplock entries, and a controlled transaction run
 * against an SmbSession. Static tables track every live instance by hash code and one socket per
 * address/client/user key, and the first constructed instance starts a shared timer that prints
 * stalled connections every 10 seconds. A transaction is opened by beginControlledTransaction,
 * which copies session into commitSession; completeControlledTransaction commits only when a
 * commit is due, while the Forced variants commit or abort at once. disconnect unregisters the
 * instance, closes trees, commits any open transaction, drops the socket key and disconnects the
 * session.
 */
package valdator.roiprotocols.smb.service;

import valdator.commons.utils.WaitThread;
import valdator.roiprotocols.smb.service.roi.ShareAccessor;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * This object represents an established connection to a client.
 *
 */
public class UserConnection {
	
	private String serverName = null;						// servername
	private String clientName = null;						// clientname
	private String domain = null;							// clientdomain
	private SmbDate smbDate = null;							// SMB date format functions
	/**
	 * Starts at 3 and keeps that value until setDialect replaces it.
	 */
	private int dialect = 3;								// The SMB dialect for this connection
	private int sessionKey = 0;								// session key
	/**
	 * Shared counter that getNextSessionKey increments before use, so the first key handed out is
	 * 0x11 (17); this class changes it only inside that synchronized method.
	 */
	public static int nextSessionKey = 0x10;
	private byte[] challenge = null;
	private SmbSession session = null;
	/**
	 * Session the running controlled transaction was begun on; it is non-null only between a
	 * successful begin and the commit or abort that ends it, so replacing session mid-transaction
	 * still ends the transaction on its original session.
	 */
	private SmbSession commitSession = null;
	private String userName = null;
	private byte[] passWord	= null;
	private boolean useChallenge = false;
	private String remoteAddress = null;
	private boolean isGuest = false;
	private int clientMaxBufferSize = 0;
	private int clientMaxMpxCount = 0;
	private int clientCapablities = 0;
	private Date connectDate = null;
	private int messageProcessId = 0;
	private int clientType = 0;
	private SmbTree smbTree = null;
	private boolean commitAbleCommand = false;
	/**
	 * Millisecond timestamp set on begin, commit and abort; the commit wait checks,
	 * setCommitAbleCommand and the stalled-connection report all measure elapsed time from it.
	 */
	private long lastCommitTime = 0L;
	private boolean transactionTimedOut = false;
	private boolean transactionIsActive = false;
	/**
	 * Maps an Integer message id to the list of NtNotifyThread objects registered for it; it is
	 * only touched inside methods synchronized on this instance.
	 */
	private Hashtable notifyList = new Hashtable();
	public ArrayList treeList = new ArrayList();
	private boolean disconnectNow = false;
	private Hashtable trees = new Hashtable();
	/**
	 * Static map from getUniqueConnectionKey to the Socket last registered for that key, which
	 * lets connect find and close an older socket of the same address, client and user.
	 */
	private static Hashtable connections = new Hashtable();
	private Socket clientSocket = null;
	private ArrayList messageQueue = new ArrayList();
	private ArrayList oplockQueue = new ArrayList();
	private boolean transactionAbort = false;
	private boolean caseSensitive = false;
	private boolean isConnected = false;
	/**
	 * Bytes written since the last forced commit; past 10 MiB, completeControlledTransaction
	 * commits regardless of other conditions.
	 */
	private long writtenBytes = 0L;
	private SmbConnection smbConnection = null;
	private Date negotiateDate = null;
	/**
	 * Static registry of live instances keyed by the decimal string of hashCode; every access in
	 * this class is synchronized on this table.
	 */
	private static Hashtable userConnections = new Hashtable();
	/**
	 * Incremented on begin and decremented on commit or abort, so it normally reads 0 or 1; the
	 * report prints it.
	 */
	private long transactionCounter = 0;
	/**
	 * Created once, lazily, by the first constructor while holding the userConnections lock.
	 */
	private static Timer timer = null;
	private static boolean enableCleanUp = true;

	public boolean isTransactionIsActive() {
		return transactionIsActive;
	}

	public long getTransactionCounter() {
		return transactionCounter;
	}

	/**
	 * @return the negotiateDate
	 */
	public Date getNegotiateDate() {
		return negotiateDate;
	}

	/**
	 * @param negotiateDate the negotiateDate to set
	 */
	public void setNegotiateDate(Date negotiateDate) {
		this.negotiateDate = negotiateDate;
	}

	/**
	 * The logged amount is the count before this instance is inserted.
	 */
	private static void addConnection(UserConnection uc) {
		synchronized (userConnections) {
			System.out.println("Adding UserConnection: " + uc.hashCode() + ", amount: " + userConnections.size());
			userConnections.put("" + uc.hashCode(), uc);
		}
	}

	/**
	 * After removing this instance, optionally prunes other entries; candidates are collected
	 * first and removed after the enumeration ends, so the table is not modified while it is being
	 * enumerated.
	 */
	private static void removeConnection(UserConnection uc) {
		synchronized (userConnections) {
			System.out.println("Removing UserConnection " + uc.hashCode() + ", amount: " + userConnections.size());
			userConnections.remove("" + uc.hashCode());
			if (enableCleanUp) {
				List<String> toRemove = new ArrayList<String>();
				Enumeration enu = userConnections.elements();
				while (enu.hasMoreElements()) {
					UserConnection uConn = (UserConnection) enu.nextElement();
					//don't let lastAccessDate run older than 10 min
					if (uConn.getLastAccessDate() == null
							|| System.currentTimeMillis() - uConn.getLastAccessDate().getTime() > 600000) {
						// Entries with a user name survive however old they are; for example, one
						// idle for 11 minutes (660000 ms > 600000) is pruned only if its user name
						// is null.
						if (uConn.getUserName()==null) {
							toRemove.add("" + uConn.hashCode());
						}
					}
				}
				System.out.println("Cleaning up UserConnections: " + toRemove.size());
				for (String hc:toRemove) {
					System.out.println("Cleaning up UserConnection: " + hc);
					userConnections.remove(hc);
				}
			}
		}
	}

	/**
	 * Refreshes the timestamp that the cleanup in removeConnection and the checks in
	 * printUnUsedConnections compare against the current time.
	 */
	public void ping() {
		lastAccessDate = new Date();
	}

	/**
	 * Builds a report of connections with a long-running transaction, prints it to standard output
	 * and returns it, or returns an empty string when nothing qualifies; force includes every
	 * registered connection.
	 */
	public static String printUnUsedConnections(boolean force) {
		String ret = "";
		synchronized (userConnections) {
			Enumeration enumer = userConnections.keys();
			// Set after the separator header is added, so the header appears once before the first
			// reported entry.
			boolean first = false;
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				UserConnection uc = (UserConnection) userConnections.get(key);
				long transDiff = 0;
				// transDiff stays 0 unless a transaction is active, so without force only
				// connections with an active transaction can pass the inner check below.
				if (uc.isTransactionIsActive()) {
					transDiff = System.currentTimeMillis() - uc.getLastCommitTime();
				}

				// Example: a logged-in user whose transaction has been active for 110 s and who
				// has a lastInMessage is reported (110000 > 100000); with no lastInMessage it
				// takes more than 120 s; a user idle for 200 s with no active transaction is
				// skipped because transDiff is 0.
				if ((uc.getUserName()!=null && 
						(((uc.getLastInMessage()!=null && (System.currentTimeMillis() - uc.getLastAccessDate().getTime() > 100000 || transDiff > 100000))) || transDiff > 120000)) ||
						force){
					if ((uc.isTransactionIsActive() || transDiff > 120000 || force)){
						if (first==false) {
							ret += "\n|||||||||||| >>>>> <<<<< |||||||||||\n";
							first = true;
						}
						ret += "bad userconnection? " + uc.hashCode() + " lastAccessDate=" + uc.getLastAccessDate() + ", transActiveSince=" + transDiff + ", userName=" + uc.getUserName() + ", transactionIsActive=" + uc.isTransactionIsActive() + ", transactionCounter=" + uc.getTransactionCounter();
						if (uc.getClientSocket() != null) {
							ret += ", socket=" + uc.getClientSocket().hashCode() + "\n";
						} else {
							ret += "\n";
						}
						if (uc.getLastInMessage() != null) {
							SmbMessage m = uc.getLastInMessage();
							ret += "  lastInMessage: userId=" + m.getMessageUserId() + ", command=" + m.getMessageCommand() + ", error=" + m.getMessageErrorCode() + ", " + m.getMessageErrorClass() + "\n";
						}
						if (uc.getLastOutMessage() != null) {
							SmbMessage m = uc.getLastOutMessage();
							ret += "  lastOutMessage: userId=" + m.getMessageUserId() + ", command=" + m.getMessageCommand() + ", error=" + m.getMessageErrorCode() + ", " + m.getMessageErrorClass() + "\n";
						}

						ret += "\n";
					}
				}
			}
			System.out.println(ret);
		}
		return ret;
	}

	/**
	 * Set at construction and refreshed by ping; logLastAccess does not change it.
	 */
	private Date lastAccessDate = new Date();
	private SmbMessage lastInMessage = null;
	public SmbMessage getLastInMessage() {
		return lastInMessage;
	}

	public void setLastInMessage(SmbMessage lastInMessage) {
		this.lastInMessage = lastInMessage;
	}

	private SmbMessage lastOutMessage = null;



	public SmbMessage getLastOutMessage() {
		return lastOutMessage;
	}

	public void setLastOutMessage(SmbMessage lastOutMessage) {
		this.lastOutMessage = lastOutMessage;
	}

	/**
	 * Records the latest request and reply pair that the report prints; it leaves lastAccessDate
	 * unchanged.
	 */
	public void logLastAccess(SmbMessage inMessage, SmbMessage outMessage) {
		try {
			this.lastInMessage = inMessage;
			this.lastOutMessage = outMessage;

		}catch (Exception ex) {
		}
	}

	public Date getLastAccessDate() {
		return lastAccessDate;
	}

	/**
	 * Construct new UserConnection
	 *
	 */
	public UserConnection(SmbConnection smbConnection)
	{
		// The server name is taken from SmbConstants at construction; setServerName may replace it
		// later.
		this.smbConnection = smbConnection;
		serverName = SmbConstants.getServerName();
		smbDate = new SmbDate();
		sessionKey = -1;
		lastAccessDate = new Date();

		// Each instance draws the next value from the shared counter, so keys differ until the
		// counter wraps.
		sessionKey = getNextSessionKey();
		instanceCounter ++;
		// Registration happens before the timer check, so the first report can already include
		// this instance.
		addConnection(this);
		// The timer is created under the registry lock so that concurrent constructors start only
		// one; its task first runs after 10 s and then every 10 s.
		synchronized (userConnections) {
			if (timer == null) {
				timer = new Timer();
				TimerTask tt = new UserConnTimerTask();
				timer.schedule(tt, 10000, 10000);
			}
		}
	}

	/**
	 * @return the smbConnection
	 */
	public SmbConnection getSmbConnection() {
		return smbConnection;
	}

	/**
	 * @param smbConnection the smbConnection to set
	 */
	public void setSmbConnection(SmbConnection smbConnection) {
		this.smbConnection = smbConnection;
	}

	/**
	 * Adds to the amount of bytes written in the current transaction
	 * 
	 * @param moreBytes
	 */
	public void addToWrittenBytes(long moreBytes) {
		// The sum is cleared by resetWrittenBytes, which the forced commit calls; the abort path
		// leaves it unchanged.
		writtenBytes += moreBytes;
		
	}

	public void resetWrittenBytes() {
		writtenBytes = 0;
		
	}

	/**
	 * returns the amount of written
	 * bytes between transactions
	 * 
	 * @return long 
	 */
	public long getWrittenBytes() {
		return writtenBytes;
	}
	/**
	 * Incremented in the constructor and decremented in finalize, so it counts instances the
	 * garbage collector has not yet finalized.
	 */
	public static long instanceCounter = 0;
	public void finalize() throws Throwable {
		instanceCounter --;

	}


	/**
	 * Generate a new, unique session key for the connection.
	 *
	 */
	public void generateNewSessionKey() {
		sessionKey = getNextSessionKey();
	}
	
	 /**
     * return a new session key
     * 
     * @return session key
     */
    public static synchronized int getNextSessionKey() {
    	
    	// Synchronized on the class, so concurrent callers never share an increment; the result is
    	// taken modulo 0xffff (65535), giving 0..65534, e.g. counter 65535 yields 0 and 65536
    	// yields 1.
    	nextSessionKey++;
    	return nextSessionKey  % 0xffff ;
    	
    }
		
	/**
	 * Return the server name.
	 *
	 * @return java.lang.String
	 */
	public String getServerName()
	{
		return serverName;
	}

	/**
	 * Slot to set the server name for the connection.
	 *
	 * @param name java.lang.String
	 */
	public void setServerName(String name)
	{
		serverName = name;
	}

	/**
	 * Return the client name.
	 *
	 * @return java.lang.String
	 */
	public String getClientName()
	{
		return clientName;
	}

	/**
	 * Slot to set the client name for the connection.
	 *
	 * @param name java.lang.String
	 */
	public void setClientName(String name)
	{
		clientName = name;
	}

	/**
	 * Return the SMB date functions.
	 *
	 * @return SmbDate
	 */
	public SmbDate getSmbDate()
	{
		return smbDate;
	}

	/**
	 * Return the SMB dialect.
	 *
	 * @return int
	 */
	public int getDialect()
	{
		return dialect;
	}

	/**
	 * Slot to set the SMB dialect
	 *
	 * @param dia int
	 */
	public void setDialect( int dia)
	{
		dialect = dia;
	}

	/**
	 * Return the session key for this connection.
	 *
	 * @return int
	 */
	public int getSessionKey()
	{
		return sessionKey;
	}

	/**
	 * Return's the challenge
	 * 
	 * @return
	 */
	public byte[] getChallenge() {
		return challenge;
	}

	/**
	 * Set's the challenge during login
	 * 
	 * @param challenge
	 */
	public void setChallenge(byte[] challenge) {
		this.challenge = challenge;
	}
	
	public SmbSession getSession()
	{
		return session;
	}
	
	public void setSession(SmbSession session)
	{
		// Clearing the session first forces a commit of any open transaction; an error is printed
		// and the session is still cleared.
		if(session == null)
		{
			try
			{
				completeControlledTransactionForced();
			}
			catch(Exception e)
			{
				e.printStackTrace(System.err);
			}
		}	
		this.session = session;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	

	public boolean getIsGuest() {
		return isGuest;
	}

	public void setIsGuest(boolean isGuest) {
		this.isGuest = isGuest;
	}

	public int getClientMaxBufferSize() {
		return clientMaxBufferSize;
	}

	public void setClientMaxBufferSize(int clientMaxBufferSize) {
		this.clientMaxBufferSize = clientMaxBufferSize;
	}

	public int getClientMaxMpxCount() {
		return clientMaxMpxCount;
	}

	public void setClientMaxMpxCount(int clientMaxMpxCount) {
		this.clientMaxMpxCount = clientMaxMpxCount;
	}

	public int getClientCapablities() {
		return clientCapablities;
	}

	public void setClientCapablities(int clientCapablities) {
		this.clientCapablities = clientCapablities;
	}

	public Date getConnectDate() {
		return connectDate;
	}

	public void setConnectDate(Date connectDate) {
		this.connectDate = connectDate;
	}

	public int getMessageProcessId() {
		return messageProcessId;
	}

	public void setMessageProcessId(int messageProcessId) {
		this.messageProcessId = messageProcessId;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public SmbTree getSmbTree() {
		return smbTree;
	}

	public void setSmbTree(SmbTree smbTree) {
		this.smbTree = smbTree;
	}
	
	/**
	 * Derived from the user name's String hashCode, or 0 with no user; equal names always give
	 * equal ids, and different names can collide.
	 */
	public int getUserId()
	{
		if(userName != null) {
			return userName.hashCode();
		}
		else
		{
			return 0;
		}
	}

	public byte[] getPassWord() {
		return passWord;
	}

	public void setPassWord(byte[] passWord) {
		this.passWord = passWord;
	}

	public boolean getUseChallenge() {
		return useChallenge;
	}

	public void setUseChallenge(boolean useChallenge) {
		this.useChallenge = useChallenge;
	}

	/**
	 * The first thread registered for a message id creates its list, and further threads for the
	 * same id are appended to it.
	 */
	public synchronized void storeNotifyThread(SmbMessage smbMessage, NtNotifyThread notifyThread) {
		int mid = smbMessage.getMessageMessageId();
		Integer midI = new Integer(mid);
		ArrayList notifyEntries = null;

		// Check if the notification list contains this MID, if not then add the entry
		if (notifyList.containsKey(midI))
			notifyEntries = (ArrayList)notifyList.get(midI);
		else {
			notifyEntries = new ArrayList();
			notifyList.put(midI, notifyEntries);
		}

		// Add the notify thread
		notifyEntries.add(notifyThread);
	}

	/**
	 * Removes only the first entry whose hashCode matches, and drops the id once its list is
	 * empty; an unknown id is a no-op.
	 */
	public synchronized void removeNotifyThread(SmbMessage smbMessage, NtNotifyThread notifyThread) {
		int mid = smbMessage.getMessageMessageId();
		Integer midI = new Integer(mid);
		ArrayList notifyEntries = null;

		// Check if the notification list contains this MID
		if (notifyList.containsKey(midI)) {
			notifyEntries = (ArrayList)notifyList.get(midI);
			// Search for the notify thread in the list and remove it
			int len = notifyEntries.size();
			for (int i=0; i<len; i++) {

				NtNotifyThread nnt = (NtNotifyThread)notifyEntries.get(i);

				if (nnt.hashCode() == notifyThread.hashCode()) {
					notifyEntries.remove(i);
					break;
				}
			}
			// Drop the MID once no notify thread is left for it
			if (notifyEntries.size() == 0)
				notifyList.remove(midI);
		}
	}

	/**
	 * Cancels every thread registered for the message's id from a copied list; the entries
	 * themselves remain in notifyList.
	 */
	public synchronized void stopNotifyThread(SmbMessage smbMessage) {
		int mid = smbMessage.getMessageMessageId();
		Integer midI = new Integer(mid);
		ArrayList stopList = new ArrayList();
		ArrayList notifyEntries = null;

		// Check if the notification list contains this MID, if that is the case then cancel the associated watchers
		if (notifyList.containsKey(midI)) {
			notifyEntries = (ArrayList)notifyList.get(midI);
			int len = notifyEntries.size();

			// Add all the associted notify entries to the stop list
			for (int i=0; i<len; i++) {

				// Add the entry to the stop list
				NtNotifyThread nnt = (NtNotifyThread)notifyEntries.get(i);
				stopList.add(nnt);
			}
		}

		// Stop all the notify threads in the found list
		int len = stopList.size();
		for (int i=0; i<len; i++) {

			// Get the current notify thread and cancel the thread
			NtNotifyThread nnt = (NtNotifyThread)stopList.get(i);
			nnt.cancel();
		}
	}

	/**
	 * Starts only when no transaction is active and a session exists, returning false otherwise,
	 * so a nested call does not begin a second transaction.
	 */
	public boolean beginControlledTransaction() throws Exception
	{
		boolean didStart = false;
		if(!transactionIsActive)
		{
			if(session != null)
			{
				commitSession = session;
				transactionIsActive = true;
				transactionCounter ++;
				lastCommitTime = System.currentTimeMillis();
				session.beginControlledTransaction(this);
				didStart = true;
			}
		}
		
	
		return didStart;
	}
	
	/**
	 * Returns true when the transaction was committed or none was pending, and false when it stays
	 * open; e.g. 12 MiB written (12582912 > 10485760) forces the commit, as do a commit-able
	 * command or more than TRANSACTION_WAIT_TIME seconds since the last commit.
	 */
	public boolean completeControlledTransaction() throws Exception
	{
		boolean bRet = false;
		if(commitSession != null) {

			if(transactionIsActive) {
				long wb = getWrittenBytes();
				if (wb>10*1024*1024) {
					commitAbleCommand = true;
					System.err.println("Commit forced, size exceeded: " + wb);
				}

				if(commitAbleCommand 
						|| (System.currentTimeMillis() - lastCommitTime) > SmbConstants.TRANSACTION_WAIT_TIME*1000 
						) {
					completeControlledTransactionForced();
					bRet = true;
					commitAbleCommand = false;
					commitSession = null;
					
				}
				
			}
			else
			{
				bRet = true;
			}		
		}
		else
		{
			bRet = true;
		}	

		return bRet;
	}
	/**
	 * Aborts unconditionally when a transaction is active; every normal return yields true.
	 */
	public boolean abortControlledTransaction() throws Exception
	{
		boolean bRet = false;
		if(commitSession != null) {

			if(transactionIsActive) {
				abortControlledTransactionForced();
				bRet = true;
				commitAbleCommand = false;
				commitSession = null;
			}
			else
			{
				bRet = true;
			}		
		}
		else
		{
			bRet = true;
		}	

		return bRet;
	}
	
	/**
	 * Commits on commitSession regardless of flags and does nothing when no transaction is active;
	 * local state is updated only after the session call returns, so if that call throws, the
	 * transaction stays marked active.
	 */
	public void completeControlledTransactionForced() throws Exception
	{
		if(commitSession != null)
		{
			if(transactionIsActive)
			{
				commitSession.completeControlledTransactionForced(this);
				transactionCounter --;
				lastCommitTime = System.currentTimeMillis();
				transactionIsActive = false;
				commitSession = null;
				resetWrittenBytes();
			}
		}
	}
	/**
	 * Same as the forced commit but aborts, and writtenBytes is left unchanged.
	 */
	public void abortControlledTransactionForced() throws Exception
	{
		if(commitSession != null)
		{
			if(transactionIsActive)
			{
				commitSession.abortControlledTransactionForced(this);
				transactionCounter --;
				lastCommitTime = System.currentTimeMillis();
				transactionIsActive = false;
				commitSession = null;
			}
		}
	}

	/**
	 * Steps run in this order, and errors in closing files or committing are printed so the later
	 * steps still run; the key is rebuilt from the address, client and user name, so those must
	 * still hold the values used by connect.
	 */
	public void disconnect()
	{
		removeConnection(this);
		try
		{
			closeAllOpenFiles();
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		
		try
		{
			completeControlledTransactionForced();
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		
		String key = getUniqueConnectionKey();
		synchronized(connections)
		{
			if(connections.containsKey(key))
			{
				connections.remove(key);
			}
		}
		if(session != null)
		{
			session.disconnect();
		}
	}



	public long getLastCommitTime() {
		return lastCommitTime;
	}

	public void setLastCommitTime(long lastCommitTime) {
		this.lastCommitTime = lastCommitTime;
	}

	public boolean isCommitAbleCommand() {
		return commitAbleCommand;
	}

	/**
	 * Example: if the configured wait were 5 s and the last commit was 3 s ago, 5000 < 3000 is
	 * false and the flag is ignored.
	 */
	public void setCommitAbleCommand(boolean commitAbleCommand) {

		// The flag is only taken over when no minimum wait time is configured
		// or that wait time has passed since the last commit
		if(		SmbConstants.TRANSACTION_WAIT_TIME_NO_COMMITABLE_COMMAND == 0
				||	(SmbConstants.TRANSACTION_WAIT_TIME_NO_COMMITABLE_COMMAND * 1000) < System.currentTimeMillis() - lastCommitTime ) {
			this.commitAbleCommand = commitAbleCommand;
		}
	}

	public boolean isTransactionTimedOut() {
		return transactionTimedOut;
	}

	public void setTransactionTimedOut(boolean transactionTimedOut) {
		this.transactionTimedOut = transactionTimedOut;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public void addTree(SmbTree tree) {
		treeList.add(tree);
	}

	/**
	 * @return the treeList
	 */
	public ArrayList getTreeList() {
		return treeList;
	}

	/**
	 * Errors per tree are swallowed so one failing tree does not stop the others from being closed
	 * and removed.
	 */
	public void closeAllOpenFiles() throws Exception {

		// Close all open files on all open trees and then remove the tree from the tree hashtable
		int len = treeList.size();
		for (int i=0; i<len; i++) {

			// Get the current tree
			SmbTree tree = (SmbTree)treeList.get(i);

			// Close all handles for the tree and remove the tree from the tree list
			try
			{
				tree.closeAllHandles(this);
			}
			catch(Exception e)
			{
				
			}
			try
			{
				SmbTree.removeTree(this, tree.getTreeId());
			}
			catch(Exception e)
			{
			}
		}
	}

	public boolean getDisconnectNow() {
		return disconnectNow;
	}

	public void setDisconnectNow(boolean disconnectNow) {
		this.disconnectNow = disconnectNow;
	}

	/**
	 * @return the trees
	 */
	public Hashtable getTrees() {
		return trees;
	}

	/**
	 * @param trees the trees to set
	 */
	public void setTrees(Hashtable trees) {
		this.trees = trees;
	}

	/**
	 * Registers this connection's socket under its key; a different socket already held under that
	 * key is closed, and the method then polls up to 100 times at 100 ms (about 10 s) for the key
	 * to be removed, e.g. by that connection's disconnect, before putting the new socket in any
	 * case.
	 */
	public void connect()
	{
		String key = getUniqueConnectionKey();
		boolean doPut = true;
		try
		{
		if(connections.containsKey(key))
		{
			Socket socket = (Socket)connections.get(key);
			// Sockets are compared by hashCode; when the same socket is already registered,
			// nothing changes.
			if(socket.hashCode() == getClientSocket().hashCode())
			{
				doPut = false;
			}	
			else
			{
				socket.close();
				int c = 100;
				while(connections.containsKey(key) && c > 0)
				{
					c--;
					WaitThread wt = new WaitThread(100);
					wt.doWait();
				}
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		if(doPut)
		{
			synchronized(connections)
			{
				connections.put(key, getClientSocket());
			}
		}
	}
	private String getUniqueConnectionKey()
	{
		return getRemoteAddress() + "_" + getClientName() + "_" + getUserName();
	}

	public Socket getClientSocket() {
		return clientSocket;
	}

	public void setClientSocket(Socket clientSocket) {
		this.clientSocket = clientSocket;
	}

	public void addToMessageQueue(SmbMessage message)
	{
		synchronized(messageQueue)
		{
			messageQueue.add(message);
		}
	}
	/**
	 * Non-blocking FIFO read: returns the oldest queued message, or null when the queue is empty.
	 */
	public SmbMessage getFromMessageQueue()
	{
		synchronized(messageQueue)
		{
			if(messageQueue.size() > 0)
			{
				SmbMessage message = (SmbMessage)messageQueue.get(0);
				messageQueue.remove(0);
				return message;
			}
			else
			{
				return null;
			}
		}
	}

	public void addOplockQueue(ShareAccessor sac)
	{
		synchronized(oplockQueue) {
			oplockQueue.add(sac);			
		}
	}
	/**
	 * Returns the oldest queued ShareAccessor, or null when none is waiting; it does not block.
	 */
	public ShareAccessor getFromOplockQueue()
	{
		synchronized(oplockQueue) {
			if(oplockQueue.size() > 0)
			{
				ShareAccessor sac = (ShareAccessor)oplockQueue.get(0);
				oplockQueue.remove(0);
				return sac;
			}
			else
			{
				return null;
			}
		}		
	}
	/**
	 * @param b the transactionAbort to set
	 */
	public void setTransactionAbort(boolean b) {
		this.transactionAbort = b;
	}
	/**
	 * @return the transactionAbort
	 */
	public boolean getTransactionAbort() {
		return transactionAbort;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public String getDomain()
	{
		return domain;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public boolean isConnected()
	{
		return isConnected;
	}
	public void setConnected(boolean isConnected)
	{
		this.isConnected = isConnected;
	}
	/**
	 * Runs the report without force on each timer tick; exceptions are caught because one escaping
	 * run would end the Timer's thread and stop all later reports.
	 */
	private class UserConnTimerTask extends TimerTask {

		@Override
		public void run() {
			try {
				printUnUsedConnections(false);
			}catch (Exception ex) {

			}
		}

	}
}
