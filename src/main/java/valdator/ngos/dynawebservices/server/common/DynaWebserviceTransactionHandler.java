/*
 * Keeps one transaction open on its own thread across several service calls. beginTransaction
 * starts the thread, which begins the transaction and loops, each pass waiting on this object's
 * monitor for at most the timeout. performService stores the request, caller and
 * TransactionSyncClass and wakes the thread, which runs the service through TransactionUtil,
 * records the output or exception, marks tsc finished and notifies the caller thread. The loop
 * ends when an end or abort request sets finishTransaction, or when a wait overruns the timeout,
 * in which case the transaction is aborted.
 */
package valdator.ngos.dynawebservices.server.common;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.ngos.dynawebservices.client.beans.BeginTransactionRequestBean;
import valdator.ngos.dynawebservices.server.services.DynaWebservicesNgOsHandlerImpl;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

public class DynaWebserviceTransactionHandler extends Thread {
	/**
	 * Seconds; waitForEvent multiplies by 1000, and getTransactionHandler casts it to int.
	 */
	private long transactionTimeout = 0;
	private boolean finishTransaction = false;
	private RoiTransactionHandler transactionHandler = null;
	/**
	 * Set true at the start of every loop pass and cleared only by performService, so the service
	 * runs only on a pass woken by performService.
	 */
	private boolean hasTimedout = true;
	/**
	 * What callers read after waiting; true only once a wait overran and the transaction was
	 * aborted.
	 */
	private boolean hasTimedout2 = true;
	private boolean transactionIsRunning = false;
	private DynaGenericRequestBean inputRequestBean = null;
	private DynaGenericResponseBean inputResponseBean = null;
	private DynaGenericResponseBean outputResponseBean = null;
	private Exception serviceException = null;
	private DynaWebserviceCallerThread caller = null;
	public static long threadCounter = 0;
	private String transactionId = null;
	private boolean eventWasSet = false;
	private DynaWebservicesNgOsHandlerImpl callClass = null;
	public static long instanceCount = 0;
	private boolean noThread = false;
	private WebServiceSessionBean wsSessionBean = null;
	private TransactionSyncClass tsc = null;
	/**
	 * Set once run has entered its loop; beginTransaction polls it.
	 */
	private boolean handlerIsReady = false;
	/**
	 * True only while the thread sits inside wait, so performService's notify is not sent before
	 * anyone waits.
	 */
	private boolean waitForEventReady = false;

	public DynaWebserviceTransactionHandler(long transactionTimeout, WebServiceSessionBean wsSessionBean) {
		// The cap keeps the later int cast in range, e.g. 3000000000 becomes 2147483647.
		if (transactionTimeout > Integer.MAX_VALUE) {
			this.transactionTimeout = Integer.MAX_VALUE;
		} else {
			this.transactionTimeout = transactionTimeout;
		}
		instanceCount++;
		this.noThread = false;
		this.wsSessionBean = wsSessionBean;
	}

	/**
	 * Creates the handler from the request's timeout and session bean and starts its thread; if
	 * the thread dies before the transaction begins, this still returns and performService then
	 * throws.
	 */
	public static DynaWebserviceTransactionHandler beginTransaction(BeginTransactionRequestBean transBean,
			String transactionId) {
		DynaWebserviceTransactionHandler.doLog("BeginTrans: " + transactionId);
		DynaWebserviceTransactionHandler wth = new DynaWebserviceTransactionHandler(transBean.getTransactionTimeout(),
				transBean.getWsSessionBean());
		wth.setTransactionId(transactionId);
		wth.start();
		// Polls every 10 ms until run() has begun the transaction and entered its loop, or the
		// thread has ended, so performService afterwards finds transactionIsRunning set or unset.
		while (wth.isReady() == false && wth.isAlive())
			try {
				wth.join(10);
			} catch (InterruptedException e) {
			}
		return wth;
	}

	/**
	 * instanceCount falls only when the collector finalizes a handler.
	 */
	public void finalize() throws Throwable {
		instanceCount--;
	}

	/**
	 * Drops references to request, response, caller and transaction objects; flags and timeout are
	 * kept.
	 */
	public void makeEmpty() {
		this.transactionHandler = null;
		this.inputRequestBean = null;
		this.inputResponseBean = null;
		this.outputResponseBean = null;
		this.caller = null;
		this.transactionId = null;
		this.callClass = null;
	}

	/**
	 * ct.start runs an empty run method; the work happens in runner on the current thread, so this
	 * blocks until the handler thread answers.
	 */
	public static DynaGenericResponseBean runService(DynaWebservicesNgOsHandlerImpl callClass,
			DynaGenericRequestBean requestBean, DynaGenericResponseBean responseBean,
			DynaWebserviceTransactionHandler transHandler) throws Exception {
		DynaWebserviceCallerThread ct = new DynaWebserviceCallerThread(callClass, transHandler, requestBean,
				responseBean);
		ct.start();
		ct.runner();
		return ct.getResponseBean();
	}

	public void run() {
		this.handlerIsReady = false;
		this.waitForEventReady = false;
		DynaWebserviceTransactionHandler.doLog("run of TransHandler: " + this.noThread + ", " + this.hashCode());
		if (this.noThread == false) {
			DynaWebserviceTransactionHandler.threadCounter++;
			try {
				transactionHandler = getTransactionHandler();
				this.transactionHandler.begin();
				this.transactionIsRunning = true;
				DynaWebserviceTransactionHandler.doLog("go in while: " + this.finishTransaction + ", " + this.hashCode());
				while (this.finishTransaction == false) {
					DynaWebserviceTransactionHandler.doLog("in while: " + ", " + this.hashCode());
					// Reset each pass so a wake-up that did not come through performService runs
					// no service.
					hasTimedout = true;
					hasTimedout2 = false;
					this.handlerIsReady = true;
					boolean isTimedout = false;
					DynaWebserviceTransactionHandler.doLog("WebServiceTransaction: waitForEvent..." + ", " + this.hashCode());
					isTimedout = this.waitForEvent();
					DynaWebserviceTransactionHandler.doLog("WebServiceTransaction: got notify..." + ", " + this.hashCode());
					// Aborts, then wakes a waiting caller after tsc is marked finished, so the
					// caller sees hasTimedout2 set.
					if (isTimedout) {
						DynaWebserviceTransactionHandler.doLog("WebServiceTransaction: timedout");
						this.transactionHandler.abort();
						this.finishTransaction = true;
						hasTimedout = true;
						hasTimedout2 = true;
						this.tsc.setHasFinished(true);
						if (caller != null) {
							caller.notifyMe();
						}
						break;
					}
					if (!this.hasTimedout && !this.finishTransaction) {
						try {
							DynaWebserviceTransactionHandler.doLog("WebServiceTransaction: calling service");
							this.outputResponseBean = this.callService(this.callClass, this.inputRequestBean,
									this.inputResponseBean);
							DynaWebserviceTransactionHandler
									.doLog("WebServiceTransaction: finishTrans: " + this.finishTransaction);
						} catch (Exception e) {
							e.printStackTrace(System.err);
							this.serviceException = e;
						}
						// Marked finished even when the service threw; the caller then throws
						// serviceException instead of reading a response.
						this.tsc.setHasFinished(true);
						if (caller != null) {
							DynaWebserviceTransactionHandler.doLog("WebServiceTransaction: notify caller");
							caller.notifyMe();
						}
						// Cleared so the finally block does not notify a caller that was already
						// answered.
						caller = null;
					}
				} // while
			} catch (Exception e) {
				e.printStackTrace(System.err);
			} finally {
				// Wakes a caller still registered when the loop ends through an exception.
				if (caller != null) {
					try {
						caller.notifyMe();
					} catch (Exception e) {
					}
				}
			}
			DynaWebserviceTransactionHandler.doLog("WebServiceTransaction: end of trans Thread");
			this.transactionIsRunning = false;
			DynaWebserviceTransactionHandler.threadCounter--;
		}
	}

	/**
	 * Returns true when the wait overran. Example: timeout 30 gives a threshold of now plus 30000
	 * ms; a notify after 5 s returns false, no notify returns true after 30 s. A timeout of 0
	 * makes wait(0) block until notified, and a negative one makes wait throw
	 * IllegalArgumentException.
	 */
	public synchronized boolean waitForEvent() throws Exception {
		long timeoutThreshold = System.currentTimeMillis() + transactionTimeout * 1000;
		this.eventWasSet = false;
		while (this.eventWasSet == false) {
			DynaWebserviceTransactionHandler.doLog("...waitForEvent... (" + this.hashCode() + ")");
			this.waitForEventReady = true;
			wait(transactionTimeout * 1000);
			this.waitForEventReady = false;
			if (System.currentTimeMillis() > timeoutThreshold) {
				return true;
			}
		}
		return false;
	}

	public synchronized void notifyMe() throws Exception {
		this.eventWasSet = true;
		notify();
	}

	/**
	 * Runs on the caller's thread; tsc is marked unfinished before the running check, so the
	 * caller's wait cannot see a stale finished flag.
	 */
	public void performService(DynaWebservicesNgOsHandlerImpl callClass, DynaGenericRequestBean requestBean,
			DynaGenericResponseBean responseBean, DynaWebserviceCallerThread callerThread, TransactionSyncClass tsc)
			throws Exception {
		this.tsc = tsc;
		this.tsc.setHasFinished(false);
		this.caller = callerThread;
		this.outputResponseBean = null;
		this.serviceException = null;
		if (!this.transactionIsRunning) {
			throw new Exception("Transaction is not running");
		}
		this.inputResponseBean = responseBean;
		this.inputRequestBean = requestBean;
		this.callClass = callClass;
		DynaWebserviceTransactionHandler.doLog("WebServiceTransaction: start notifyMe..." + "," + this.hashCode());
		// Polls every 10 ms until the handler thread sits inside wait, so the notify below is not
		// lost.
		while (isWaitForEventReady() == false) {
			try {
				this.join(10);
			} catch (InterruptedException e) {
			}
		}
		DynaWebserviceTransactionHandler.doLog("WebServiceTransaction: end waiting notifyMe..." + "," + this.hashCode());
		this.caller = callerThread;
		// Lets the woken pass run the service instead of skipping it.
		this.hasTimedout = false;
		this.notifyMe();
		DynaWebserviceTransactionHandler.doLog("WebServiceTransaction: end notifyMe..." + "," + this.hashCode());

	}

	public static void doLog(String msg) {
	}

	public DynaGenericResponseBean getOutputResponseBean() {
		return this.outputResponseBean;
	}

	public Exception getServiceException() {
		return this.serviceException;
	}

	public void setTransactionId(String transId) {
		this.transactionId = transId;
	}

	/**
	 * Passes the finish flag and transaction handler into a TransactionUtil and copies them back
	 * afterwards. An end or abort request sets the flag, so the loop in run stops, and the session
	 * attribute keyed by the transaction id is removed.
	 */
	public DynaGenericResponseBean callService(DynaWebservicesNgOsHandlerImpl callClass, DynaGenericRequestBean reqBean,
			DynaGenericResponseBean inRespBean) throws Exception {
		TransactionUtil transactionUtil = new TransactionUtil();
		transactionUtil.setFinishTransaction(this.finishTransaction);
		transactionUtil.setTransactionHandler(transactionHandler);
		DynaGenericResponseBean respBean = transactionUtil.callService(callClass, reqBean, inRespBean);
		this.finishTransaction = transactionUtil.isFinishTransaction();
		this.transactionHandler = transactionUtil.getTransactionHandler();
		if (this.finishTransaction) {
			wsSessionBean.removeAttribute(this.transactionId);
		}
		return respBean;
	}

	public RoiTransactionHandler getTransactionHandler() throws Exception {
		System.out.println("DynaWebserviceTransactionHandler: Starting transaction in "
				+ Thread.currentThread().getName() + ", timeout: " + (int) transactionTimeout);
		return new RoiTransactionHandler((int) transactionTimeout);
	}

	public boolean isTransactionValid() {
		return this.transactionIsRunning;
	}

	public boolean isReady() {
		return this.handlerIsReady;
	}

	public boolean isWaitForEventReady() {
		return this.waitForEventReady;
	}

	public boolean hasTimedout() {
		return this.hasTimedout;
	}

	public boolean hasTimedout2() {
		return this.hasTimedout2;
	}
}
