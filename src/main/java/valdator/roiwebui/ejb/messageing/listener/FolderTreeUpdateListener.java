/*
 * Ties one HTTP session's cached folder tree to JMS events, so that changed objects are dropped
 * from that session's tree and path caches. The constructor registers with the shared event
 * controller and subscribes to update, add-relation and remove-relation events. Each message
 * evicts the tree node for the object id and every chain node the path holder lists for it. Remove
 * events on folder relations also clear the path cache of the right-hand object. Once the session
 * is gone, idle too long, or a message fails, the listener sets `isClosing`, flags its bean for
 * removal and unsubscribes.
 */
package valdator.roiwebui.ejb.messageing.listener;

import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.webcomponents.common.PathHolder;
import valdator.webcomponents.tree.common.TreeHolder;

import java.util.Date;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.servlet.http.HttpSession;

public class FolderTreeUpdateListener implements MessageListener, JMSEventListenerInterface {

	private HttpSession httpSession = null;

	private Vector messageConnectionHolders = new Vector();

	private boolean isClosing = false;

	private JMSEventListenerBean jmsBean = null;

	private JMSEventController eventController = null;
	
	/**
	 * Static, so setting it affects every instance. The next message any listener receives makes
	 * it unsubscribe.
	 */
	public static boolean killTest = false;

	public FolderTreeUpdateListener(HttpSession httpSession) {
		this.httpSession = httpSession;
		try {
			jmsBean = new JMSEventListenerBean();
			// The id includes the hash code so that several listeners, one per session, stay
			// distinct in the event controller.
			jmsBean.setId("FolderTreeUpdateListener_" + hashCode());
			jmsBean.setJmsEventListener(this);
			eventController = JMSEventController.getInstance();
			eventController.registerListener(jmsBean);
			this.connectEvents();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * If one subscription throws, the rest are not attempted, but holders already added stay in
	 * the list for later teardown.
	 */
	private void connectEvents() {
		try {
			MessageUtils mu = new MessageUtils();
			this.messageConnectionHolders.add(mu.registerSubScriber(this,
					"updateObjectListener"));
			this.messageConnectionHolders.add(mu.registerSubScriber(this,
					"addRelationListener"));
			this.messageConnectionHolders.add(mu.registerSubScriber(this,
					"removeRelationListener"));
			System.err.println("Event-Listener registered");
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	private void disconnectEvents() {
		int len = this.messageConnectionHolders.size();
		MessageUtils mu = new MessageUtils();
		// `isClosing` is set before unsubscribing, so messages that arrive during teardown are
		// ignored by `onMessage`.
		this.isClosing = true;
		for (int i = 0; i < len; i++) {
			try {
				mu.unregisterSubScriber((MessageConnectionHolder) this.messageConnectionHolders.elementAt(i));
			} catch (Throwable e) {
				System.err.println("FolderTreeUpdateListener: error in unregister");
				e.printStackTrace(System.err);
			}
		}
		this.messageConnectionHolders.clear();
	}

	/**
	 * `disconnectEvents` always sets `isClosing`, so the earlier value is restored to keep an open
	 * listener accepting messages after resubscribing.
	 */
	public void reconnectEvent() {
		boolean wasClosing = this.isClosing;
		this.disconnectEvents();
		this.connectEvents();
		this.isClosing = wasClosing;
	}

	public void sendCheckEvent() {
		String sessionId = this.getSessionId();
		if (sessionId != null) {
			// Sends a remove-relation event tagged with this listener's bean; `onMessage` skips
			// messages that `checkMyEvent` recognizes as its own.
			eventController.sendMyEvent(jmsBean, "removeRelationListener");
		} else {
			jmsBean.setRemoveEvent(true);
			jmsBean.setEventReceived(true);
			this.isClosing = true;
			this.disconnectEvents();
		}
	}

	public void onMessage(Message msg) {

		if (this.isClosing) {
			return;
		}
		
		if(killTest){
			System.err.println(" <<<<<<<<<<< Making a kill Test >>>>>>>>>>>"); 
			this.disconnectEvents();
			return;
		}

		if (!eventController.checkMyEvent(jmsBean, msg)) {

			try {

				Object object = msg.getObjectProperty("value");
				// Defaults to 0 when the "value" property is missing or not a Long.
				Long id = new Long(0);
				if (object instanceof Long) {
					id = (Long) object;
				}

				String sessionId = this.getSessionId();

				if (sessionId == null) {
					jmsBean.setRemoveEvent(true);
					System.err.println("FolderTreeUpdateListener: session is inactive, deactivate listening");
					this.isClosing = true;
					this.disconnectEvents();
				} else {
					TreeHolder treeHolder = TreeHolder.getInstance(httpSession);
					treeHolder.removeNode(id.toString());

					boolean deleteFromPathHolder = false;
					String className = (String) msg.getObjectProperty("className");
					boolean isFolderRelation = true;
					// A message without a className is treated as a folder relation.
					if (className != null) {
						isFolderRelation = className.equals(FolderPathRelationObjectClientBean.CLASS_NAME)
								|| className.equals(FolderRelationObjectClientBean.CLASS_NAME);

					}
					// Path entries are dropped only for remove-relation events on folder
					// relations. Update and add events evict tree nodes only.
					if (msg.getObjectProperty("eventType").equals("removeRelationListener")
							&& isFolderRelation) {
						deleteFromPathHolder = true;
					}

					PathHolder pathHolder = PathHolder.getInstance(httpSession);
					Vector chainIds = pathHolder.getChainIdsFromObject(id.toString());
					if (chainIds != null) {
						int len = chainIds.size();
						for (int i = 0; i < len; i++) {
							String chainId = (String) chainIds.elementAt(i);
							treeHolder.removeNode(chainId);
						}
						if (deleteFromPathHolder) {
							// Read only when chain ids exist; a missing property throws and shuts
							// the listener down through the catch below.
							Long rightId = (Long) msg.getObjectProperty("valueRightObject");
							pathHolder.invalidateCache(rightId.toString());
						}
					}

				}

			} catch (Throwable t) {
				System.err.println("Error in FolderTreeUpdateListener");
				t.printStackTrace(System.err);
				// Any failure, including runtime errors, stops listening for good instead of
				// retrying on the next message.
				this.isClosing = true;
				jmsBean.setRemoveEvent(true);
				this.disconnectEvents();
			}
		}
	}

	/**
	 * Returns null when reading the id throws, or when "lastAccessTime" is more than 600000 ms
	 * old. For example, a last access 11 minutes ago (660000 ms) also invalidates the session.
	 */
	private String getSessionId() {
		String sessionId = null;
		try {
			sessionId = this.httpSession.getId();
		} catch (Exception e) {
		}

		if (sessionId != null) {
			// Check the last access time and disconnect if > 10 minutes
			Date d = (Date) this.httpSession.getAttribute("lastAccessTime");

			if (d != null && (System.currentTimeMillis() - d.getTime()) > (10 * 60 * 1000)) {
				sessionId = null;
				this.httpSession.invalidate();
				// Clearing the reference stops this listener from touching the invalidated session
				// again.
				this.httpSession = null;
			}
		}

		return sessionId;
	}
}
