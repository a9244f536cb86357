package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.ejb.agents.mail.SendMail;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Sends all pending mails whenever a create or update event for a mail object arrives from another
 * sender.
 */
public class MailService implements MailServiceMBean, MessageListener, JMSEventListenerInterface {

	/**
	 * True, if the service is initialized, otherwise false
	 */
	private boolean isServiceStarted = false;

	/**
	 * The timer to initialize the service
	 */
	private Timer initTimer = null;

	/**
	 * The instance
	 */
	private static MailService instance = null;

	/**
	 * True, while the sending of mails is running, otherwise false
	 */
	private boolean isStarted = false;

	/**
	 * a vector with the message connection objects
	 */
	private Vector messageConnectionHolders = new Vector();

	private SessionController sessionController = null;

	/**
	 * the queue for the waiting messages
	 */
	private Vector queue = new Vector();

	/**
	 * An object to synchronize the sending mail
	 */
	public static Object syncMail = new Object();

	/**
	 * The jmsBean receiving all events
	 */
	private JMSEventListenerBean jmsBean = null;

	/**
	 * The event controller to send and receive events
	 */
	private JMSEventController eventController = null;

	/**
	 * Make a kill test
	 */
	public static boolean killTest = false;

	/**
	 * Shall be called one time when the service is initialized
	 * 
	 */
	public void start() {
		System.err.println("---------- Starting Mail Service -------------");

		getInstance();

		ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
		startLogger.writeDescToFile("Starting mail service...\n\n", "");

		try {
			InitializeTask initTask = new InitializeTask();

			initTask.setJmsEventListener(this);

			// run the initialization every second.
			initTimer = new Timer(true);
			// Retried every second until the autoupdate has finished; InitializeTask then cancels
			// this timer.
			initTimer.schedule(initTask, 1000, 1000);

		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	public void stop() {
		System.err.println("---------- Stopping Mail Service -------------");

		if (initTimer != null) {
			initTimer.cancel();
		}

		disconnectEvents();

		if (jmsBean != null) {
			jmsBean.setRemoveEvent(true);
		}
	}

	/**
	 * Connect to server
	 * 
	 * @throws Exception
	 */
	private void connect() throws Exception {
		if (sessionController == null) {

			System.err.println("Not connected, so reconnect...");
			try {
				CredentialObject credential = new CredentialObject();

				RoiProperties rp = new RoiProperties();

				credential.setUserName(rp.getRoiSystemUser());
				credential.setAuthInterface(new ServiceAuthInterface());
				credential.setModulInfo("MailService");

				sessionController = SessionController.connect(credential);
			}
			catch (Exception e) {
				sessionController = null;
			}
		}
		else {
			sessionController.reconnectIfNeeded();
		}
	}

	/**
	 * Connect to the new Events
	 */
	private void connectEvents() {
		try {

			MessageUtils messageUtils = new MessageUtils();

			try {

				// The holders are kept so that disconnectEvents can unregister exactly these
				// subscriptions.
				messageConnectionHolders.addElement(messageUtils.registerSubScriber(this, "createObjectListener"));
				messageConnectionHolders.addElement(messageUtils.registerSubScriber(this, "updateObjectListener"));

			}
			catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Disconnect the event listeners
	 */
	private void disconnectEvents() {
		// Unregister failures are ignored; the list is cleared regardless.
		int len = messageConnectionHolders.size();
		MessageUtils mu = new MessageUtils();

		for (int i = 0; i < len; i++) {
			try {
				MessageConnectionHolder messageConnectionHolder = (MessageConnectionHolder) messageConnectionHolders.elementAt(i);

				mu.unregisterSubScriber(messageConnectionHolder);
			}
			catch (Exception e) {

			}
		}

		messageConnectionHolders.clear();
	}

	/**
	 * reconnect
	 */
	public void reconnectEvent() {
		// Old subscriptions are dropped first so the holders do not pile up duplicates.
		disconnectEvents();
		connectEvents();
	}

	/**
	 * Send a check event
	 */
	public void sendCheckEvent() {
		eventController.sendMyEvent(jmsBean, "createObjectListener");
	}

	/**
	 * Serves two purposes. A non-null msg is appended and null is returned. A null msg removes and
	 * returns the oldest entry, or returns null and ends the sending run when the queue is empty.
	 */
	private synchronized String queueing(String msg) {
		if (msg != null) {
			queue.addElement(msg);
			return null;
		}

		String nextMessage = null;

		// pick the next message
		if (queue.size() > 0) {
			nextMessage = (String) queue.elementAt(0);
			queue.removeElementAt(0);
		}
		else {
			isStarted = false;
		}

		return nextMessage;
	}

	/**
	 * Test-and-set: only the first caller gets false and becomes the sender; the others return.
	 */
	private synchronized boolean isStarted() {
		if (isStarted) {
			return true;
		}

		isStarted = true;
		return false;
	}

	public void onMessage(Message message) {

		if (killTest) {
			System.err.println(" <<<<<<<<<<< Making a kill Test >>>>>>>>>>>");

			disconnectEvents();

			return;
		}

		// check if the event was created by this bean
		if (!eventController.checkMyEvent(jmsBean, message)) {
			String className = null;

			try {
				className = (String) message.getObjectProperty("className");
			}
			catch (Exception ex) {
				ex.printStackTrace(System.err);
			}

			if (className != null && className.equalsIgnoreCase(MailObjectClientBean.CLASS_NAME)) {
				// The entry is queued before the started check, so an event arriving while another
				// thread drains still causes one more sendMail pass. Three events during a pass
				// give three further passes.
				queueing("");

				// check, if the sending of the emails is already started, if yes, don't send a
				// second time.
				if (isStarted()) {
					return;
				}

				boolean drained = false;
				try {
					while (queueing(null) != null) {
						try {
							sendMail();
						}
						catch (Exception e) {
							e.printStackTrace(System.err);
						}
					}
					drained = true;
				}
				finally {
					// Reset in finally so that an exception in the loop cannot block every later
					// sender.
					if (!drained) {
						isStarted = false;
					}
				}
			}
		}
	}

	public void sendMail() {
		getInstance();

		instance.sendMailInternal();
	}

	private void sendMailInternal() {
		// Before initialization the queued entries are still consumed, but no mail is sent.
		if (!isServiceStarted) {
			return;
		}

		synchronized (syncMail) {
			try {
				connect();

				System.err.println("Sending Mails....");
				SendMail sm = new SendMail(sessionController);
				sm.sendAllMails(sm.getAllMailObjects());

			}
			catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
	}

	/**
	 * The first instance becomes the shared one, so sending always uses its session and service
	 * state.
	 */
	private MailService getInstance() {
		if (instance == null) {
			instance = this;
		}
		return instance;
	}

	/**
	 * Timer task initializing the service. Retries until the autoupdate has
	 * finished, then connects the jms objects.
	 */
	private class InitializeTask extends TimerTask {

		private JMSEventListenerInterface jmsEventListener = null;

		public void run() {
			if (!ServiceUtils.autoupdateFinished()) {
				return;
			}

			System.err.println("MailService: Server is started");

			// cancel the timer because the initialization runs now.
			initTimer.cancel();

			// mark the service as started
			isServiceStarted = true;

			try {
				jmsBean = new JMSEventListenerBean();
				// The listener's hashCode makes the id distinct per listener instance.
				jmsBean.setId("MailService_" + jmsEventListener.hashCode());
				jmsBean.setJmsEventListener(jmsEventListener);

				eventController = JMSEventController.getInstance();

				eventController.registerListener(jmsBean);

				connectEvents();
			}
			catch (Exception ex) {
				ex.printStackTrace(System.err);
			}

		}

		/**
		 * Sets the jmsEventListener
		 * 
		 * @param jmsEventListener
		 *            The jmsEventListener to set
		 */
		public void setJmsEventListener(JMSEventListenerInterface jmsEventListener) {
			this.jmsEventListener = jmsEventListener;
		}

	}

}
