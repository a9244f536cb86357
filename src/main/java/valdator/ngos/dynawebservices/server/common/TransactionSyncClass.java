package valdator.ngos.dynawebservices.server.common;

/**
 * Tells the caller of a call inside a transaction (DynaWebserviceCallerThread) that the transaction's
 * thread (DynaWebserviceTransactionHandler) has finished it, or has given up on a timeout. Set by one
 * thread and read by the other, so the flag is volatile.
 */
public class TransactionSyncClass {
	private volatile boolean hasFinished = false;

	public boolean getHasFinished() {
		return this.hasFinished;
	}

	public void setHasFinished(boolean hasFinished) {
		this.hasFinished = hasFinished;
	}
}
