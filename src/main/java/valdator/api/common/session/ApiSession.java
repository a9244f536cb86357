/*
 * Holds one API client's state: its id, the SessionController it is logged in with, connection
 * details, locale, a string-keyed context map and its open transactions. Each transaction runs on
 * its own single-thread executor, so begin, work submitted through execute, and the final commit
 * or abort all run on one thread. startTransaction registers a transaction under a random id,
 * getTransactionExecutor returns it after a timeout check, and endTransaction removes it and
 * commits or rolls it back. doAs opens and caches controllers for other users on behalf of admin
 * controllers. close rolls back open transactions and disconnects those doAs controllers, and does
 * its work only once.
 */
package valdator.api.common.session;

import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.exceptions.usage.ApiTimeoutException;
import valdator.commons.logging.Log;
import valdator.commons.utils.RandomIdGenerator;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.webcomponents.common.WebResourcesHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiSession implements AutoCloseable {
  /**
   * API is the default. ApiSessionFactory sets LEGACY on sessions it builds from legacy
   * web-service sessions, and disconnect then leaves their controller enabled.
   */
  public static enum Source {
    API,
    LEGACY
  }

	private final String sessionId;
	private SessionController sessionController;
  /**
   * Keyed by resolved user id. doAs fills it and close disconnects and clears it.
   */
  private final Map<Long, SessionController> doAsCache = new HashMap<>();
	private String scheme;
	private String localAddr;
	private int localPort;

	private String remoteAddr;
	private String loginInfo;
	private final Map<String, Object> sessionContext = new HashMap<String, Object>();

	/**
	 * Maps transaction id to executor. All access goes through a synchronized block on the map
	 * itself.
	 */
	private final Map<String, TransactionExecutor> transactions = new HashMap<String, ApiSession.TransactionExecutor>();

	private Locale locale = Locale.ENGLISH;

	private Source source = Source.API;

	private boolean closed;

	public ApiSession(String sessionId) {
		this.sessionId = sessionId;
	}

  /**
   * If a session is garbage collected without being closed, this still rolls back its transactions
   * and disconnects its doAs controllers.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      close();
    } finally {
      super.finalize();
    }
  }

  @Override
  public void close() {
    // Repeated calls return here, so an explicit close, the cache removal callback and finalize
    // can all call it.
    if (closed) {
      return;
    }
    closed = true;
    // The executors are copied under the lock and ended outside it, so the blocking rollbacks do
    // not hold the map lock.
    final TransactionExecutor[] executors;
    synchronized (transactions) {
      executors = transactions.values().toArray(new TransactionExecutor[0]);
    }
    for (final TransactionExecutor executor : executors) {
      try {
        // Every open transaction is rolled back. A failure is logged and the loop goes on to the
        // next one.
        executor.end(true);
      } catch (final Exception e) {
        Log.warning("Error rolling back transaction", e);
      }
    }
    // The controllers connected for doAs belong to this session alone.
    for (final SessionController doAsSessionController : doAsCache.values()) {
      try {
        doAsSessionController.disconnect();
      } catch (final Exception e) {
        Log.warning("Error disconnecting doAs session controller", e);
      }
    }
    doAsCache.clear();
  }
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionController(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	public SessionController getSessionController() {
		return this.sessionController;
	}

  /**
   * Returns the shared admin controller, looked up by a fixed name on each call. It is not stored
   * in this session.
   */
  public SessionController getSessionControllerAdmin() {
    return SessionControllerAdmin.getSessionControllerAdmin("ApiAdminSession"); //$NON-NLS-1$
  }

	public String getScheme() {
		return scheme;
	}

	public void setScheme(final String scheme) {
		this.scheme = scheme;
	}

	public String getLocalAddr() {
		return localAddr;
	}

	public void setLocalAddr(final String localAddr) {
		this.localAddr = localAddr;
	}

	public int getLocalPort() {
		return localPort;
	}

	public void setLocalPort(final int localPort) {
		this.localPort = localPort;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	/**
	 * Ids are redrawn until one is not in the map. The executor constructor begins the transaction
	 * synchronously under the lock, and if it throws, nothing is registered.
	 */
	public String startTransaction(final int transactionTimeout) throws ApiException {
		synchronized (transactions) {
			String transactionId = null;
			do {
				transactionId = "TRANS_" + RandomIdGenerator.createId(); //$NON-NLS-1$
			} while (transactions.containsKey(transactionId));
			transactions.put(transactionId, new TransactionExecutor(transactionId, transactionTimeout));
			return transactionId;
		}
	}

	/**
	 * The transaction is removed under the lock before it is ended, so a second concurrent call
	 * for the same id gets ApiNotFoundException instead of ending it twice.
	 */
	public void endTransaction(final String transactionId, final boolean rollback) throws ApiException {
		TransactionExecutor executor = null;
		synchronized (transactions) {
			executor = transactions.remove(transactionId);
			if (executor == null) {
				throw new ApiNotFoundException("Transaction not found: " + transactionId); //$NON-NLS-1$
			}
		}

		try {
			// Commits or rolls back only if the transaction has not expired.
			executor.checkTimeout().end(rollback);
		} catch (ApiTimeoutException e) {
			// Removed from the map, a timed-out transaction is rolled back here or never.
			executor.end(true);
			throw e;
		}
	}

	/**
	 * An unknown id gives ApiInvalidParameterException here, not the ApiNotFoundException that
	 * endTransaction throws.
	 */
	public TransactionExecutor getTransactionExecutor(String transactionId) throws ApiException {
		TransactionExecutor te;
		synchronized (transactions) {
			te = transactions.get(transactionId);
		}
		if (te == null) {
			throw new ApiInvalidParameterException("No transaction with id " + transactionId + " found."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
			return te.checkTimeout();
		} catch (ApiException e) {
			try {
				// An expired transaction is removed and rolled back. Any error from that is
				// swallowed, so the caller sees the original timeout.
				endTransaction(transactionId, true);
			} catch (Exception e1) {
			}
			throw e;
		}
	}

	/**
	 * Wraps one RoiTransactionHandler and one worker thread. All handler calls go through
	 * submitSynchronous, and caller work goes through execute.
	 */
	static class TransactionExecutor implements Executor {
		private final ExecutorService executorService;
		private final RoiTransactionHandler rth;
		private final long validUntil;

		public TransactionExecutor(String id, int timeout) throws ApiException {
			// The thread is named after the transaction id, e.g. "ApiTransaction_TRANS_x".
			executorService = Executors.newSingleThreadExecutor(r -> {
			    return new Thread(r, "ApiTransaction_" + id); //$NON-NLS-1$
			});
			// A negative timeout leaves the timeout to the handler's default constructor.
			if (timeout >= 0) {
				rth = new RoiTransactionHandler(timeout);
			} else {
				rth = new RoiTransactionHandler();
			}
			submitSynchronous(() -> {
				rth.begin();
				return null;
			});

			// The deadline comes from the handler's effective timeout in seconds: 30 gives now +
			// 30000 ms. A timeout of 0 or less never expires.
			int transactionTimeout = rth.getTimeout();
			if (transactionTimeout > 0) {
				validUntil = System.currentTimeMillis() + (transactionTimeout * 1000);
			} else {
				validUntil = Long.MAX_VALUE;
			}
		}

		/**
		 * Ends the transaction on the same thread that began it. The shutdown in finally stops the
		 * thread even if the commit or abort fails.
		 */
		public void end(boolean rollback) throws ApiException {
			try {
				if (rollback) {
					submitSynchronous(() -> {
						rth.abort();
						return null;
					});
				} else {
					submitSynchronous(() -> {
						rth.end();
						return null;
					});
				}
			} finally {
				executorService.shutdown();
			}
		}

		/**
		 * Runs caller work on the transaction's thread. After end has shut the service down, a new
		 * command is rejected by the executor service.
		 */
		@Override
		public void execute(Runnable command) {
			executorService.execute(command);
		}

		/**
		 * Returns this so a check can be chained with a call, as in checkTimeout().end(rollback).
		 */
		public TransactionExecutor checkTimeout() throws ApiException {
			if (System.currentTimeMillis() > validUntil) {
				throw new ApiTimeoutException("Transaction timed out");
			}
			return this;
		}

		/**
		 * Blocks the caller until the task finishes. An ApiException thrown by the task is
		 * rethrown as is, and any other failure or an interrupt is wrapped as an internal server
		 * error.
		 */
		private <T> T submitSynchronous(Callable<T> task) throws ApiException {
			try {
				return executorService.submit(task).get();
			} catch (InterruptedException e) {
				throw new ApiInternalServerErrorException(e);
			} catch (ExecutionException e) {
				Throwable cause = e.getCause();
				if (cause instanceof ApiException) {
					throw (ApiException)cause;
				}
				throw new ApiInternalServerErrorException(cause);
			}
		}
	}

	public String getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(final String loginInfo) {
		this.loginInfo = loginInfo;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String translate(String textKey) {
		return WebResourcesHelper.getInstance().getText(locale, textKey);
	}

	public Object put(String key, Object value) {
		return sessionContext.put(key, value);
	}

	public Object get(String key) {
		return sessionContext.get(key);
	}

	public Object remove(String key) {
		return sessionContext.remove(key);
	}

	/**
	 * Only an admin-enabled controller may act for someone else, even with no user given. An empty
	 * or null user returns the caller's own controller. A numeric string is taken as an id, and
	 * anything else as a user name.
	 */
	public SessionController doAs(String userNameOrId, SessionController sessionController) throws ApiException {
		if (sessionController.isAdminEnabled()) {
			if (userNameOrId != null && !userNameOrId.isEmpty()) {
				// -1 marks "not a number". Input "42" gives id 42, and "jdoe" stays -1 and goes to
				// the name lookup.
				Long userId = -1L;
				try {
					userId = Long.parseLong(userNameOrId);
				} catch (Exception e) {
				}
				String userName = null;
				DirectoryUserObjectClientBean user = null;

				if (userId == -1L) {
					try {
						user = sessionController.getUserByName(userNameOrId);
						userId = user.getId();
						userName = userNameOrId;
					} catch (Exception e) {
					}
				}

				// The cache is checked only after the id is resolved, so a user given by name and
				// by id shares one entry.
				SessionController doAsSessionController = doAsCache.get(userId);
				if (doAsSessionController != null) {
					return doAsSessionController;
				}

				// Reached when the id is numeric or the name lookup failed. A failed lookup by id
				// ends in ApiNotFoundException.
				if (user == null) {
					try {
						user = (DirectoryUserObjectClientBean) sessionController.getGlobalObjectById(userId);
						userName = user.getName();
					} catch (Exception e) {
						throw new ApiNotFoundException("User not found");
					}
				}

				// The new controller logs in through ServiceAuthInterface with no password.
				CredentialObject credential = new CredentialObject();
				credential.setUserName(userName);
				credential.setModulInfo("EventAssistanceService"); //$NON-NLS-1$
				credential.setAuthInterface(new ServiceAuthInterface());

				try {
					doAsSessionController = SessionController.connect(credential);
					// The connection stays cached for this session until close disconnects it.
					doAsCache.put(userId, doAsSessionController);
					return doAsSessionController;
				} catch (Exception e) {
					throw new ApiInternalServerErrorException("Could not connect session controller", e);
				}
			}
			return sessionController;
		}
		throw new ApiAccessDeniedException();
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}
}
