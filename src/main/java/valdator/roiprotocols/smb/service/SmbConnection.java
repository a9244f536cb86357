/*
 * Serves one client socket on its own thread. run() reads NetBIOS frames in a loop that wakes
 * every 500 ms on a socket timeout. On each idle tick it drives the per-user SmbConnThread objects
 * in userConnections through transaction, lock and async-send checks. When a frame arrives,
 * handleNetbiosMessage dispatches it by type: SMB payloads go to the SmbConnThread picked by the
 * message's user id, or otherwise to the current sct, and handler failures become SMB error
 * replies. After each pass, threads whose user is gone are ended and dropped, and the connection
 * stops once a map that had entries ends up empty.
 */
package valdator.roiprotocols.smb.service;

import valdator.commons.logging.Log;
import valdator.roi.exception.QuotaReachedException;
import valdator.roi.exception.RoiException;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

public class SmbConnection extends Thread {
	Socket clientSocket = null;
	private UserConnection userConnection = null;
	boolean isRunning = false;
	/**
	 * Shared by every connection: run() increments it at the start of each pass and decrements it
	 * when that pass completes, breaks out or fails.
	 */
	public static long staticCounter = 0;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private Timer transTT = null;
	/**
	 * Guarded by syncConnThreadCount; connectConnThread and disconnectConnThread raise and lower
	 * it.
	 */
	private int connThreadCount = 0;
	private Object syncConnThreadCount = new Object();
	/**
	 * Handler for the message being processed. It starts as globalSct, and the user-id lookup and
	 * checkNewUserConnected can replace it.
	 */
	private SmbConnThread sct = null;
	private SmbConnThread globalSct = null;
	/**
	 * Keyed by the SMB user id as a decimal string, matching the lookup in handleNetbiosMessage.
	 * The loop in run() rebuilds it after each pass with only the entries whose user is still
	 * connected.
	 */
	private Hashtable userConnections = new Hashtable();
	/**
	 * Snapshot of the map before the last pruning that started non-empty, so threads dropped in
	 * the final pass still get endConnection after the loop.
	 */
	private Hashtable lastUserConnections = new Hashtable();
	private boolean isNetbiosBridge = false;

	/**
	 * Passes the current handler, the request, the reply and the user map to the shared
	 * SmbInterface. The handler it returns becomes sct for later messages.
	 */
	public void checkNewUserConnected(SmbMessage inMessage, SmbMessage outMessage) throws Exception {
		SmbInterface si = DefaultSmbInterface.getInstance();
		SmbConnThread oldSct = this.sct;
		this.sct = si.checkNewUserConnected(this.sct, inMessage, outMessage, this.userConnections);
	}

	/**
	 * The 500 ms read timeout is what makes the receive loop in run() wake up regularly. Failures
	 * to set it or to read the remote address are ignored, so construction always finishes.
	 */
	public SmbConnection(Socket clientSocket, boolean isNetbiosBridge) {
		this.isNetbiosBridge = isNetbiosBridge;
		this.clientSocket = clientSocket;
		try {
			clientSocket.setSoTimeout(500);
		} catch (Exception ex) {
		}
		this.userConnection = new UserConnection(this);
		System.out.println("SMB: added UserConnection by new connection: " + this.userConnection.hashCode());
		try {
			this.userConnection.setRemoteAddress(this.clientSocket.getInetAddress().getHostAddress());
		} catch (Exception ex) {
		}
		this.userConnection.setClientSocket(clientSocket);
	}

	private static long msgCounter = 0;

	/**
	 * Returns the frame type, or -1 for a null frame. run() stops on a negative result, so an
	 * unknown type is only logged and does not end the connection.
	 */
	private int handleNetbiosMessage(InputStream inputStream, OutputStream outputStream, NetbiosMessage netbiosMessage) throws IOException {
		if (netbiosMessage == null)
			return -1;
		switch (netbiosMessage.getMessageType()) {
		case 0:
			SmbMessage smbMessage = null;
			try {
				smbMessage = SmbMessage.readMessage(clientSocket, inputStream, netbiosMessage.getMessageLength(), userConnection);
				SmbConnThread sctTmp;
				// User ids 0 and 65535 skip the lookup, and an id with no entry also leaves sct
				// unchanged, so such messages go to the current handler.
				if (smbMessage.getMessageUserId() != 0 && smbMessage.getMessageUserId() != 65535) {
					sctTmp = (SmbConnThread) this.userConnections.get(smbMessage.getMessageUserId() + "");
					if (sctTmp != null)
						this.sct = sctTmp;
				}

				SmbMessage replyMessage = null;
				try {
					try {
						replyMessage = this.sct.handleMessage(smbMessage, inputStream, outputStream, isNetbiosBridge);
						// Any bytes the handler left unread in the packet are skipped so the next
						// read starts at a frame boundary. For example, a 120-byte packet whose
						// commands used 100 bytes skips 20. When skip makes no progress, a single
						// read() either consumes one byte or, at end of stream, throws
						// EOFException.
						int leftOver = smbMessage.getMessagePacketLength() - smbMessage.getAllMessageCommandLength();
						while (leftOver > 0) {
							Log.log(Log.Severity.ERROR, "Bytes left over: " + leftOver);
							long skipped = inputStream.skip(leftOver);
							if (skipped <= 0) {
								if (inputStream.read() < 0)
									throw new EOFException("End of stream with " + leftOver + " bytes left over");
								skipped = 1;
							}
							leftOver -= skipped;

						} // end while leftOver > 0
						checkNewUserConnected(smbMessage, replyMessage);
					} catch (RoiException roiException) {
						// The error key selects the reply: NoAccess gives class 1 code 0x05,
						// LockException gives class 1 code 0x21, and any other key is printed and
						// gets class 2 code 1.
						if (roiException.getErrorKey().equals("valdator.roi.remote.exception.NoAccess")) {
							replyMessage = new SmbMessage(smbMessage, (byte) 0x01, (short) 0x0005);
						} else if (roiException.getErrorKey().equals("valdator.roi.remote.exception.LockException")) {
							replyMessage = new SmbMessage(smbMessage, (byte) 0x01, (short) 0x0021);
						} else {
							roiException.printStackTrace(System.err);
							replyMessage = new SmbMessage(smbMessage, (byte) 0x02, (short) 0x0001);
						}
					} catch (SmbError e) {
						replyMessage = new SmbMessage(smbMessage, e.getErrorClass(), e.getErrorCode());
					} catch (Exception e) {
						e.printStackTrace(System.err);

						// A quota failure may come directly or as the direct cause of another
						// exception. The matching RoiException must hold a QuotaReachedException
						// as its nested exception to get class 3 code 0x27. Every other failure
						// gets class 2 code 1.
						RoiException roiEx = null;
						if (e instanceof RoiException) {
							roiEx = (RoiException) e;
						} else if (e.getCause() != null && e.getCause() instanceof RoiException) {
							roiEx = (RoiException) e.getCause();
						}
						if (roiEx != null && roiEx.getNestedException() != null && (Object) roiEx.getNestedException() instanceof QuotaReachedException) {
							replyMessage = new SmbMessage(smbMessage, (byte) 0x03, (short) 0x0027);
						} else {
							replyMessage = new SmbMessage(smbMessage, (byte) 0x02, (short) 0x0001);
						}
					}
					// The request is released only if a reply was actually written. A reply whose
					// getSendAnswer is false is neither sent nor released here, and neither is the
					// request.
					boolean release = false;
					if (replyMessage != null) {
						if (replyMessage.getSendAnswer()) {
							replyMessage.sendMessage(outputStream, userConnection);
							release = true;
							replyMessage.release();
						}
					} else
						Log.log(Log.Severity.WARNING, "reply not sent!");

					if (release) {
						smbMessage.release();
					}

				} catch (Exception e) {

					if (e instanceof SmbError) {
						SmbError smbE = (SmbError) e;
						replyMessage.setError(smbE.getErrorClass(), smbE.getErrorCode());
					}

					e.printStackTrace(System.err);
				}
			} finally {
				// Resets the 500 ms timeout whatever the handler did with it, so the polling in
				// run() keeps its pace.
				this.clientSocket.setSoTimeout(500);
			}
			break;
		case 10:
			byte data[] = netbiosMessage.getMessageData();
			// Stores the frame payload, decoded as ISO-8859-15, as the client name, then answers
			// with four zero bytes.
			String clientName = new String(data, "ISO-8859-15");
			this.userConnection.setClientName(clientName);

			data = new byte[4];
			data[0] = (byte) 0x00;
			data[1] = (byte) 0x00;
			data[2] = (byte) 0x00;
			data[3] = (byte) 0x00;
			// Writes hold the output stream's lock so they cannot interleave with other writers
			// that lock the same stream.
			synchronized (outputStream) {
				outputStream.write(data);
				outputStream.flush();
			}
			break;
		case 129:
			int length = netbiosMessage.getMessageLength();
			data = netbiosMessage.getMessageData();
			int count = 0;
			int offset = 0;
			// The payload is a run of encoded names, and each reports its own length to move the
			// offset. The first name is the server name, the second the client name, and any later
			// ones are parsed but not stored.
			while (offset < length) {
				NetbiosName name = new NetbiosName(data, offset);
				offset += name.getDataLen();
				if (count == 0) {
					this.userConnection.setServerName(name.getName());
				} else if (count == 1) {
					this.userConnection.setClientName(name.getName());
				}
				++count;
			}

			data = new byte[4];
			// The reply is a bare four-byte header whose first byte is 0x82.
			data[0] = (byte) 0x82;
			data[1] = (byte) 0x00;
			data[2] = (byte) 0x00;
			data[3] = (byte) 0x00;
			synchronized (outputStream) {
				outputStream.write(data);
				outputStream.flush();
			}

			break;
		// Accepted without any reply.
		case 133:
			break;
		default:
			Log.log(Log.Severity.WARNING, "Unknown message: " + netbiosMessage.getMessageType());
		}
		int iRet = netbiosMessage.getMessageType();
		return iRet;
	}

	/**
	 * Calls disconnectTree with the same message on every user's thread.
	 */
	public void disconnectAll(SmbMessage smbMessage) {
		Enumeration ucEnum = userConnections.elements();
		while (ucEnum.hasMoreElements()) {
			SmbConnThread sctTmp = (SmbConnThread) ucEnum.nextElement();

			sctTmp.disconnectTree(smbMessage);
		}
	}

	/**
	 * Streams and socket are closed only when the last counted caller leaves and the socket
	 * already reports being unconnected, closed or shut down; otherwise only the count drops. The
	 * streams exist only after run() has opened them.
	 */
	public void disconnectConnThread() throws Exception {
		synchronized (syncConnThreadCount) {
			--connThreadCount;
			if (connThreadCount == 0) {
				if (!clientSocket.isConnected() || clientSocket.isClosed() || clientSocket.isInputShutdown() || clientSocket.isOutputShutdown()) {
					inputStream.close();
					outputStream.close();
					clientSocket.close();
				}
			}
		}
	}

	public void connectConnThread() {
		synchronized (syncConnThreadCount) {
			++connThreadCount;
		}
	}

	public void run() {
		System.out.println("SMBLogging: new Connection Thread");
		// Default handler for frames that no known user id selects.
		globalSct = new SmbConnThread(userConnection, this);
		try {

			try {
				sct = globalSct;
				try {
					clientSocket.setTcpNoDelay(true);
				} catch (Exception ex) {
				}

				inputStream = clientSocket.getInputStream();
				// Buffered, so a reply is sent as one write when flushed.
				outputStream = new BufferedOutputStream(clientSocket.getOutputStream(), 4096);
				boolean isConnected = true;
				while (isConnected) {
					lastUserConnections = userConnections;
					increaseStaticCounter();
					NetbiosMessage netbiosMessage = null;

					// isRunning is set before the read and cleared only after a frame is handled
					// with a non-negative result; while it stays true the pass only logs a
					// warning.
					if (!isRunning) {
						isRunning = true;
						// poll until a message arrives or all users have disconnected
						try {
							while (true) {
								boolean doBreak = false;
								try {
									// Once the current handler reports itself used, reads go back
									// to globalSct until a user id selects another.
									if (sct.isUsed())
										sct = globalSct;

									netbiosMessage = NetbiosMessage.readMessage(inputStream, userConnection);
									doBreak = true;
								} catch (SocketTimeoutException ste) {
									Enumeration ucEnum = userConnections.elements();
									while (ucEnum.hasMoreElements()) {
										SmbConnThread sctTmp = (SmbConnThread) ucEnum.nextElement();
										sctTmp.checkTransactions();
									}
								}
								// Lock checks run both on idle ticks and right after a frame
								// arrives, and doBreak tells them which case it is.
								Enumeration ucEnum = userConnections.elements();
								while (ucEnum.hasMoreElements()) {
									SmbConnThread sctTmp = (SmbConnThread) ucEnum.nextElement();
									sctTmp.checkLockings(doBreak);
								}

								if (doBreak)
									break;
								// Reached only on an idle tick, so netbiosMessage is still null
								// for the async senders.
								ucEnum = userConnections.elements();
								while (ucEnum.hasMoreElements()) {
									SmbConnThread sctTmp = (SmbConnThread) ucEnum.nextElement();
									sctTmp.sendAsyncMessages(netbiosMessage, outputStream);
								}
								SmbConnThread sctTmp;

								// Users whose thread reports them disconnected are ended and
								// dropped. If the map had entries and none survive, the connection
								// ends. A map that was empty to begin with, as before any user is
								// known, never ends the loop this way.
								int size = userConnections.size();
								ucEnum = userConnections.keys();
								Hashtable newUserConnections = new Hashtable();
								while (ucEnum.hasMoreElements()) {
									String key = (String) ucEnum.nextElement();
									sctTmp = (SmbConnThread) userConnections.get(key);
									if (sctTmp.checkUserConnected())
										newUserConnections.put(key, sctTmp);
									else {
										sctTmp.endConnection();
										System.out.println("SmbConnection: disconnected (1)");
									}
								}

								if (size != 0)
									lastUserConnections = userConnections;
								userConnections = newUserConnections;
								if (size != 0 && userConnections.size() == 0) {
									isConnected = false;
									break;
								}
							} // end while true
						} catch (Exception e) {
							throw e;
						}

						// Handling and the commit that follows run while holding the
						// UserConnection's monitor.
						synchronized (userConnection) {
							String threadName = Thread.currentThread().getName();
							int hc = Thread.currentThread().hashCode();

							int handleRet = -2;
							try {
								// A null frame or a negative result ends the outer loop after
								// undoing this pass's count, which also skips the second pruning
								// below.
								if (netbiosMessage == null) {
									decreaseStaticCounter();
									break;
								}
								handleRet = handleNetbiosMessage(inputStream, outputStream, netbiosMessage);
								if (handleRet >= 0) {
									isRunning = false;
								} else {
									decreaseStaticCounter();
									break;
								}

							} finally {

								// Every user thread commits, even when handling threw.
								Enumeration ucEnum = userConnections.elements();
								while (ucEnum.hasMoreElements()) {
									SmbConnThread sctTmp = (SmbConnThread) ucEnum.nextElement();
									sctTmp.commitHandling();
								}

							}
						} // end sync(userConnection)

					} else {
						Log.log(Log.Severity.WARNING, "already running");
					}

					decreaseStaticCounter();

					// A second pruning after handling, so a user lost while this frame was handled
					// can end the connection in the same pass.
					int size = userConnections.size();
					Enumeration ucEnum = userConnections.keys();
					Hashtable newUserConnections = new Hashtable();
					SmbConnThread sctTmp;
					while (ucEnum.hasMoreElements()) {
						String key = (String) ucEnum.nextElement();
						sctTmp = (SmbConnThread) userConnections.get(key);
						if (sctTmp.checkUserConnected())
							newUserConnections.put(key, sctTmp);
						else {
							sctTmp.endConnection();
							System.out.println("SmbConnection: disconnected (2)");
						}
					}

					if (size != 0)
						lastUserConnections = userConnections;
					userConnections = newUserConnections;
					if (size != 0 && userConnections.size() == 0) {
						isConnected = false;
					}
				} // end while isConnected
				try {
					inputStream.close();
					inputStream = null;
				} catch (Exception ex) {

				}

				try {
					clientSocket.close();
					clientSocket = null;
				} catch (Exception ex) {
				}

			} catch (Exception e) {

				decreaseStaticCounter();

				Log.log(Log.Severity.ERROR, "Static Counter (Exception)= " + staticCounter);

				e.printStackTrace(System.err);
			}
			try {
				// Each thread is ended in its own try, so one failure does not stop the others.
				Enumeration ucEnum = lastUserConnections.elements();
				while (ucEnum.hasMoreElements()) {
					try {
						SmbConnThread sctTmp = (SmbConnThread) ucEnum.nextElement();
						sctTmp.endConnection();
					} catch (Exception tte) {
						tte.printStackTrace();
					}
				}
			} catch (Exception ex1) {
			}

		} finally {
			// Disconnects the user, then ends the remaining mapped threads, sct and globalSct. A
			// thread can belong to more than one of these groups, so endConnection may be called
			// on it more than once.
			if (this.userConnection != null) {
				System.out.println("SMBConnection: disconnecting (3)");
				this.userConnection.disconnect();
			}
			Enumeration ucEnum = userConnections.keys();
			while (ucEnum.hasMoreElements()) {
				String key = (String) ucEnum.nextElement();
				SmbConnThread sctTmp = (SmbConnThread) userConnections.get(key);
				try {
					sctTmp.endConnection();
				} catch (Exception tte) {
					tte.printStackTrace();
				}
			}
			if (this.sct != null) {
				try {
					this.sct.endConnection();
				} catch (Exception tte) {
					tte.printStackTrace();
				}
			}
			if (this.globalSct != null) {
				try {
					this.globalSct.endConnection();
				} catch (Exception tte) {
					tte.printStackTrace();
				}
			}

		}
		userConnections = null;
		lastUserConnections = null;

	} // end run()

	public synchronized void decreaseStaticCounter() {
		staticCounter--;
	}

	public synchronized void increaseStaticCounter() {
		++staticCounter;
	}

}
