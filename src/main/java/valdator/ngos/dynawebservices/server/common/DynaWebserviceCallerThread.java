/*
 * Runs one service request for a caller and returns its response. With no transaction handler it
 * calls TransactionUtil directly; otherwise it hands the request to the handler's thread and
 * blocks until that thread signals completion. notifyMe and waitForEvent form a monitor handshake,
 * and notifyHasBeenCalled lets a wait that starts after the notify return at once. After the wait,
 * a timeout or a stored service exception is rethrown; otherwise the handler's output response
 * becomes the result.
 */
package valdator.ngos.dynawebservices.server.common;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.ngos.dynawebservices.server.services.DynaWebservicesNgOsHandlerImpl;

public class DynaWebserviceCallerThread extends Thread {
	private DynaWebserviceTransactionHandler transactionHandler = null;
	private DynaGenericRequestBean requestBean = null;
	private DynaGenericResponseBean responseBean = null;
	private boolean eventWasSet = false;
	private DynaWebservicesNgOsHandlerImpl callClass = null;
	private boolean notifyHasBeenCalled = false;

	public DynaWebserviceCallerThread(DynaWebservicesNgOsHandlerImpl callClass,
			DynaWebserviceTransactionHandler transactionHandler, DynaGenericRequestBean requestBean,
			DynaGenericResponseBean responseBean) {
		this.transactionHandler = transactionHandler;
		this.requestBean = requestBean;
		this.responseBean = responseBean;
		this.callClass = callClass;
	}

	/**
	 * Called from the transaction handler's thread, possibly before waitForEvent is entered, which
	 * is why the flag is kept beyond this call.
	 */
	public synchronized void notifyMe() throws Exception {
		notifyHasBeenCalled = true;
		eventWasSet = true;
		notify();
	}

	/**
	 * The loop re-waits on spurious wake-ups until notifyMe sets eventWasSet.
	 */
	public synchronized void waitForEvent() throws Exception {
		if (!notifyHasBeenCalled) {
			eventWasSet = false;
			while (!eventWasSet) {
				wait();
			}
		}
	}

	// The work is done by runner() in the calling thread.
	public void run() {
	}

	public void runner() throws Exception {
		try {
			if (this.transactionHandler == null) {
				TransactionUtil transUtil = new TransactionUtil();
				this.responseBean = transUtil.callService(callClass, this.requestBean, this.responseBean);
			} else {
				// Reset before handing off, so only a notifyMe for this request ends the wait.
				this.notifyHasBeenCalled = false;
				TransactionSyncClass tsc = new TransactionSyncClass();
				this.transactionHandler.performService(callClass, requestBean, responseBean, this, tsc);
				this.transactionHandler.doLog("Wait for event");
				// The handler thread sets tsc finished before calling notifyMe, so this loop exits
				// on the first genuine notify.
				while (tsc.getHasFinished() == false) {
					this.waitForEvent();
				}
				this.transactionHandler.doLog("End for event");
				// Checked before the exception and response, because an aborted transaction leaves
				// neither set.
				if (this.transactionHandler.hasTimedout2()) {
					this.transactionHandler.doLog("Transaction has timedout");
					throw new Exception("Transaction has timedout");
				}
				// A service that threw inside the transaction fails here as it does without one.
				if (this.transactionHandler.getServiceException() != null) {
					throw this.transactionHandler.getServiceException();
				}
				this.responseBean = this.transactionHandler.getOutputResponseBean();
			}
		} catch (Exception e) {
			// Logged here and rethrown unchanged, so the caller still sees the original exception.
			e.printStackTrace(System.err);
			throw e;
		}
	}

	public DynaGenericResponseBean getResponseBean() {
		return this.responseBean;
	}
}
