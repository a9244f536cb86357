/*
 * Mirrors server-side JMS events about messages and their folder relations into one ImapSession's
 * mailbox state. The constructor registers a JMSEventListenerBean with the shared
 * JMSEventController and then subscribes to four event types. onMessage dispatches on the
 * message's "eventType" property to add, update or expunge single messages in open mailboxes. The
 * three ignore vectors hold unique ids whose next matching event must be skipped. Each id
 * suppresses one event and is then removed. isClosing stops all processing once the session has no
 * controller, and disconnectEvents sets it while dropping every subscription.
 */
package valdator.roiprotocols.imap.server.roi.messageing;

import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roiprotocols.imap.server.ImapSession;
import valdator.roiprotocols.imap.server.beans.ImapMessageBean;
import valdator.roiprotocols.imap.server.common.ImapMessageHelper;

import java.util.ArrayList;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.log4j.Logger;

public class MailBoxUpdateListener implements MessageListener,
		JMSEventListenerInterface {

	private ImapSession imapSession = null;

	/**
	 * Class names from the session settings. Event class names are upper-cased before lookup, so
	 * only entries stored in upper case can match.
	 */
	private ArrayList monitoredObjects = null;

	/**
	 * Relation unique ids filled by addIgnoreNew. Each stored occurrence swallows one add event,
	 * and Vector.remove drops only the first match, so an id added twice skips two events.
	 */
	private Vector ignoreNew = new Vector();

	private Vector ignoreUpdated = new Vector();

	private Vector ignoreExpunged = new Vector();

	/**
	 * One MessageConnectionHolder per successful registerSubScriber call; disconnectEvents needs
	 * these to unsubscribe.
	 */
	private Vector messageConnectionHolders = new Vector();

	/**
	 * While true, onMessage returns at once for every message.
	 */
	private boolean isClosing = false;

	private JMSEventListenerBean jmsBean = null;

	private JMSEventController eventController = null;

	private static Logger logger = Logger
			.getLogger(MailBoxUpdateListener.class);

	public MailBoxUpdateListener(ImapSession imapSession) {
		this.imapSession = imapSession;
		this.monitoredObjects = imapSession.getImapSettings().getMailClasses();
		try {
			// Subscriptions are made after the JMS bean is registered, so onMessage finds it. A
			// failure at any step is only logged, leaving the listener partly set up.
			this.jmsBean = new JMSEventListenerBean();
			this.jmsBean.setId("MailBoxUpdateListener_" + this.hashCode());
			this.jmsBean.setJmsEventListener(this);
			this.eventController = JMSEventController.getInstance();
			this.eventController.registerListener(this.jmsBean);
			connectEvents();
		} catch (Exception e) {
			logger.error("Error in creating MailBoxUpdateListener ", e);
		}
	}

	/**
	 * The four subscriptions are made in order in one try. If one throws, the later ones are
	 * skipped and the earlier holders stay in the vector.
	 */
	private void connectEvents() {
		try {
			MessageUtils mu = new MessageUtils();
			this.messageConnectionHolders.add(mu.registerSubScriber(this,
					"updateObjectListener"));
			this.messageConnectionHolders.add(mu.registerSubScriber(this,
					"addRelationListener"));
			this.messageConnectionHolders.add(mu.registerSubScriber(this,
					"updateAccessCounterListener"));
			this.messageConnectionHolders.add(mu.registerSubScriber(this,
					"removeRelationListener"));
			logger.info("MailBoxUpdateListener: EventListener registered");
		} catch (Exception e) {
			logger.error("Error in connectingEvents ", e);
		}
	}

	/**
	 * isClosing is set before unsubscribing, so messages arriving meanwhile are dropped. Each
	 * unsubscribe has its own try, so one failure does not leave the others connected.
	 */
	private void disconnectEvents() {
		int len = this.messageConnectionHolders.size();
		MessageUtils mu = new MessageUtils();
		this.isClosing = true;
		for (int i = 0; i < len; i++) {
			try {
				mu.unregisterSubScriber((MessageConnectionHolder) this.messageConnectionHolders
						.elementAt(i));
			} catch (Throwable e) {
				logger.error("Error in disconnectEvents ", e);
			}
		}
		this.messageConnectionHolders.clear();
	}

	/**
	 * All subscriptions are rebuilt from scratch. A failure in connectEvents leaves the listener
	 * with fewer or no subscriptions, and it is only logged.
	 */
	public void reconnectEvent() {
		this.disconnectEvents();
		// disconnectEvents marks the listener as closing; accept messages again
		this.isClosing = false;
		this.connectEvents();
	}

	/**
	 * With a live session controller, a removeRelationListener event is sent through the
	 * controller for this bean. Without a controller, the bean is marked removed and the listener
	 * shuts itself down at once.
	 */
	public void sendCheckEvent() {
		if (this.imapSession.getSessionController() != null)
			this.eventController.sendMyEvent(this.jmsBean, "removeRelationListener");
		else {
			this.jmsBean.setRemoveEvent(true);
			this.jmsBean.setEventReceived(true);
			this.isClosing = true;
			this.disconnectEvents();
		}
	}

	public void onMessage(Message msg) {
		if (this.isClosing)
			return;

		// Messages that checkMyEvent claims for this bean are not treated as mailbox events.
		if (this.eventController.checkMyEvent(this.jmsBean, msg))
			return;

		try {
			// A missing session controller is taken as an ended session. The listener flags its
			// bean for removal and unsubscribes, so no later message is processed.
			if (this.imapSession.getSessionController() == null) {
				logger.info("UpdateListener: Session is inactive -> deactivate");
				this.jmsBean.setRemoveEvent(true);
				this.isClosing = true;
				this.disconnectEvents();
			} else if (this.imapSession.getMailBoxHash() != null) {
				this.imapSession.getSessionController()
						.reconnectIfNeeded();
				// A message without an eventType, or with an unlisted one, updates nothing. A
				// missing property throws here and is only logged by the catch at the end.
				String eventType = (String) msg.getObjectProperty("eventType");
				if (eventType.equals("addRelationListener")) {
					Long mailboxId = (Long) msg.getObjectProperty("value");
					// Only mailboxes present in the session's hash are touched. Events for other
					// mailboxes are ignored, and any ignore entry for them stays.
					if (this.imapSession.getMailBoxHash().containsKey(mailboxId)) {
						Long uniqueId = (Long) msg
								.getObjectProperty("valueRelationObject");
						if (ignoreNew.contains(uniqueId) == false) {
							String classNameRightObject = ((String) msg
									.getObjectProperty("classNameRightObject"))
									.toUpperCase();
							if (this.monitoredObjects.contains(classNameRightObject)) {
								InternalObjectClientBean relationObject = this.imapSession
										.getSessionController()
										.getInternalObjectById(uniqueId);
								// Only folder relations add a message. Other relation objects with
								// a monitored class are passed over.
								if (relationObject instanceof FolderRelationObjectClientBean) {
									Long messageId = (Long) msg
											.getObjectProperty("valueRightObject");
									ImapMessageHelper messageHelper = new ImapMessageHelper(this.imapSession
											.getSessionController());
									if (logger.isDebugEnabled())
										logger.debug("UL Add message (1) oid: '"
												+ messageId.longValue()
												+ "' in mailbox '"
												+ mailboxId.longValue() + "'");
									ImapMessageBean messageBean = messageHelper
											.getMessage(mailboxId, messageId);
									if (logger.isDebugEnabled())
										logger.debug("UL Add message (2) uid: '"
												+ uniqueId
												+ "', oid: '"
												+ messageBean.getObjectId()
														.longValue()
												+ "' in mailbox '"
												+ mailboxId.longValue() + "'");
									ArrayList messageBeans = new ArrayList();
									messageBeans.add(messageBean);
									this.imapSession.addMailboxMessages(
											mailboxId, messageBeans, -1);
								}
							}
						} else {
							if (logger.isDebugEnabled())
								logger.debug("UL Ingnoring new message '"
										+ uniqueId.longValue() + "'");
							ignoreNew.remove(uniqueId);
						}
					}
				} else if (eventType.equals("updateObjectListener")) {
					this.update(msg, null);
				} else if (eventType.equals("updateAccessCounterListener")) {
					// Access-counter changes count only for the logged-in user. true is passed as
					// isSeen, while the reset branch below passes false.
					Long userId = (Long) msg.getObjectProperty("user");
					if (userId.longValue() == this.imapSession
							.getSessionController().getLoginUserId()
							.longValue())
						this.update(msg, new Boolean(true));
				} else if (eventType.equals("resetAccessCounterListener")) {
					Long userId = (Long) msg.getObjectProperty("user");
					if (userId.longValue() == this.imapSession
							.getSessionController().getLoginUserId()
							.longValue())
						this.update(msg, new Boolean(false));
				} else if (eventType.equals("removeRelationListener")) {
					Long mailboxId = (Long) msg.getObjectProperty("value");
					if (this.imapSession.getMailBoxHash().containsKey(mailboxId)) {
						Long uniqueId = (Long) msg
								.getObjectProperty("valueRelationObject");
						// Removal mirrors the add branch, but no object is loaded; the relation's
						// unique id alone identifies the message to expunge.
						if (ignoreExpunged.contains(uniqueId) == false) {
							String className = ((String) msg
									.getObjectProperty("classNameRightObject"))
									.toUpperCase();
							if (this.monitoredObjects.contains(className)) {
								Long messageId = (Long) msg
										.getObjectProperty("valueRightObject");
								if (logger.isDebugEnabled())
									logger.debug("UL Expunge message uid: '"
											+ uniqueId.longValue()
											+ "', oid: '"
											+ messageId.longValue()
											+ "' in mailbox '"
											+ mailboxId.longValue() + "'");
								ArrayList messageUniqueIds = new ArrayList();
								messageUniqueIds.add(uniqueId);
								this.imapSession.expungeMailboxMessages(
										mailboxId, messageUniqueIds, -1);
							}
						} else {
							if (logger.isDebugEnabled())
								logger.debug("UL Ingnoring expunged message '"
										+ uniqueId.longValue() + "'");
							ignoreExpunged.remove(uniqueId);
						}
					}
				}
			}
		} catch (Throwable t) {
			logger.error("Somthing went wrong in the UpdateListener", t);
		}
	}

	/**
	 * Finds every relation whose right object is the message id and refreshes the message in each
	 * related mailbox that is open. isSeen is null for plain updates. Example: message 42 related
	 * to mailboxes 7 and 9, with only 7 in the hash, gives one update for mailbox 7. A failed
	 * relation lookup is swallowed, and nothing is updated.
	 */
	private void update(Message msg, Boolean isSeen) throws Exception {
		String className = ((String) msg.getObjectProperty("className"))
				.toUpperCase();
		if (this.monitoredObjects.contains(className)) {
			Long messageId = (Long) msg.getObjectProperty("value");
			SuperObjectClientBean[] relationObjects = null;
			try {
				relationObjects = this.imapSession.getSessionController()
						.getSuperObjectByAttribute(
								this.imapSession.getSessionController(),
								FolderRelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE,
								messageId,
								true,
								this.imapSession.getSessionController()
										.getClassObject(
												RelationObjectClientBean.CLASS_NAME));
			} catch (Exception e) {
			}
			if (relationObjects != null) {
				int len = relationObjects.length;
				for (int i = 0; i < len; i++) {
					// The relation's left object is taken as the mailbox id.
					Long mailboxId = (Long) relationObjects[i].getAttribute(
							RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE)
							.getAttributeValue();
					if (this.imapSession.getMailBoxHash().containsKey(mailboxId)) {
						if (logger.isDebugEnabled())
							logger.debug("UL Update, lookin for messageId='"
									+ messageId.longValue()
									+ "' and mailboxId='"
									+ mailboxId.longValue() + "'");
						ImapMessageHelper messageHelper = new ImapMessageHelper(this.imapSession.getSessionController());
						ImapMessageBean messageBean = messageHelper
								.getMessage(mailboxId, messageId, isSeen);
						// A message the helper cannot resolve is skipped, so the ignore check
						// below is not reached and no entry is consumed.
						if (messageBean != null) {
							Long uniqueId = messageBean.getUniqueId();
							if (ignoreUpdated.contains(uniqueId) == false) {
								if (logger.isDebugEnabled())
									logger.debug("UL Update message uid: '"
											+ uniqueId
											+ "', oid: '"
											+ messageBean.getObjectId()
													.longValue()
											+ "' in mailbox '"
											+ mailboxId.longValue()
											+ "' with relation '"
											+ relationObjects[i].getClassName()
											+ "', isSeen: "
											+ messageBean.getIsSeen());
								ArrayList messageBeans = new ArrayList();
								messageBeans.add(messageBean);
								this.imapSession.updateMailboxMessages(
										mailboxId, messageBeans);
							} else {
								if (logger.isDebugEnabled())
									logger.debug("UL Ingnoring updated message '"
											+ uniqueId.longValue() + "'");
								ignoreUpdated.remove(uniqueId);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The debug line lists ids as "1, 2, 3": sep is empty for the first id and ", " after it.
	 */
	public void addIgnoreNew(ArrayList messageUniqueIds) {
		if (logger.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			int len = messageUniqueIds.size();
			String sep = "";
			for (int i = 0; i < len; i++) {
				sb.append(sep);
				sb.append(((Long) messageUniqueIds.get(i)).longValue());
				if (sep.length() == 0)
					sep = ", ";
			}
			logger.debug("UL Adding ingnored new messages: " + sb.toString());
		}
		this.ignoreNew.addAll(messageUniqueIds);
	}

	/**
	 * Same as addIgnoreNew, but the ids suppress update events handled in update.
	 */
	public void addIgnoreUpdated(ArrayList messageUniqueIds) {
		if (logger.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			int len = messageUniqueIds.size();
			String sep = "";
			for (int i = 0; i < len; i++) {
				sb.append(sep);
				sb.append(((Long) messageUniqueIds.get(i)).longValue());
				if (sep.length() == 0)
					sep = ", ";
			}
			logger.debug("UL Adding ingnored updated messages: "
					+ sb.toString());
		}
		this.ignoreUpdated.addAll(messageUniqueIds);
	}

	/**
	 * Same as addIgnoreNew, but the ids suppress removeRelationListener events.
	 */
	public void addIgnoreExpunged(ArrayList messageUniqueIds) {
		if (logger.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			int len = messageUniqueIds.size();
			String sep = "";
			for (int i = 0; i < len; i++) {
				sb.append(sep);
				sb.append(((Long) messageUniqueIds.get(i)).longValue());
				if (sep.length() == 0)
					sep = ", ";
			}
			logger.debug("UL Adding ingnored expunged messages: "
					+ sb.toString());
		}
		this.ignoreExpunged.addAll(messageUniqueIds);
	}

}
