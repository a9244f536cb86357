/*
 * Collects object ids from a JMS topic, writes each id once into the tometadatainheritanceindex
 * table, and then publishes a change notice. start schedules an init task every second until the
 * system is up. That task connects a session, subscribes to the topic and registers with the event
 * controller, cancelling its own timer on success. It then starts a second one-second timer that
 * flushes collected ids. onMessage enqueues through the synchronized queueing method and lets one
 * caller at a time drain messages into idList, which the flush task empties under the same
 * monitor. stop cancels both timers, unsubscribes and marks the JMS bean for removal.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

public class ToMetaDataInheritanceIndexService implements ToMetaDataInheritanceIndexServiceMBean, MessageListener, JMSEventListenerInterface {
	
	/**
	 * Subscriptions opened by connectEvents; disconnectEvents unregisters all of them and clears
	 * the list.
	 */
	private Vector messageConnectionHolders = new Vector(); 
	/**
	 * Set while one onMessage caller drains the queue; cleared by queueing(null) on an empty queue
	 * or by onMessage's finally block.
	 */
	private boolean isStarted = false;
	/**
	 * Pending JMS messages in arrival order, read and written only inside queueing.
	 */
	private Vector queue = new Vector();
	/**
	 * Ids waiting to be written, guarded by their own monitor both in onMessage and in the writer.
	 */
	private ArrayList idList = new ArrayList();
	private Timer initTimer = null;
	private Timer toIndexTimer = null;
	private JMSEventListenerBean jmsBean = null;
	private JMSEventController eventController = null;
	public static boolean killTest = false;
	private SessionController sessionController = null;
	/**
	 * Makes the flush task publish one change notice on its first run, even when no id was
	 * collected.
	 */
	private boolean firstRun = true;
	
	public void start() { 
		System.err.println("---------- Starting ToMetaDataInheritanceIndex Service -------------");
		ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
		startLogger.writeDescToFile("Starting tometadatainheritanceindex service...\n\n", "");
		try {
			InitializeTask initTask = new InitializeTask();
			initTask.setJmsEventListener(this);
			// Daemon timer, so the repeated init attempts do not keep the JVM alive; it fires
			// every second until the task cancels it.
			initTimer = new Timer(true);
			initTimer.schedule(initTask, 1000, 1000);
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
	}
	
	public void stop() {
		System.err.println("---------- Stopping ToMetaDataInheritanceIndex Service  -------------");
		if(initTimer!=null) {
			initTimer.cancel();
		}
		if(toIndexTimer!=null) {
			toIndexTimer.cancel();
		}
		// Clearing the reference lets a later init run create a fresh flush timer, because
		// InitializeTask only builds one when this field is null.
		toIndexTimer = null;
		disconnectEvents();
		if(jmsBean!=null) {
			jmsBean.setRemoveEvent(true);
		}
	}
	
	private void connectEvents() { 
		try {
			killTest=false;
			MessageUtils messageUtils = new MessageUtils();
			// Subscribes this instance as the listener for that topic; the holder is kept so that
			// disconnectEvents can unsubscribe it.
			MessageConnectionHolder conHolder = messageUtils.registerSubScriber(this, "updateToMetaDataInheritanceListener");
			messageConnectionHolders.addElement(conHolder);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}	
	}
	
	private void disconnectEvents() {
		int len = messageConnectionHolders.size();
		MessageUtils mu = new MessageUtils();
		// Each holder is unregistered on its own, and its failure is swallowed, so the remaining
		// holders are still tried and the list is always cleared.
		for(int i=0;i<len;i++) {
			try {
				MessageConnectionHolder messageConnectionHolder = (MessageConnectionHolder)messageConnectionHolders.elementAt(i);
				mu.unregisterSubScriber(messageConnectionHolder);
			} catch(Exception e) {

			}
		}
		messageConnectionHolders.clear();
	}
	
	public void reconnectEvent() {
		disconnectEvents();
		connectEvents();
	}
	
	public void sendCheckEvent() {
		// Needs jmsBean and eventController, which stay null until the init task has run
		// successfully.
		eventController.sendMyEvent(jmsBean, "updateToMetaDataInheritanceListener");
	}

	/**
	 * Test-and-set: false only for the caller that claims the drain.
	 */
	private synchronized boolean isStarted() {
		if(isStarted==true)return true;
		isStarted=true;
		return false;
	}
	
	/**
	 * This is the single synchronized point for adding and taking. A non-null message is appended
	 * unless the controller recognises it as this service's own event, and null is returned. A
	 * null argument takes the oldest message, or null and ends the drain when the queue is empty.
	 */
	private synchronized Message queueing(Message msg) {
		if(msg!=null) {
			// Until the init task registers the controller, every message is queued.
			if(eventController==null || !eventController.checkMyEvent(jmsBean, msg)) {
				queue.addElement(msg);
			}
			return null;
		} else {
			Message nextMessage = null;
			if(queue.size()>0) {
				nextMessage = (Message)queue.elementAt(0);
				queue.removeElementAt(0);
			} else {
				// Clearing the flag under the same lock as the empty check means that a message
				// added afterwards finds the flag false, so its caller starts a new drain and no
				// message is left waiting.
				isStarted=false;
			}
			return nextMessage;
		}		
	}
	
	public void onMessage(Message msg) {
		queueing(msg);
		if(!isStarted()) {
			boolean drained = false;
			try {
				// Every caller enqueues first, but only the caller that won isStarted() drains,
				// also taking the messages other threads add meanwhile.
				while ((msg = queueing(null)) != null) {
					try {
						connect();
						// The "value" property must be a Long; any other type throws, is printed,
						// and only that message is lost while the drain goes on.
						Long id = (Long)msg.getObjectProperty("value");
						synchronized(idList) {
							idList.add(id);
						}
					} catch (Exception jmsE) {
						jmsE.printStackTrace();
					}
				}
				drained = true;
			} finally {
				// An empty queue has already cleared the flag in queueing(null).
				if(!drained) {
					isStarted=false;
				}
			}
		}
	}
	
	/**
	 * A failure here is swallowed and leaves the field null, so callers go on without a session
	 * and the next call tries again.
	 */
	private void connect() throws Exception {
		if (sessionController == null) {
			try {
				RoiProperties rp = new RoiProperties();
				CredentialObject credential = new CredentialObject();
				credential.setUserName(rp.getRoiSystemUser()); 
				credential.setAuthInterface(new ServiceAuthInterface());
				credential.setModulInfo("MetaDataInheritanceIndexService");
				sessionController = SessionController.connect(credential);
			} catch (Exception e) {
				sessionController = null;
			}
		} else {
			sessionController.reconnectIfNeeded();
		}
	}
	
	/**
	 * Holds the idList monitor for the whole batch, so onMessage blocks on adding ids until this
	 * write finishes. Inside one transaction each id is looked up and inserted only if it is
	 * absent, then a change notice is published before the transaction ends.
	 */
	private void writeToMetaDataInheritanceIndexTable() throws Exception {
		synchronized(idList) {
			RoiTransactionHandler rth = null;
			int len = idList.size();
			PreparedStatement ps = null; 
			PreparedStatement psel = null;
			String insert = null;
			ResultSet rs = null;
			Connection conn = null;
			if(len>0) {
				ConnectionUtils cu = new ConnectionUtils(null);
				try {
					rth = new RoiTransactionHandler();
					rth.begin();
					conn = cu.getConnection();
					// Takes from the head len times, with len read under the monitor; for example,
					// [5, 7, 5] with 5 absent inserts 5 and 7, then finds 5 already present on
					// this connection and skips it.
					for(int i=0;i<len;i++) {
						Long id = (Long)idList.get(0);
						idList.remove(0);
						String select = "select * from tometadatainheritanceindex where ID = ?";
						psel = conn.prepareStatement(select);
				        psel.setLong(1,id.longValue());
				        rs = psel.executeQuery();
				        if(!rs.next()) {
							insert = "insert into tometadatainheritanceindex (ID) values (?)";
							ps = conn.prepareStatement(insert);
					        ps.setLong(1,id.longValue());
					        ps.execute();
					        ps.close();
					        ps=null;
					    }
				        rs.close();
				        rs=null;
				        psel.close();
				        psel=null;
					}
					MessageUtils messageUtils = new MessageUtils();
					MessageBean mb = new MessageBean();
					mb.setObjectProperty("value", "path");
					mb.setObjectProperty("eventType", "metaDataInheritanceIndexListener");
					messageUtils.publishToTopic("metaDataInheritanceIndexListener", mb, true);
					// Setting rth to null after end means the finally block aborts only when an
					// exception came before the commit.
					rth.end();
					rth=null;
				} catch(Exception e) {
					e.printStackTrace(System.err);
				} finally {
					try {
						if(ps!=null)ps.close();
						ps=null;
						if(psel!=null)psel.close();
						psel=null;
						cu.closeConnection();
					} catch(Exception e) {
						e.printStackTrace(System.err);
					}
					try {
						if(rth!=null)rth.abort();
					} catch(Exception e){
					}
				}
			}
		}
	}
	
	private class ToIndexTimerTask extends TimerTask {
		public void run() {
			try {
				// Unsynchronized size check used only as a hint; the writer rereads the size under
				// the monitor.
				if(idList.size()>0) {
					writeToMetaDataInheritanceIndexTable();
				}
				// Publishes once on the first tick, even with nothing written; after that, notices
				// come only from the writer.
				if(firstRun) {
					firstRun=false;
					MessageUtils messageUtils = new MessageUtils();
					MessageBean mb = new MessageBean();
					mb.setObjectProperty("value", "path");
					mb.setObjectProperty("eventType", "metaDataInheritanceIndexListener");
					messageUtils.publishToTopic("metaDataInheritanceIndexListener", mb, true);
				}
			} catch (Exception e){
				
			}
		}
	}
	
	private class InitializeTask extends TimerTask { 
		private JMSEventListenerInterface jmsEventListener = null;
		
		public void run() {
			// Returns until ServiceUtils reports the system as started, so the task retries every
			// second.
			if(!ServiceUtils.systemStarted()) return;
			synchronized(ServiceUtils.synchronizer) {
				try {
					connect();
					connectEvents();
					new RoiPropertiesMetaDb(sessionController);
					// Reached only after connect and subscribe return; the rest of this run still
					// registers the bean.
					initTimer.cancel();
					System.out.println("ToMetaDataInheritanceIndexService: Server is started, sessionController: " + sessionController);
					jmsBean = new JMSEventListenerBean();
					// The listener's hash code makes the id distinct for each service instance.
					jmsBean.setId("ToMetaDataInheritanceIndexService_"+jmsEventListener.hashCode());
					jmsBean.setJmsEventListener(jmsEventListener);
					eventController = JMSEventController.getInstance();
					eventController.registerListener(jmsBean);
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
				// Runs even if the try block failed; the null check keeps a retried init from
				// starting a second flush timer.
				if(toIndexTimer==null) {
					ToIndexTimerTask indexTT = new ToIndexTimerTask();
					toIndexTimer = new Timer();
					toIndexTimer.schedule(indexTT, 1000, 1000);
				}
			}
		}
		
		public void setJmsEventListener(JMSEventListenerInterface jmsEventListener) {
			this.jmsEventListener=jmsEventListener;
		}
	}

}
