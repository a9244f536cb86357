/*
 * Listens for JMS messages and evicts or re-keys entries in a per-session GenericCache whose name
 * is cacheName plus "_" plus the current session id. Each message carries an id in "value"; the
 * cache maps that id string to a path, and the path to the cached object, so both entries are
 * removed. If the message also names fromFullPath and toFullPath, every key under the old path
 * prefix is moved to the new prefix. When the session cannot be reached or handling fails, the
 * listener unsubscribes from the holders passed to setMessageConnectionHolder and ignores later
 * messages, so that setter must run before any message for unsubscribing to take effect.
 */
package valdator.roiprotocols.common;

import valdator.commons.cache.GenericCache;
import valdator.commons.logging.Log;
import valdator.commons.utils.AccessOrderHashEntry;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

public class RoiCacheInvalidator implements MessageListener {
	/** Saves the Session-Controller */
	private SessionController sessionController = null;
	/** Vector with registered listeners */
	private Vector messageConnectionHolders = null;
	/** Name of the cache */
	private String cacheName = null;
	/** Flag if we are closing */
	private boolean isClosing = false;
	
	/**
	 * Create the RoiCacheInvalidator
	 * @param sessionController the SessionController
	 */
	public RoiCacheInvalidator(SessionController sessionController, String cacheName) {
		this.sessionController = sessionController;
		this.cacheName = cacheName;
	}

	/**
	 * Set the Message-Connection-Holder
	 * @param messageConnectionHolders
	 */
	public void setMessageConnectionHolder(Vector messageConnectionHolders) {
		this.messageConnectionHolders = messageConnectionHolders;
	}
	
	/**
	 * Listen to Messages
	 */
	public synchronized void onMessage(Message msg) {
		// After stopListening has set the flag, messages still delivered are dropped without
		// touching the cache.
		if (isClosing) return;
		try {
			Object object = msg.getObjectProperty("value");
			// A message carrying any "NoCache" property is ignored entirely.
			if (msg.getObjectProperty("NoCache") == null) {
				// A "value" that is not a Long falls back to 0, so the key "0" is looked up and
				// removed.
				Long id = new Long(0);
				if (object instanceof Long) id = (Long) object; 
				GenericCache cache = null;
				boolean isAlive = true;
				Long sessionId = null;
				try {
					// Any throwable from probing the session marks it dead; the cache is then left
					// alone and the listener unsubscribes.
					sessionController.isConnected(false);
					sessionId = sessionController.getSessionId();
				} catch (Throwable t) {
					isAlive = false;
				}
				if (!isAlive) {
					stopListening();
	        	} else {
	    			cache = GenericCache.getInstance(cacheName+"_"+sessionId);
	    			// The id entry holds the path of the cached object, e.g. key "42" ->
	    			// "/docs/a", and "/docs/a" -> the object itself.
	    			String path = (String) cache.get(""+id);
	    			if (id != null) cache.remove(""+id);
	    			if (path != null) {
	    				Object o = cache.get(path);
        				if (o!=null) System.err.println("Removing hashCode (by event): "+o.hashCode());
	    				cache.remove(path);
	    			}
	    			String fromFullPath = (String) msg.getObjectProperty("fromFullPath");
	    			String toFullPath = (String) msg.getObjectProperty("toFullPath");
	    			if (fromFullPath != null && toFullPath != null) {
	    				fromFullPath = fromFullPath.toLowerCase();
	    				// Entries are copied into a list first so the remove and put calls in the
	    				// loop below do not change the enumeration being read.
	    				ArrayList entryList = new ArrayList();
	    				Enumeration entries = cache.getCacheEntries();
	    				while (entries.hasMoreElements()) {
	    					AccessOrderHashEntry entry = (AccessOrderHashEntry) entries.nextElement();
	    					entryList.add(entry);
	    				}
	    				int len = entryList.size();
	    				for (int i=0; i<len; i++) {
	    					AccessOrderHashEntry entry = (AccessOrderHashEntry) entryList.get(i);
	    					String pathTst = (String) entry.getKey();
	    					String orgPath = pathTst;
	    					Object o = entry.getStoredObject();
	    					// Matching ignores case, but toFullPath keeps its own case: with from
	    					// "/Mail/Inbox" and to "/Archive", key "/MAIL/INBOX/x" becomes
	    					// "/Archive/x". Entries whose stored object is null keep their key.
	    					if (o!=null && pathTst.toLowerCase().startsWith(fromFullPath)) {
	    						pathTst = pathTst.substring(fromFullPath.length());
	    						pathTst = toFullPath + pathTst;
	    						cache.remove(orgPath);
	    						cache.put(pathTst, o);
	    					}
	    				}
	    			}
	    		}
			}
		} catch (Throwable t) {
        	// Any failure is logged and ends listening for good, since isClosing is never reset.
        	Log.error(t);
			try {
	        	stopListening();
			} catch (Exception e) {
	        	Log.error(e);
			}
		}
	}
	
	/**
	 * Stop listening to Messages
	 */
	private void stopListening() throws Exception {
		// Set before unsubscribing, so later messages are ignored even if an unregister call
		// throws.
		this.isClosing = true;
		if (messageConnectionHolders != null) {
	    	int len = messageConnectionHolders.size();
			MessageUtils mu = new MessageUtils();
			for (int i=0; i<len; i++) mu.unregisterSubScriber((MessageConnectionHolder) messageConnectionHolders.elementAt(i));
			// Clearing the list makes a second call unsubscribe nothing.
			messageConnectionHolders = null;
		}
	}
}
