/*
 * Polls a shared message queue once a second and runs the time-phased action of each referenced
 * object whose action date has passed, re-queuing messages for objects that are locked or were
 * updated too recently. start creates a java.util.Timer that fires the inner task every second.
 * The isStarted guard lets only one run drain the queue at a time, and that run's finally block
 * clears the guard and marks the statistic idle. Each message first ensures the shared session is
 * connected, creating it lazily on the first message. stop cancels the timer that start created.
 */
package valdator.roi.ejb.mbeans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.utils.WaitThread;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.statistic.timephasedactions.TimePhasedActionStatistic;
import valdator.roi.timephasedaction.common.TimePhasedActionUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimePhasedActionTimerService implements TimePhasedActionTimerServiceMBean {

	/**
	 * Created by start; cancelling it in stop ends all further runs.
	 */
	private Timer timer = null;
	/**
	 * Session shared by every timer run; connect creates it on first use and only asks it to
	 * reconnect afterwards.
	 */
	private SessionController gSessionController = null;
	/**
	 * Drain guard: set by isStarted() and cleared in the worker's finally block.
	 */
	private boolean isStarted;
	private TimePhasedActionStatistic stat;
	
	public TimePhasedActionTimerService() {
		
	}
	
	public void start() {
		ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
		startLogger.writeDescToFile("Starting timephased action timer service...\n\n", "");
		try {
			// Assigned before the timer is built so the catch block can log through the statistic
			// if later steps fail.
			stat = TimePhasedActionStatistic.getInstance(); 
			timer = new Timer();
			WorkerThread tt = new WorkerThread();
			// First run after 1000 ms, then every 1000 ms; a run that starts while another is
			// still draining returns at once through the guard.
			timer.schedule(tt, 1000, 1000);
		} catch (Exception ex) {
			if(stat!=null) {
				stat.error("Error starting TimePhasedActionTimerService", null, ex);
			} else {
				ex.printStackTrace(System.err);
			}
		}
	}
	
	public void stop() {
		timer.cancel();
	}
	
	/**
	 * Test-and-set under the instance lock: returns false to the one caller that claims the flag,
	 * and true to every caller while it stays set.
	 */
	private synchronized boolean isStarted() {
		if (isStarted) {
			return true;
		}
		isStarted = true;
		return false;
	}
	
	/**
	 * A connect failure resets the field to null and rethrows, so the caller re-queues the message
	 * and the next message tries again.
	 */
	private void connect() throws Exception {
		if (gSessionController == null) {
			try {
				RoiProperties rp = new RoiProperties();
				CredentialObject credential = new CredentialObject();
				credential.setUserName(rp.getRoiSystemUser()); 
				credential.setAuthInterface(new ServiceAuthInterface()); 
				credential.setModulInfo("TimePhasedActionService");
				gSessionController = SessionController.connect(credential);
			} catch (Exception e) {
				gSessionController = null;
				throw e;
			}
		} else {
			gSessionController.reconnectIfNeeded();
		}
	}
	
	public class WorkerThread extends TimerTask {
		public void run() {
			Object o = null;
			if(!isStarted()) {
				stat.setWorkStatus(SystemStatistic.WorkStatus.WORKING);
				try {
					// Takes items one by one, passing null to ask for the next; the run ends when
					// null comes back.
					while ((o=TimePhasedActionService.queueing(null)) != null) {
						// Any item that is not an IntMsgBean only makes this run pause for about
						// one second before taking the next.
						if(o instanceof IntMsgBean) {
							stat.count(1);
							IntMsgBean imsg = (IntMsgBean)o;
							try {
								try {
									connect();
								} catch (Exception e) {
									// Not connected: the message is queued again for a later pass.
									stat.error("Error connecting session", null, e);
									imsg.setQueueTime(System.currentTimeMillis());
									TimePhasedActionService.reAdd(imsg);
									continue;
								}
								String eventType = imsg.getEventType();
								String ftpa = imsg.getForceTS();
								// Drops messages that have no forced timestamp unless the event
								// type is addRelationListener; for example, forceTS null with
								// event type "update" is skipped without re-queuing.
								if(ftpa==null&&(eventType==null||!eventType.equals("addRelationListener"))) {
									continue;
								}
								Long id = imsg.getObjectId();
								if(id!=null) {
									GlobalObjectClientBean gocb = null;
									try {
										// A failed lookup counts as a missing object and is
										// skipped below.
										gocb = gSessionController.getGlobalObjectById(id);
									} catch (Exception e) {
										/* Object schon nicht mehr da */
									}
									if(gocb==null) {
										continue;
									}
									TimePhasedActionUtils tau = new TimePhasedActionUtils();
									// Milliseconds since the object's last update; an object
									// updated 3000 ms ago fails the age > 10000 test and is
									// re-queued without a log line.
									long age = System.currentTimeMillis()-gocb.getUpdateDate().getTime();
									// Acts only when an action is set and its date is positive and
									// not in the future; otherwise the message is dropped, not
									// re-added.
									if(gocb.getTimePhasedAction()!=null &&
											gocb.getTimePhasedActionDate().getTime()<=(new Date()).getTime() &&
											gocb.getTimePhasedActionDate().getTime()>0) {
										// Also requires that the object is not locked, not locked
										// for the session, and that its id, as a string, is not a
										// key in OpenFileHelper.randomFileHash.
										if(!gocb.isLocked()&&!gocb.isLockedForSession()&&
												!OpenFileHelper.randomFileHash.containsKey(""+gocb.getId())&&
												age>10000) {
											String taa = gocb.getTimePhasedAction();
											boolean runOnEvents = false;
											try {
												MetaDb metaDb = gSessionController.getMetaDbInstance(); 
												// Any error while reading or parsing the RunOnEvents
												// value, including an empty result array, leaves
												// runOnEvents false, so the action is not run.
												runOnEvents = Boolean.parseBoolean(metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/timephasedaction/control/"+taa+"/RunOnEvents")[0]);
											} catch (Throwable t) {
												
											}
											if (runOnEvents) {
												tau.runAction(gSessionController,gocb);
											}
										} else {
											// Only objects older than 10 s are logged here, so the
											// log names objects held back by a lock rather than by
											// a recent update.
											if(age>10000&&stat.logInfo()) {
												stat.info("---- TimephasedAction deferred, Objekt is locked: "+gocb.getId()+", "+gocb.getName(), null, null);
											}
											imsg.setQueueTime(System.currentTimeMillis());
											TimePhasedActionService.reAdd(imsg);
										}	
									}
								}
							} catch (Exception jmsE) {
								stat.error("Error in worker thread", null, jmsE);
							}
						} else {
							WaitThread wt = new WaitThread(1000);
							wt.doWait();
						}
					}
				} finally {
					// Clearing the guard in finally lets the next timer tick drain again, even
					// after this run ended with an exception.
					isStarted = false;
					stat.setWorkStatus(SystemStatistic.WorkStatus.IDLE);
				}
			}
		}
	}
}
