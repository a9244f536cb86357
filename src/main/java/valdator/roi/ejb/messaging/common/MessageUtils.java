/*
 * Builds event messages about object changes and publishes them to JMS topics through the
 * EventAgent bean, and opens and closes topic subscriptions. Each send method fills a MessageBean
 * with "value", "eventType", "className" and flags, then calls publishToTopic(SessionController,
 * ...). That method drops the message in cluster mode and runs index pre-processing, then hands
 * off to publishToTopic(String, ...), which suppresses per-thread duplicates before sending.
 * registerSubScriber opens a connection per listener, records it in the static subscriptions map
 * and raises subScriberCounter. unregisterSubScriber removes the map entry and passes the jms id
 * to TransactionController, and finallyUnregisterSubScriber closes the connection and lowers the
 * counter.
 */
package valdator.roi.ejb.messaging.common;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.TransactionTracker;
import valdator.roi.ejb.interfaces.home.EventAgentHome;
import valdator.roi.ejb.interfaces.remote.EventAgentRemote;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class MessageUtils {
	/**
	 * Static counters shared by all instances: subScriberCounter rises in registerSubScriber and
	 * falls in finallyUnregisterSubScriber, while realMessages and doubleMessages count messages
	 * sent and suppressed by the duplicate check in publishToTopic.
	 */
	public static long subScriberCounter, realMessages, doubleMessages;
	public Object sync = new Object();

	/**
	 * Record of one live topic subscription, holding the call stack, as text, of the code that
	 * registered it.
	 */
	public static class Subscription {
		public final String key, stack;

		private Subscription(String key, String stack) {
			this.key = key;
			this.stack = stack;
		}

		/**
		 * Captures the current stack by printing a fresh Throwable into a StringWriter; put
		 * replaces an existing entry with the same key, so subscribing one listener twice to one
		 * topic keeps only the latest stack.
		 */
		public static void add(MessageListener listener, String topicName) {
			String key = getKey(listener, topicName);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			new Throwable().printStackTrace(pw);
			String stack = sw.toString();
			subscriptions.put(key, new Subscription(key, stack));
		}

		public static void remove(MessageListener listener, String topicName) {
			subscriptions.remove(getKey(listener, topicName));
		}

		/**
		 * Key is the listener's toString plus "_" plus the topic, e.g. "L@1a" and
		 * "createObjectListener" give "L@1a_createObjectListener"; listeners with equal toString
		 * values share one entry.
		 */
		private static String getKey(MessageListener listener, String topicName) {
			return listener.toString() + "_" + topicName;
		}
	}

	/**
	 * Concurrent map because register and unregister may run on different threads; keyed by
	 * Subscription.getKey.
	 */
	public static Map<String, Subscription> subscriptions = new ConcurrentHashMap<String, Subscription>();

	public Object syncObject = new Object();

	/**
	 * Convenience overload that opens a non-transacted session.
	 */
	public MessageConnectionHolder registerSubScriber(MessageListener listener, String value) throws Exception {
		return registerSubScriber(listener, value, false);
	}

	public void checkMessageObject(Message msg, SessionController sessionController) throws Exception {
	}

	/**
	 * Sends a transacted message on topic updatePathListener carrying the object's id and class
	 * name.
	 */
	public void sendUpdatePathEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def)
			throws Exception {
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("value", clientBean.getId());
		mb.setObjectProperty("eventType", "updatePathListener");
		mb.setObjectProperty("className", clientBean.getClassName());
		publishToTopic(clientBean.getSessionController(), "updatePathListener", mb, true);
	}

	/**
	 * The value here is the fixed string "ContentTransfer", not a Long, so publishToTopic skips
	 * its duplicate check and every call is sent.
	 */
	public void sendContentTransferEvent(SessionController sessionController) throws Exception {
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("value", "ContentTransfer");
		mb.setObjectProperty("eventType", "contentTransferListener");
		publishToTopic(sessionController, "contentTransferListener", mb, true);
	}

	/**
	 * Same payload shape as sendUpdatePathEvent, published on topic updateToPathListener.
	 */
	public void sendUpdateToPathEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def)
			throws Exception {
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("value", clientBean.getId());
		mb.setObjectProperty("eventType", "updateToPathListener");
		mb.setObjectProperty("className", clientBean.getClassName());
		publishToTopic(clientBean.getSessionController(), "updateToPathListener", mb, true);
	}

	public void sendCloudEvent(String eventObjectId, Long userId, String eventId, String eventComment, long multiplier,
			String additionalInfo) throws Exception {
	}

	/**
	 * Returns without sending when the definition has the doNotIndex system option; a null
	 * definition still sends.
	 */
	public void sendUpdateToMetaDataInheritanceEvent(SuperObjectClientBean clientBean,
			SuperObjectClientBeanDefinition def) throws Exception {
		if (def != null && def.getSystemOption("doNotIndex") != null) {
			return;
		}
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("value", clientBean.getId());
		mb.setObjectProperty("eventType", "updateToMetaDataInheritanceListener");
		mb.setObjectProperty("className", clientBean.getClassName());
		publishToTopic(clientBean.getSessionController(), "updateToMetaDataInheritanceListener", mb, true);
	}

	/**
	 * Unlike updates, value is the definition's id rather than the bean's id; prepare tolerates a
	 * null definition, but def.getId() then throws NullPointerException, so def must be non-null.
	 */
	public void sendCreateEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
		MessageBean mb = prepare(clientBean, def);
		mb.setObjectProperty("value", def.getId());
		mb.setObjectProperty("eventType", "createObjectListener");
		publishToTopic(clientBean.getSessionController(), "createObjectListener", mb, true);
	}

	/**
	 * Value is the client bean's own id; flags from the definition come through prepare.
	 */
	public void sendUpdateEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
		MessageBean mb = prepare(clientBean, def);
		mb.setObjectProperty("value", clientBean.getId());
		mb.setObjectProperty("eventType", "updateObjectListener");
		publishToTopic(clientBean.getSessionController(), "updateObjectListener", mb, true);
	}

	/**
	 * Turns each system option present on the definition into a flag property set to "true";
	 * doNotEA maps to NoEventAssistanceObject and ForceEA to ForceEventAssistanceObject. The
	 * ForceEventAssistanceObject and forceTimePhasedAction flags later make publishToTopic skip
	 * its duplicate check.
	 */
	private static MessageBean prepare(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def)
			throws Exception {
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("className", clientBean.getClassName());
		if (def != null) {
			if (def.getSystemOption("doNotIndex") != null) {
				mb.setObjectProperty("doNotIndex", "true");
			}
			if (def.getSystemOption("doNotEA") != null) {
				mb.setObjectProperty("NoEventAssistanceObject", "true");
			}

			if (def.getSystemOption("forceTimePhasedAction") != null) {
				mb.setObjectProperty("forceTimePhasedAction", "true");
			}

			if (def.getSystemOption("ForceEA") != null) {
				mb.setObjectProperty("ForceEventAssistanceObject", "true");
			}
			if (def.getSystemOption("ShowAlwaysEA") != null) {
				mb.setObjectProperty("ShowAlwaysEA", "true");
			}

			if (def.getSystemOption("NoCache") != null) {
				mb.setObjectProperty("NoCache", "true");
			}
		}

		// The session can also switch off event assistance, independently of the definition, so
		// either source sets NoEventAssistanceObject.
		if (clientBean.getSessionController().getDoNotEA()) {
			mb.setObjectProperty("NoEventAssistanceObject", "true");
		}

		return mb;
	}

	/**
	 * A null or empty user list sends nothing.
	 */
	public void sendCustomEventAssistanceEvent(SuperObjectClientBean clientBean,
			List<DirectoryUserObjectClientBean> users) throws Exception {
		if (null == users || users.size() <= 0) {
			return;
		}

		// Joins user sequences with "||" and no leading separator: sequences 4, 9 and 12 give
		// "4||9||12".
		StringBuilder userSequences = new StringBuilder();
		boolean first = true;
		for (DirectoryUserObjectClientBean user : users) {
			if (first) {
				first = false;
			} else {
				userSequences.append("||");
			}
			userSequences.append(user.getUserSequence());
		}

		MessageBean mb = new MessageBean();
		mb.setObjectProperty("value", clientBean.getId());
		mb.setObjectProperty("eventType", "updateObjectListener");
		mb.setObjectProperty("className", clientBean.getClassName());
		// ForceEventAssistanceObject exempts this message from duplicate suppression, so repeated
		// calls in one thread each send.
		mb.setObjectProperty("ForceEventAssistanceObject", "true");
		mb.setObjectProperty("eventSubType", "customEventAssistance");
		mb.setObjectProperty("users", userSequences.toString());
		publishToTopic(clientBean.getSessionController(), "updateObjectListener", mb, true);
	}

	/**
	 * A null client bean sends nothing; it goes out on updateObjectListener like an ordinary
	 * update, so it shares the duplicate key "updateObjectListener_42_true" with an update of
	 * object 42 in the same thread.
	 */
	public void sendMoveEvent(SuperObjectClientBean clientBean, String fromPath, String fromName, String toPath,
			String toName) throws Exception {
		if (clientBean == null) {
			return;
		}
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("value", clientBean.getId());
		// Full paths join path and name with "/", e.g. "/docs" and "a.txt" give "/docs/a.txt".
		mb.setObjectProperty("fromFullPath", fromPath + "/" + fromName);
		mb.setObjectProperty("toFullPath", toPath + "/" + toName);
		mb.setObjectProperty("eventType", "updateObjectListener");
		mb.setObjectProperty("className", clientBean.getClassName());
		publishToTopic(clientBean.getSessionController(), "updateObjectListener", mb, true);
	}

	/**
	 * A relation made (topic addRelationListener) or removed (removeRelationListener): value is the
	 * left object's id (e.g. the folder), the right object is read through the admin session.
	 */
	public void sendRelationEvent(RelationObjectClientBean relation, String topicName) throws Exception {
		// The right object's id is resolved through the admin session controller to get its class
		// name; the id is put into valueRightObject, which extends the duplicate key, so relations
		// from one left object to different right objects stay distinct.
		GlobalObjectClientBean right = SessionControllerAdmin.getSessionControllerAdmin("MessageUtils").getGlobalObjectById(
				new Long(relation.getAttribute(RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE).getLong()));
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("value", new Long(relation.getAttribute(RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE).getLong()));
		mb.setObjectProperty("valueRelationObject", relation.getId());
		mb.setObjectProperty("valueRightObject", right.getId());
		mb.setObjectProperty("classNameRightObject", right.getClassName());
		mb.setObjectProperty("eventType", topicName);
		mb.setObjectProperty("className", relation.getClassName());
		publishToTopic(relation.getSessionController(), topicName, mb, true);
	}

	public void sendDeleteEvent(SuperObjectClientBean clientBean) throws Exception {
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("value", clientBean.getId());
		mb.setObjectProperty("eventType", "deleteObjectListener");
		mb.setObjectProperty("className", clientBean.getClassName());
		publishToTopic(clientBean.getSessionController(), "deleteObjectListener", mb, true);
	}

	/**
	 * Steps run in order: record the subscription, look up the factory and "topic/" plus the name,
	 * create connection, session and subscriber, attach the listener, then start the connection so
	 * delivery begins only once the listener is set.
	 */
	public MessageConnectionHolder registerSubScriber(MessageListener listener, String topicName, boolean transacted)
			throws Exception {
		Subscription.add(listener, topicName);
		TopicConnectionFactory factory = (TopicConnectionFactory) EJBHomeHolder.getHome("java:/ConnectionFactory");

		Topic topic = (Topic) EJBHomeHolder.getHome("topic/" + topicName);
		TopicConnection connect = factory.createTopicConnection();
		TopicSession session = connect.createTopicSession(transacted, TopicSession.AUTO_ACKNOWLEDGE);
		TopicSubscriber subscriber = session.createSubscriber(topic);
		subscriber.setMessageListener(listener);
		connect.start();
		MessageConnectionHolder msgConnectionHolder = new MessageConnectionHolder();
		msgConnectionHolder.setTopicConnection(connect);
		msgConnectionHolder.setTopicSession(session);
		msgConnectionHolder.setTopicSubscriber(subscriber);
		// JmsHolder returns the id under which the holder is kept; unregisterSubScriber later
		// passes that id to TransactionController.
		String jmsId = JmsHolder.addConnection(msgConnectionHolder);
		msgConnectionHolder.setJmsId(jmsId);
		synchronized (syncObject) {
			subScriberCounter++;
		}
		return msgConnectionHolder;
	}

	/**
	 * Rebuilds the Subscription key from the subscriber's topic and listener; failures there are
	 * only printed, so the jms id is still passed on. The connection itself is not closed here,
	 * finallyUnregisterSubScriber does that.
	 */
	public void unregisterSubScriber(MessageConnectionHolder msgConnectionHolder) throws Exception {
		try {
			String topicName = msgConnectionHolder.getTopicSubscriber().getTopic().getTopicName();
			MessageListener listener = msgConnectionHolder.getTopicSubscriber().getMessageListener();
			Subscription.remove(listener, topicName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TransactionController.addJmsId(msgConnectionHolder.getJmsId());
	}

	public static long sequenceId;

	/**
	 * Synchronized on the class so concurrent callers get distinct values; increments first, so
	 * the first call returns 1.
	 */
	public static synchronized long getSequenceId() {
		sequenceId++;
		return sequenceId;
	}

	/**
	 * Stops delivery before closing session and connection; the finally block lowers the counter
	 * even when closing throws.
	 */
	public void finallyUnregisterSubScriber(MessageConnectionHolder msgConnectionHolder) throws Exception {
		try {
			msgConnectionHolder.getTopicConnection().stop();
			msgConnectionHolder.getTopicSession().close();
			msgConnectionHolder.getTopicConnection().close();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		} finally {
			synchronized (syncObject) {
				subScriberCounter--;
			}
		}
	}

	/**
	 * In cluster mode nothing is indexed or published.
	 */
	public void publishToTopic(SessionController sessionController, String topicName, MessageBean value,
			boolean transacted) throws Exception {
		if (sessionController.isInClusterMode()) {
			return;
		}

		// Indexing runs only when neither the session nor the message carries doNotIndex; if the
		// session has it, the message is marked with a doNotIndex entry instead.
		if (null == sessionController.get("doNotIndex")) {
			if (null == value.get("doNotIndex")) {
				// The handler is closed by try-with-resources; any exception is rethrown, so an
				// indexing failure stops the publish.
				try(IndexHandlerInterface indexHandler = IndexHelper.getIndexHandlerDefault()){
					if(indexHandler.shouldIndex(true, topicName)) {
						indexHandler.preIndex(topicName, value.get("value"), value.get("className"));
					}
				} catch (Exception e){
					throw e;
				}
			}
		} else {
			value.put("doNotIndex", "");
		}

		publishToTopic(topicName, value, transacted);
	}

	/**
	 * Duplicate suppression applies only when "value" is a Long and neither force flag is present.
	 * The key is the thread id plus topic, value and the transacted flag, plus the right object
	 * when present. Example: topic "addRelationListener", value 10, right 20, transacted true
	 * gives "addRelationListener_10_true_20_true".
	 */
	public void publishToTopic(String topicName, MessageBean value, boolean transacted) throws Exception {
		// --------------------------------------------------------------------
		// Better prevent double messages
		// --------------------------------------------------------------------
		boolean doSend = true;
		try {
			Object o = value.getObjectProperty("value");
			Object o1 = value.getObjectProperty("valueRightObject");
			if ((value.getObjectProperty("ForceEventAssistanceObject") == null)
					&& (value.getObjectProperty("forceTimePhasedAction") == null) && (o instanceof Long)) {
				Long l = (Long) o;
				Long l1 = (Long) o1;
				String threadId = "ThreadId_" + Thread.currentThread().getId();
				String msgId = topicName + "_" + l.longValue() + "_" + transacted;
				if (l1 != null) {
					msgId += "_" + l1.longValue() + "_" + transacted;
				}
				if (TransactionTracker.containsMessage(threadId, msgId)) {
					doubleMessages++;
					doSend = false;
				} else {
					realMessages++;
					TransactionTracker.addMessage(threadId, msgId);
				}
			}
		} catch (Exception e) {
			System.err.println("Error in Tracking");
		}
		// -------------------------------------------------------------------

		if (doSend) {
			// A fresh EventAgent remote is created for each message; the transacted flag picks
			// sendEvent or sendEventNotTransacted, then the bean is removed.
			EventAgentHome eventAgent = (EventAgentHome) EJBHomeHolder.getHome("ejb/EventAgent");
			EventAgentRemote remote = eventAgent.create();
			if (transacted) {
				remote.sendEvent(topicName, value, transacted);
			} else {
				remote.sendEventNotTransacted(topicName, value, transacted);
			}
			remote.remove();
		}
	}

	/**
	 * Walks parent links from the current thread's group up to the group with no parent.
	 */
	private ThreadGroup getRootThreadGroup() {
		ThreadGroup root = Thread.currentThread().getThreadGroup();
		while (root.getParent() != null) {
			root = root.getParent();
		}
		return root;
	}

	/**
	 * Sends one non-transacted, auto-acknowledged message whose only property is "value"; closing
	 * the connection also closes its session and sender under JMS rules.
	 */
	public void publishToQueue(String queueName, Object value) throws Exception {
		QueueConnectionFactory queueConnectionFactory = (QueueConnectionFactory) EJBHomeHolder
				.getHome("java:/ConnectionFactory");
		Queue queue = (Queue) EJBHomeHolder.getHome("queue/" + queueName);
		QueueConnection queueConnection = queueConnectionFactory.createQueueConnection();
		QueueSession queueSession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
		QueueSender queueSender = queueSession.createSender(queue);
		Message msg = queueSession.createMessage();
		msg.setObjectProperty("value", value);
		queueSender.send(msg);
		queueConnection.close();
	}

	/**
	 * Publishes directly over JMS using component-environment names "java:comp/env/jms/" plus the
	 * topic name, copying every MessageBean key to a message property and sending non-persistent.
	 */
	public void sendThroughEJB(String topicName, MessageBean value, boolean transacted) throws Exception {

		TopicConnectionFactory topicConnectionFactory = null;
		TopicConnection topicConnection = null;
		TopicSession topicSession = null;
		try {
			topicConnectionFactory = (TopicConnectionFactory) EJBHomeHolder
					.getHome("java:comp/env/jms/MyTopicConnection");
			// If the factory lookup or connection creation fails, the error is dropped and
			// topicConnection stays null. createTopicSession then throws NullPointerException,
			// which reaches ExceptionUtils.handleException.
			topicConnection = topicConnectionFactory.createTopicConnection();
		} catch (Exception e) {
		}

		try {
			String targetJNDI = "java:comp/env/jms/" + topicName;

			Topic topic = (Topic) EJBHomeHolder.getHome(targetJNDI);
			topicSession = topicConnection.createTopicSession(transacted, TopicSession.AUTO_ACKNOWLEDGE);
			TopicPublisher topicPublisher = topicSession.createPublisher(topic);
			topicPublisher.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			Message message = topicSession.createMessage();

			Enumeration keysEnum = value.keys();
			while (keysEnum.hasMoreElements()) {
				String key = (String) keysEnum.nextElement();
				message.setObjectProperty(key, value.getObjectProperty(key));
			}
			message.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);

			topicPublisher.publish(message);

		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		} finally {
			// Session is closed before the connection, and close errors are ignored so the
			// connection close still runs.
			if (topicSession != null) {
				try {
					topicSession.close();
					topicSession = null;
				} catch (Exception e) {
				}
			}
			if (topicConnection != null) {
				try {
					topicConnection.close();
					topicConnection = null;
				} catch (Exception e) {
				}
			}
			topicConnectionFactory = null;
		}
	}

	/**
	 * Sends non-transacted on updateAccessCounterListener with the login user id; contentInterface
	 * must be a GlobalObjectClientBean, otherwise the cast throws ClassCastException.
	 */
	public void sendReadEvent(SessionController sessionController, ContentInterface contentInterface,
			boolean ignoreAccessCounterService) throws Exception {
		if (sessionController.isInClusterMode()) {
			return;
		}
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("eventType", "updateAccessCounterListener");
		mb.setObjectProperty("value", contentInterface.getId());
		mb.setObjectProperty("user", sessionController.getLoginUserId());
		mb.setObjectProperty("className", ((GlobalObjectClientBean) contentInterface).getClassName());
		mb.setObjectProperty("ignoreAccessCounterService", ignoreAccessCounterService);
		publishToTopic(sessionController, "updateAccessCounterListener", mb, false);
	}

	/**
	 * Defaults ignoreAccessCounterService to false.
	 */
	public void sendUnreadEvent(SessionController sessionController, ContentInterface contentInterface)
			throws Exception {
		sendUnreadEvent(sessionController, contentInterface, false);
	}

	/**
	 * Publishes on the same topic as sendReadEvent, but transacted; read and reset are told apart
	 * only by the eventType property resetAccessCounterListener.
	 */
	public void sendUnreadEvent(SessionController sessionController, ContentInterface contentInterface,
			boolean ignoreAccessCounterService) throws Exception {
		if (sessionController.isInClusterMode()) {
			return;
		}
		MessageBean mb = new MessageBean();
		mb.setObjectProperty("eventType", "resetAccessCounterListener");
		mb.setObjectProperty("value", contentInterface.getId());
		mb.setObjectProperty("user", sessionController.getLoginUserId());
		mb.setObjectProperty("className", ((GlobalObjectClientBean) contentInterface).getClassName());
		mb.setObjectProperty("ignoreAccessCounterService", ignoreAccessCounterService);
		publishToTopic(sessionController, "updateAccessCounterListener", mb, true);
	}
}
