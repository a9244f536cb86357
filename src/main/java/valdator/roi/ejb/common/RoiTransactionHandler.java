/*
 * Wraps a JTA UserTransaction looked up through JNDI so that each thread runs at most one owned
 * transaction, with an optional backend that is committed or rolled back alongside it. begin
 * records the thread in static maps keyed by thread id and publishes the handler through a
 * ThreadLocal. end or abort then run the registered stage handlers, finish the JTA transaction and
 * the backend, and clear the per-thread state. Only the handler whose begin actually started the
 * transaction ends it, so nested begin calls on the same thread leave end and abort as no-ops. A
 * per-thread guard stops end and abort from running their work twice at once, and close rolls back
 * a handler left open.
 */
package valdator.roi.ejb.common;

import valdator.commons.logging.Log;
import valdator.commons.utils.AttributeContext;
import valdator.commons.utils.Holder;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.ejb.messaging.common.TransactionController;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.rmi.PortableRemoteObject;
import javax.transaction.UserTransaction;

public class RoiTransactionHandler implements AutoCloseable, AttributeContext {
    /**
     * True only when this instance's begin started the JTA transaction; end and abort do their
     * work only while it is set, and it is cleared after a successful commit or rollback.
     */
    private boolean myTransaction;
    private boolean ignoreBackend;
    private boolean transactionEnded;
    /**
     * -1 selects TransactionProperties' default timeout; any other value is passed to
     * setTransactionTimeout as is.
     */
    private int transactionTimeOut = -1;
    /**
     * Count of transactions begun and not yet ended across all threads, changed under syncObj; a
     * value below zero is only logged.
     */
    private static long counter = 0;
    /**
     * Timeout applied by the last getUserTransaction call, reported by getTimeout and in the begin
     * tracking message.
     */
    private int usedTimeout = 0;
    /**
     * Maps a thread id to the internal number assigned at begin; read by getTransactionInternalId.
     */
    static Map<String, Long> transactionIds = new ConcurrentHashMap<String, Long>();
    /**
     * Seeded from the clock at class load and incremented under syncObj for each begin and for
     * each getTransactionInternalId call made without a transaction, so each new number is larger
     * than the last.
     */
    private static long transId = System.currentTimeMillis();
    private static Object syncObj = new Object();
    /**
     * Per-thread scratch map, created at begin and removed at end or abort; its presence is what
     * isTransactionActive tests.
     */
    static Map<String, Map<String, Object>> transactionCache = new ConcurrentHashMap<String, Map<String, Object>>();
    /**
     * Thread ids currently inside end or abort; a plain HashSet, so each access synchronizes on
     * the set itself.
     */
    static Set<String> transactionEndingCache = new HashSet<String>();
    /**
     * Thread ids that began a transaction; a second add for the same thread is logged, and so is a
     * missing entry at end or abort.
     */
    static Set<String> transactionActiveThread = new HashSet<String>();
    /**
     * ACTIVE after begin, set to the commit or rollback phase while those handlers run, and null
     * once the after handlers finish.
     */
    private Stage stage;

    /**
     * Callback run at a commit or rollback stage; it may throw checked exceptions.
     */
    public interface Handler {
        public void run() throws Exception;
    }

    /**
     * Narrows run to throw no checked exception; used for the whileCommit stage and both rollback
     * stages that run before the JTA rollback.
     */
    public interface SafeHandler extends Handler {
        public void run();
    }

    public enum Stage {
        ACTIVE, BEFORE_COMMIT, WHILE_COMMIT, BEFORE_ROLLBACK, WHILE_ROLLBACK
    }

    public Stage getStage() {
        return stage;
    }

    public boolean isTransactionEnded() {
        return transactionEnded;
    }

    public RoiTransactionHandler() {
        super();
    }

    public RoiTransactionHandler(int transactionTimeOut) {
        this.transactionTimeOut = transactionTimeOut;
    }

    /**
     * Set by begin and reset by end and abort, so close rolls back only a handler that was begun
     * and never finished.
     */
    private boolean open = false;

    /**
     * Exceptions from abort are printed, not thrown, so a try-with-resources block never fails in
     * close.
     */
    public void close() {
        // a transaction that is still open gets rolled back
        if (!open) {
            return;
        }
        try {
            this.abort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTimeout() {
        return usedTimeout;
    }

    /**
     * Looks up the UserTransaction by the JNDI name from RoiProperties and applies the timeout on
     * every call, recording it in usedTimeout; a lookup failure is printed and passed to
     * ExceptionUtils.
     */
    private javax.transaction.UserTransaction getUserTransaction() throws Exception {
        javax.transaction.UserTransaction userTa = null;

        try {
            RoiProperties rp = new RoiProperties();
            String jndiName = rp.getUserTransactionJndiName();
            userTa = (javax.transaction.UserTransaction) PortableRemoteObject.narrow(EJBHomeHolder.getHome(jndiName),
                    javax.transaction.UserTransaction.class);

            if (transactionTimeOut != -1) {
                usedTimeout = this.transactionTimeOut;
                userTa.setTransactionTimeout(this.transactionTimeOut);
            } else {
                usedTimeout = TransactionProperties.getDefaultTransactionTimeout();
                userTa.setTransactionTimeout(usedTimeout);
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
            ExceptionUtils.handleException("No UserConnection", "valdator.roi.remote.exception.UserNotConnected", 33);
        }
        return userTa;
    }

    public void begin() throws Exception {
        begin(null, false);
    }

    public void begin(boolean ignoreBackend) throws Exception {
        begin(null, ignoreBackend);
    }

    public void begin(String ident) throws Exception {
        begin(ident, false);
    }

    /**
     * Starts a JTA transaction only if JTA reports none and this thread has no transaction cache
     * entry. Otherwise it just sets stage, open and ignoreBackend and leaves myTransaction false,
     * so this handler's end and abort do nothing and the outer owner finishes the work. Exceptions
     * are printed and handed to ExceptionUtils.
     */
    public void begin(String ident, boolean ignoreBackend) throws Exception {
        this.stage = Stage.ACTIVE;
        this.open = true;

        this.ignoreBackend = ignoreBackend;

        try {
            javax.transaction.UserTransaction userTa = getUserTransaction();
            // A non-null ident marks a caller that expects no running transaction, so a running
            // one is reported on stdout.
            if (ident != null && userTa.getStatus() != javax.transaction.Status.STATUS_NO_TRANSACTION) {
                System.out.println("Attention: Transaction is active, but should not be: " + ident);
            }
            if (userTa.getStatus() == javax.transaction.Status.STATUS_NO_TRANSACTION && !isTransactionActive()) {
                synchronized (syncObj) {
                    counter++;
                }

                synchronized (transactionActiveThread) {
                    if (RoiTransactionHandler.transactionActiveThread.contains(RoiTransactionHandler.getTransactionId())) {
                        try {
                            // The exception is thrown and caught at once only to print a stack
                            // trace; begin carries on.
                            throw new Exception("Transaction is already active!!! " + RoiTransactionHandler.getTransactionId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        RoiTransactionHandler.transactionActiveThread.add(RoiTransactionHandler.getTransactionId());
                    }
                }

                userTa.begin();

                synchronized (syncObj) {
                    // Example: if transId was 1000, this thread's transaction gets 1001, and
                    // getTransactionInternalId returns 1001 until end or abort removes the entry.
                    RoiTransactionHandler.transId++;
                    transactionIds.put(RoiTransactionHandler.getTransactionId(), RoiTransactionHandler.transId);
                    Map<String, Object> transCache = new HashMap<String, Object>();
                    transactionCache.put(RoiTransactionHandler.getTransactionId(), transCache);
                }
                this.myTransaction = true;

                TransactionTracker.beginTransaction("ThreadId_" + Thread.currentThread().getId(), ident, "Transaction start: " + new Date() + ", used timeout: " + usedTimeout
                        + ", threadName: " + Thread.currentThread().getName() + ", transCounter: " + counter);

                // Publishes this handler so that getThreadTransaction on the same thread returns
                // it.
                handleBegin();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * open is reset even when the rollback fails, so a later close does not try again.
     */
    public void abort() throws Exception {
        try {
            abortInternal();
        } catch (Exception eAbort) {
            throw eAbort;
        } finally {
            this.open = false;
        }
    }

    /**
     * Rolls back only when this handler owns the transaction, JTA reports one, and
     * transactionIsEnding admits this thread. A beforeRollback or whileRollback handler failure is
     * logged and the rollback goes on. The finally blocks run the backend rollback, tracker end,
     * cache invalidation, map removal and guard release even if the JTA rollback throws, while
     * afterAbort runs only when nothing before it threw.
     */
    private void abortInternal() throws Exception {
        try {
            if (this.myTransaction) {
                javax.transaction.UserTransaction userTa = getUserTransaction();
                if (userTa.getStatus() != javax.transaction.Status.STATUS_NO_TRANSACTION) {
                    if (transactionIsEnding()) {
                        try {
                            try {
                                beforeAbort();
                            } catch (Exception e) {
                                Log.warning("beforeRollback handler violated its contract by throwing an exception", e);
                            }
                            try {
                                synchronized (syncObj) {
                                    counter--;
                                }

                                synchronized (transactionActiveThread) {
                                    if (RoiTransactionHandler.transactionActiveThread.contains(RoiTransactionHandler.getTransactionId())) {
                                        RoiTransactionHandler.transactionActiveThread.remove(RoiTransactionHandler.getTransactionId());
                                    } else {
                                        try {
                                            throw new Exception("Transaction is no more active (abort)!!! " + RoiTransactionHandler.getTransactionId());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                if (counter < 0) {
                                    try {
                                        throw new Exception("abortTransaction: counter is below 0: " + counter);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                userTa.rollback();
                                cleanUpTransactionHandler();
                            } finally {
                                try {
                                    // ignoreBackend, as chosen at begin, skips the backend; a
                                    // backend rollback failure is only printed.
                                    if (!ignoreBackend && BackendHelper.backendInterface != null) {
                                        BackendHelper.backendInterface.rollback();
                                    }
                                } catch (Exception e) {
                                    System.err.println("Backend rollback problem");
                                    e.printStackTrace();
                                }
                                try {
                                    TransactionTracker.endTransaction("ThreadId_" + Thread.currentThread().getId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    SuperObjectClientCachedBean.invalidateTransactionCache();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                transactionIds.remove(RoiTransactionHandler.getTransactionId());
                                transactionCache.remove(RoiTransactionHandler.getTransactionId());
                            }
                        } finally {
                            transactionIsEndingFinished();
                        }
                        afterAbort();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * The thread id as a string is the key for all the static per-thread maps, so a transaction is
     * tied to the thread that began it.
     */
    public static String getTransactionId() {
        return "" + Thread.currentThread().getId();
    }

    public static boolean isTransactionActive() {
        return RoiTransactionHandler.transactionCache.containsKey(getTransactionId());
    }

    public static boolean isTransactionActive(String transactionId) {
        return RoiTransactionHandler.transactionCache.containsKey(transactionId);
    }

    public static boolean isTransactionEndingActive() {
        synchronized (transactionEndingCache) {
            return transactionEndingCache.contains(getTransactionId());
        }
    }

    /**
     * Test-and-set under the set's lock: it returns true and marks the thread for the first
     * caller, and false while the thread is already ending, so a nested end or abort on the same
     * thread skips its work. A true result must be paired with transactionIsEndingFinished.
     */
    public static boolean transactionIsEnding() {
        synchronized (transactionEndingCache) {
            if (!RoiTransactionHandler.isTransactionEndingActive()) {
                RoiTransactionHandler.transactionEndingCache.add(getTransactionId());
                return true;
            } else {
                return false;
            }
        }
    }

    public static void transactionIsEndingFinished() {
        synchronized (transactionEndingCache) {
            RoiTransactionHandler.transactionEndingCache.remove(getTransactionId());
        }
    }

    /**
     * Returns this thread's scratch map, or null when no transaction has been begun on this
     * thread.
     */
    public static Map<String, Object> getTransactionCache() {
        return RoiTransactionHandler.transactionCache.get(getTransactionId());
    }

    /**
     * If endInternal throws, a rollback is attempted and the original exception is rethrown,
     * unless the rollback throws its own. In either case all six handler maps are emptied, so
     * handlers registered for one transaction do not carry over to a reuse of this instance.
     */
    public void end() throws Exception {
        try  {
            endInternal();
        } catch (Exception eEnd)   {
            try {
                abortInternal();
            } catch (Exception eAbort) {
                throw eAbort;
            }
            throw eEnd;
        } finally {
            this.open = false;
            beforeCommit.clear();
            whileCommit.clear();
            afterCommit.clear();
            beforeRollback.clear();
            whileRollback.clear();
            afterRollback.clear();
        }
    }

    /**
     * Order: the beforeCommit and whileCommit handlers, TransactionController.beginCommit
     * (failures ignored), backend preCommit, and the JTA commit. Then, in finally, come the
     * backend commit or rollback chosen by jtaCommitted, endCommit, cache invalidation, tracker
     * end and removal of the per-thread maps. A beforeCommit handler that throws stops the
     * sequence before beginCommit and leaves the transaction uncommitted.
     */
    private void endInternal() throws Exception {
        try {
            if (this.myTransaction) {
                javax.transaction.UserTransaction userTa = getUserTransaction();
                if (userTa.getStatus() != javax.transaction.Status.STATUS_NO_TRANSACTION) {
                    if (transactionIsEnding()) {
                        try {
                            beforeEnd();

                            try {
                                TransactionController.beginCommit();
                            } catch (Exception e) {
                            }

                            boolean jtaCommitted = false;
                            try {
                                if (!ignoreBackend && BackendHelper.backendInterface != null) {
                                    BackendHelper.backendInterface.preCommit();
                                }

                                // Set before the commit attempt, so it stays true even if the
                                // commit then fails.
                                transactionEnded = true;

                                synchronized (syncObj) {
                                    counter--;
                                }

                                synchronized (transactionActiveThread) {
                                    if (RoiTransactionHandler.transactionActiveThread.contains(RoiTransactionHandler.getTransactionId())) {
                                        RoiTransactionHandler.transactionActiveThread.remove(RoiTransactionHandler.getTransactionId());
                                    } else {
                                        try {
                                            throw new Exception("Transaction is no more active (end)!!! " + RoiTransactionHandler.getTransactionId());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                if (counter < 0) {
                                    try {
                                        throw new Exception("endTransaction: counter is below 0: " + counter);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                userTa.commit();
                                jtaCommitted = true;
                                cleanUpTransactionHandler();
                            } finally  {
                                // Runs even if the JTA commit throws, so the backend commit or
                                // rollback and endCommit always follow beginCommit.
                                try {
                                    if (!ignoreBackend && BackendHelper.backendInterface != null) {
                                        if (jtaCommitted) {
                                            BackendHelper.backendInterface.commit();
                                        } else {
                                            BackendHelper.backendInterface.rollback();
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.error("Backend commit problem");
                                    Log.error(e);
                                }

                                try {
                                    TransactionController.endCommit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    SuperObjectClientCachedBean.invalidateTransactionCache();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    TransactionTracker.endTransaction("ThreadId_" + Thread.currentThread().getId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                transactionIds.remove(RoiTransactionHandler.getTransactionId());
                                transactionCache.remove(RoiTransactionHandler.getTransactionId());
                            }
                        } finally {
                            transactionIsEndingFinished();
                        }
                        // Runs only after a commit with no exception; afterEnd clears the thread's
                        // published handler before the afterCommit handlers run, so
                        // getThreadTransaction returns null inside them.
                        afterEnd();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * Resets ownership so that a repeated end or abort on this instance does nothing.
     */
    private void cleanUpTransactionHandler() {
        this.myTransaction = false;
        this.ignoreBackend = false;
    }

    /**
     * Returns the number stored at begin for this thread. Without a transaction, each call draws
     * and returns a fresh number that is not stored, so two calls give different values, for
     * example 1002 and then 1003.
     */
    public static long getTransactionInternalId() {
        String s = getTransactionId();
        long myTransId = -1;
        if (transactionIds.containsKey(s)) {
            myTransId = transactionIds.get(s);
        } else {
            synchronized (syncObj) {
                myTransId = ++transId;
            }
        }
        return myTransId;
    }

    public String getStatusString() throws Exception {
        return getStatusString(getUserTransaction());
    }

    /**
     * Maps the JTA status code to its constant name. An unlisted code yields "STATUS_UNKNOWN : "
     * plus the code, and a failing getStatus goes to ExceptionUtils and leaves the result null.
     */
    public String getStatusString(javax.transaction.UserTransaction userTa) throws Exception {
        String status = null;
        try {
            switch (userTa.getStatus())  {
            case javax.transaction.Status.STATUS_ACTIVE:
                status = "STATUS_ACTIVE";
                break;
            case javax.transaction.Status.STATUS_MARKED_ROLLBACK:
                status = "STATUS_MARKED_ROLLBACK";
                break;
            case javax.transaction.Status.STATUS_PREPARED:
                status = "STATUS_PREPARED";
                break;
            case javax.transaction.Status.STATUS_COMMITTED:
                status = "STATUS_COMMITTED";
                break;
            case javax.transaction.Status.STATUS_ROLLEDBACK:
                status = "STATUS_ROLLEDBACK";
                break;
            case javax.transaction.Status.STATUS_UNKNOWN:
                status = "STATUS_UNKNOWN";
                break;
            case javax.transaction.Status.STATUS_NO_TRANSACTION:
                status = "STATUS_NO_TRANSACTION";
                break;
            case javax.transaction.Status.STATUS_PREPARING:
                status = "STATUS_PREPARING";
                break;
            case javax.transaction.Status.STATUS_COMMITTING:
                status = "STATUS_COMMITTING";
                break;
            case javax.transaction.Status.STATUS_ROLLING_BACK:
                status = "STATUS_ROLLING_BACK";
                break;
            default:
                status = "STATUS_UNKNOWN : " + userTa.getStatus();
                break;
            }
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
        return status;
    }

    /**
     * Each thread gets its own Holder; its value is set by handleBegin and cleared by afterEnd and
     * afterAbort.
     */
    private static ThreadLocal<Holder<RoiTransactionHandler>> threadTransactions = new ThreadLocal<Holder<RoiTransactionHandler>>()   {
        public  Holder<RoiTransactionHandler> initialValue() {
            return new Holder();
        }
    };

    public static RoiTransactionHandler getThreadTransaction() {
        return threadTransactions.get().value;
    }

    /**
     * LinkedHashMaps run handlers in registration order; registering an ident again replaces its
     * handler but keeps its first position.
     */
    private final Map<String, Handler> beforeCommit = new LinkedHashMap<String, Handler>();
    private final Map<String, SafeHandler> whileCommit = new LinkedHashMap<String, SafeHandler>();
    private final Map<String, Handler> afterCommit = new LinkedHashMap<String, Handler>();
    private final Map<String, SafeHandler> beforeRollback = new LinkedHashMap<String, SafeHandler>();
    private final Map<String, SafeHandler> whileRollback = new LinkedHashMap<String, SafeHandler>();
    private final Map<String, Handler> afterRollback = new LinkedHashMap<String, Handler>();

    public void beforeCommit(String ident, Handler handler) {
        beforeCommit.put(ident, handler);
    }

    public void whileCommit(String ident, SafeHandler handler) {
        whileCommit.put(ident, handler);
    }

    public void afterCommit(String ident, Handler handler) {
        afterCommit.put(ident, handler);
    }

    public void beforeRollback(String ident, SafeHandler handler) {
        beforeRollback.put(ident, handler);
    }

    public void whileRollback(String ident, SafeHandler handler) {
        whileRollback.put(ident, handler);
    }

    public void afterRollback(String ident, Handler handler) {
        afterRollback.put(ident, handler);
    }

    private void handleBegin() {
        threadTransactions.get().value = this;
    }

    /**
     * A throwing beforeCommit handler skips the remaining handlers and the whole whileCommit
     * stage.
     */
    private void beforeEnd() throws Exception {
        this.stage = Stage.BEFORE_COMMIT;
        for (Handler handler : beforeCommit.values()) {
            handler.run();
        }

        this.stage = Stage.WHILE_COMMIT;
        for (SafeHandler handler : whileCommit.values()) {
            handler.run();
        }
    }

    private void afterEnd() throws Exception {

        threadTransactions.get().value = null;

        for (Handler handler : afterCommit.values()) {
            handler.run();
        }
        this.stage = null;
    }

    private void beforeAbort() {
        this.stage = Stage.BEFORE_ROLLBACK;
        for (SafeHandler handler : beforeRollback.values()) {
            handler.run();
        }

        this.stage = Stage.WHILE_ROLLBACK;
        for (SafeHandler handler : whileRollback.values()) {
            handler.run();
        }
    }

    private void afterAbort() throws Exception {
        threadTransactions.get().value = null;

        for (Handler handler : afterRollback.values()) {
            handler.run();
        }
        this.stage = null;
    }

    /**
     * Per-instance attributes for AttributeContext, kept apart from the per-thread transaction
     * cache.
     */
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public Object get(Object key) {
        return attributes.get(key);
    }

    public Object put(String key, Object value) {
        return attributes.put(key, value);
    }

    public Object remove(Object key) {
        return attributes.remove(key);
    }
}
