/*
 * Evicts objects from the session's GenericCache when a message arrives on either of its two
 * subscriptions, taking the object id from the message's "value" property. The constructor
 * registers a JMSEventListenerBean with the shared JMSEventController and then subscribes. Each
 * subscription's MessageConnectionHolder is kept so that disconnectEvents can unregister it and
 * reconnectEvent can subscribe again. sendCheckEvent probes the session: if the probe fails, it
 * shuts the listener down; otherwise it sends a check event through the controller. Once isClosing
 * is set, onMessage ignores every message.
 */
package valdator.roiprotocols.ejb.messaging.listener;

import valdator.commons.cache.GenericCache;
import valdator.commons.logging.Log;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

public class ProtocolTreeUpdateListener implements MessageListener, JMSEventListenerInterface {
	private SessionController sessionController = null;
	/**
	 * Holds one MessageConnectionHolder per subscription; emptied by disconnectEvents and refilled
	 * by connectEvents.
	 */
	private Vector messageConnectionHolders = new Vector();
	/**
	 * Set only when the session is found dead; nothing here resets it, so a closed listener stays
	 * deaf.
	 */
	private boolean isClosing = false;
	private JMSEventListenerBean jmsBean = null;
	private JMSEventController eventController = null;
	/**
	 * Static, so setting it affects every instance: the next onMessage on each one unsubscribes it
	 * and drops the message.
	 */
	public static boolean killTest = false;
	
	public ProtocolTreeUpdateListener(SessionController sessionController) {
		this.sessionController = sessionController;
		try	{			
		    jmsBean = new JMSEventListenerBean();
		    // The hash code makes the id differ per listener instance registered with the shared
		    // controller.
		    jmsBean.setId("ProtocolTreeUpdateListener_"+this.hashCode());
		    jmsBean.setJmsEventListener(this);
		    eventController = JMSEventController.getInstance();		   
		    eventController.registerListener(jmsBean);
			// Subscribing comes last because onMessage needs jmsBean and eventController already
			// set.
			connectEvents();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
	
	private void connectEvents() {
		try {
			MessageUtils messageUtils = new MessageUtils();
			// If the first registration throws, the second is skipped and only the exception is
			// printed.
			this.messageConnectionHolders.add(messageUtils.registerSubScriber(this, "updateObjectListener"));
			this.messageConnectionHolders.add(messageUtils.registerSubScriber(this, "deleteObjectListener"));
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
	
	private void disconnectEvents() {
		if (messageConnectionHolders != null) {
			int len = messageConnectionHolders.size();
			MessageUtils mu = new MessageUtils();
			// Each unregister has its own try, so one failure does not stop the remaining holders.
			for (int i=0;i<len;i++) {
				try {
					MessageConnectionHolder messageConnectionHolder = (MessageConnectionHolder)messageConnectionHolders.elementAt(i);
					mu.unregisterSubScriber(messageConnectionHolder);
				} catch (Exception e) {
					Log.error(e);
				}
			}
		}
		// Cleared even when some unregisters failed, so a following connectEvents starts from an
		// empty list.
		messageConnectionHolders.clear();			
	}
	
	public void reconnectEvent() {
		disconnectEvents();
		connectEvents();
	}
	
	public void sendCheckEvent() {
		try {
			// Used only as a liveness probe; any exception counts as a dead session.
			sessionController.isConnected();
		} catch (Exception e) {
			sessionController = null;
		}
		if (sessionController == null) 	{
			isClosing = true;
			jmsBean.setRemoveEvent(true);
			jmsBean.setEventReceived(true);
			disconnectEvents();
		} else {
			// This check event is later recognised by checkMyEvent in onMessage, so it does not
			// evict anything.
			eventController.sendMyEvent(jmsBean, "updateObjectListener");			
		}
	}	

	public void onMessage(Message msg) {
		if (isClosing) {
			return;
		}
		if (killTest) {
			System.err.println(" <<<<<<<<<<< Making a kill Test >>>>>>>>>>>");
			disconnectEvents();
			return;
		}
		// Only messages that the controller does not match as this bean's own check event evict
		// cache entries.
		if (!eventController.checkMyEvent(jmsBean, msg)) {			
			try {
				Object object = msg.getObjectProperty("value");
				// A missing or non-Long "value" leaves id at 0, so remove(0) is attempted.
				Long id = new Long(0);
				if (object instanceof Long) {
					id = (Long)object; 
				}
				try {
					sessionController.isConnected();
					GenericCache cache = GenericCache.getInstance(sessionController.getSessionId());
					cache.remove(id);
				} catch (Exception e) {
					// A failed probe or cache call is handled like a dead session in
					// sendCheckEvent, except that setEventReceived is not called.
					Log.error(e);
					sessionController = null;
					isClosing = true;
					jmsBean.setRemoveEvent(true);
					disconnectEvents();
				}
			} catch (Exception e) {
				Log.error(e);
			}
		}
	}		
}
