/*
 * Runs a worker thread that performs work for one UserConnection in a strict handshake with
 * callers. Each public job method stores its inputs and a mode number, wakes the worker with
 * notify, and waits until the worker notifies back. The worker runs the job for that mode: an SMB
 * message inside a controlled transaction, a transaction timeout, lock processing, a queued async
 * send, or shutdown. It keeps any exception in globalException for the caller to rethrow. The
 * started and waiting flags, polled every 10 ms, make each side wait until the other is parked
 * before it notifies.
 */
package valdator.roiprotocols.smb.service;

import valdator.commons.utils.WaitThread;
import valdator.roiprotocols.smb.service.roi.ShareAccessor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SmbConnectionThread extends Thread {

	/**
	 * Set by the caller just before it waits for the result, and polled by the worker before
	 * notifying back.
	 */
	boolean waiting = false;
	/**
	 * True only while the worker is parked in wait() ready for a job.
	 */
	boolean started = false;
	public boolean running = true;
	private SmbMessage smbMessage = null;
	private InputStream is = null;
	private OutputStream os = null;
	private SmbMessage replyMessage = null;

	private UserConnection userConnection = null;
	private boolean doBreak = false;
	private NetbiosMessage netbiosMessage;

	private String key = null;

	private Timer transTT = null;

	/**
	 * Cleared at the start of each job and rethrown by the caller that requested it.
	 */
	private Exception globalException = null;
	private boolean isNetbiosBridge = false;

	public SmbConnectionThread(String key, UserConnection userConnection, boolean isNetbiosBridge) {
		super();
		this.key = key;
		this.userConnection = userConnection;
		this.isNetbiosBridge = isNetbiosBridge;
	}

	/**
	 * Job selector set by callers: 1 message, 2 transaction timeout, 3 locks, 4 queued send, 5
	 * disconnect, 6 end.
	 */
	private int mode = 0;
	/**
	 * Time of the last lock pass, used by mode 3 to limit passes to one per 500 ms when doBreak is
	 * set.
	 */
	long timeLastLocks = System.currentTimeMillis();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public InputStream getIs() {
		return is;
	}

	public void setIs(InputStream is) {
		this.is = is;
	}

	public OutputStream getOs() {
		return os;
	}

	public void setOs(OutputStream os) {
		this.os = os;
	}

	public UserConnection getUserConnection() {
		return userConnection;
	}

	/**
	 * Spins in 10 ms steps, so it blocks for as long as the worker is not parked in wait().
	 */
	public void waitUntilStarted() {
		while (!this.started) {
			try {
				Thread.currentThread().sleep(10);
			} catch (Exception ex) {
			}
		}
	}

	public void waitUntilWaiting() {
		while (!this.waiting) {
			try {
				Thread.currentThread().sleep(10);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Returns the reply the worker stored for this message, or rethrows the worker's exception.
	 */
	public SmbMessage handleSmbMessage(SmbMessage smbMessage) throws Exception {
		System.out.println("notify prepare: handleSmbMessage: "+smbMessage.getMessageCommand());
		this.waitUntilStarted();
		synchronized (this) {
			waiting = false;
			this.mode = 1;
			this.smbMessage = smbMessage;
			System.out.println("notify");
			notify();
			try {
				System.out.println("wait");
				waiting = true;
				wait();
				System.out.println("end wait: handleSmbMessage");
			} catch (Exception ex) {
				ex.printStackTrace(System.err);
			}

			if (this.globalException != null)
				throw this.globalException;
			System.out.println("reply message: " + this.replyMessage);
			return this.replyMessage;
		}
	}

	public void handleTransactionTimeout() throws Exception {
		this.waitUntilStarted();
		synchronized (this) {
			waiting = false;
			this.mode = 2;
			notify();
			try {
				waiting = true;
				wait();
			} catch (Exception ex) {
				ex.printStackTrace(System.err);
			}
			if (this.globalException != null)
				throw this.globalException;
		}
	}

	public void handleLocks(boolean doBreak) throws Exception {
		this.waitUntilStarted();
		synchronized (this) {
			waiting = false;
			this.doBreak = doBreak;
			this.mode = 3;
			notify();
			try {
				waiting = true;
				wait();
			} catch (Exception ex) {
				ex.printStackTrace(System.err);
			}
			if (this.globalException != null)
				throw this.globalException;
		}
	}

	/**
	 * The worker only sends a queued message when netbiosMessage is null.
	 */
	public void checkMsqQueue(NetbiosMessage netbiosMessage) throws Exception {
		this.waitUntilStarted();
		synchronized (this) {
			waiting = false;
			this.netbiosMessage = netbiosMessage;
			this.mode = 4;
			notify();
			try {
				waiting = true;
				wait();
			} catch (Exception ex) {
				ex.printStackTrace(System.err);
			}
			if (this.globalException != null)
				throw this.globalException;
		}
	}

	/**
	 * Disconnects the user and stops the worker loop.
	 */
	public void disconnect() throws Exception {
		this.waitUntilStarted();
		synchronized (this) {
			waiting = false;
			this.mode = 5;
			notify();
			try {
				waiting = true;
				wait();
			} catch (Exception ex) {
				ex.printStackTrace(System.err);
			}
			if (this.globalException != null)
				throw this.globalException;
		}
	}

	/**
	 * Stops the worker loop without disconnecting the user.
	 */
	public void end() throws Exception {
		this.waitUntilStarted();
		synchronized (this) {
			waiting = false;
			this.mode = 6;
			notify();
			try {
				waiting = true;
				wait();
			} catch (Exception ex) {
				ex.printStackTrace(System.err);
			}
			if (this.globalException != null)
				throw this.globalException;
		}
	}

	public void run() {
		while (this.running) {
			synchronized (this) {
				try {
					this.started = true;
					System.out.println("waiting...");
					wait();
					this.started = false;
					System.out.println("end waiting..., mode: "+this.mode);
					try {
						this.globalException = null;
						if (this.mode == 1) {
							System.out.println("handleSmbMessage");
							// The message runs inside a controlled transaction. A flagged abort is
							// aborted and the flag cleared; otherwise the transaction is
							// completed. If neither call reports a commit and no timer exists, a
							// 500 ms timer is scheduled, and its task flags the timeout that mode
							// 2 later uses to force completion.
							userConnection.beginControlledTransaction();
							replyMessage = SmbProtocol.handleSmbMessage(userConnection, smbMessage, os, isNetbiosBridge);
							System.out.println("begin reply: "+replyMessage);

							// handle transaction
							boolean hasBenCommited = false;
							if (userConnection.getTransactionAbort()) {
								hasBenCommited = userConnection.abortControlledTransaction();
								userConnection.setTransactionAbort(false);
							} else
								hasBenCommited = userConnection.completeControlledTransaction();

							if (!hasBenCommited && transTT == null) {

								transTT = new Timer();
								transTT.schedule(new TransactionTimerTask(userConnection), 500L);
							}

							// Drains the oplock queue and marks each accessor taken from it as
							// changed.
							while (true) {
								ShareAccessor sac = userConnection.getFromOplockQueue();
								if (sac == null)
									break;
								sac.setOplockChanged(true);
							}

						} else if (this.mode == 2) {
							if (userConnection.isTransactionTimedOut()) {
								userConnection.completeControlledTransactionForced();
								userConnection.setTransactionTimedOut(false);
							}
						} else if (this.mode == 3) {
							if (userConnection != null && userConnection.getSession() != null) {
								// With doBreak false, locks run every time. With doBreak true,
								// they run only when more than 500 ms have passed since the last
								// pass, so a call 300 ms after it is skipped.
								if (!doBreak || (System.currentTimeMillis() - timeLastLocks) > 500) {
									timeLastLocks = System.currentTimeMillis();

									userConnection.getSession().performLocks();
									userConnection.getSession().performUnLocks();
								}
							}

						}

						// 4: checkMsqQueue()
						else if (this.mode == 4) {
							if (userConnection != null && netbiosMessage == null) {

								SmbMessage msgFromQueue = userConnection.getFromMessageQueue();
								if (msgFromQueue != null) {
									// start SendThread
									ASyncSendThread st = new ASyncSendThread(os, userConnection, msgFromQueue);
									st.start();
									st.join();
									if (SmbConstants.oplockAfterSendTimeOut > 0) {
										WaitThread wt = new WaitThread(SmbConstants.oplockAfterSendTimeOut);
										wt.doWait();
									}

								}
							}
						} else if (this.mode == 5) {
							// Both shutdown modes clear running so the loop exits after this job
							// and cancel any pending transaction timer.
							userConnection.disconnect();
							this.running = false;
							if (transTT != null) {
								transTT.cancel();
								transTT = null;
							}
						}
						// 6: end()
						else if (this.mode == 6) {
							this.running = false;
							if (transTT != null) {
								transTT.cancel();
								transTT = null;
							}
						}

					} catch (Exception ex) {
						globalException = ex;
						ex.printStackTrace(System.err);
					}
					// The worker notifies back only once the caller is in wait(), so the notify is
					// not lost.
					waitUntilWaiting();
					System.out.println("notify back");
					notify();
				} catch (Exception ex) {
					ex.printStackTrace(System.err);
				}
			}
		}
	}

	/**
	 * Its constructor clears the timed-out flag. When it fires, it sets the flag and cancels and
	 * clears the outer timer, so a later message can schedule a new one.
	 */
	private class TransactionTimerTask extends java.util.TimerTask {

		private UserConnection userCon = null;

		private TransactionTimerTask(UserConnection userCon) {
			super();
			this.userCon = userCon;
			userCon.setTransactionTimedOut(false);
		}

		public void run() {
			try {
				userCon.setTransactionTimedOut(true);
				transTT.cancel();
				transTT = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes one queued message while holding the output stream's lock, flushes it, then releases
	 * the message. Failures are only printed.
	 */
	public class ASyncSendThread extends Thread {
		private OutputStream outputStream = null;
		private UserConnection userConnection = null;
		private SmbMessage msgFromQueue = null;

		public ASyncSendThread(OutputStream outputStream, UserConnection userConnection, SmbMessage msgFromQueue) {
			super();
			this.outputStream = outputStream;
			this.userConnection = userConnection;
			this.msgFromQueue = msgFromQueue;
		}

		public void run() {
			try {
				synchronized (this.outputStream) {
					this.msgFromQueue.sendMessage(this.outputStream, this.userConnection);

					this.outputStream.flush();
				}
				this.msgFromQueue.release();
			} catch (Exception ex) {
				ex.printStackTrace(System.err);
			}
		}
	}

}
