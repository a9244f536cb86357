/*
 * Wraps one RoiTransactionHandler per instance. Either constructor begins it at once. commit()
 * ends it and rollback() aborts it, and each then clears the handler so later calls do nothing.
 * Because close() rolls back, a try-with-resources block aborts unless commit() ran first. The
 * static methods act on whatever handler RoiTransactionHandler.getThreadTransaction() returns for
 * the calling thread: they queue callbacks for a commit or rollback stage, run them at once, or
 * read and write values kept with that transaction.
 */
package valdator.roi.ejb.common;

public class Transaction implements AutoCloseable {
    /**
     * Passed unchanged to each new RoiTransactionHandler, so restart() reuses it; the no-argument
     * constructor stores -1.
     */
    private final int timeout;
    /**
     * Set by start() and cleared only after a successful end() or abort(); start() returns early
     * while it is set.
     */
    private RoiTransactionHandler rth;

    private static class TransactionException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public TransactionException(String message, Throwable cause) {
            super(chain(message, cause), cause);
        }

        /**
         * Appends the cause's message in parentheses: "Could not commit transaction" with a cause
         * message "timeout" becomes "Could not commit transaction (timeout)". A null cause or a
         * null cause message leaves the text as it is.
         */
        private final static String chain(String message, Throwable cause) {
            if (cause != null) {
                String causeMessage = cause.getMessage();
                if (causeMessage != null)
                    return message + " (" + causeMessage + ")";
            }
            return message;
        }
    }

    public Transaction() {
        this.timeout = -1;
        start();
    }

    public Transaction(int timeout) {
        this.timeout = timeout;
        start();
    }

    public void start() {
        if (this.rth != null)
            return;
        this.rth = new RoiTransactionHandler(this.timeout);
        try {
            this.rth.begin();
        } catch (Exception e) {
            throw new TransactionException("Could not start transaction", e);
        }
    }

    public void commit() {
        if (this.rth == null)
            return;
        try {
            this.rth.end();
        } catch (Exception e) {
            throw new TransactionException("Could not commit transaction", e);
        }
        // Cleared only after end() succeeds, so when end() throws the handler stays and a
        // following close() still aborts it.
        this.rth = null;
    }

    public void rollback() {
        if (this.rth == null)
            return;
        try {
            this.rth.abort();
        } catch (Exception e) {
            throw new TransactionException("Could not roll back transaction", e);
        }
        this.rth = null;
    }

    /**
     * Commits the current handler, if any, then begins a fresh one with the same timeout; if the
     * commit throws, no new transaction starts.
     */
    public void restart() {
        commit();
        start();
    }

    public static void beforeCommit(String ident, RoiTransactionHandler.Handler handler) throws Exception {
        RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();
        // Defers the handler only when the thread's transaction has a stage other than
        // BEFORE_COMMIT. With no transaction, a null stage, or during BEFORE_COMMIT, it runs right
        // away.
        if (rth != null && rth.getStage() != null && rth.getStage() != RoiTransactionHandler.Stage.BEFORE_COMMIT) {
            // During WHILE_COMMIT the handler is not queued; a stack trace is printed and the
            // handler runs immediately.
            if (rth.getStage() == RoiTransactionHandler.Stage.WHILE_COMMIT) {
                (new Throwable("Warning: adding beforeCommit, while commiting, please fix!")).printStackTrace();
                handler.run();
            } else {
                rth.beforeCommit(ident, handler);
            }
        } else {
            handler.run();
        }
    }

    public static void whileCommit(String ident, RoiTransactionHandler.SafeHandler handler) {
        RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();
        // Same pattern as beforeCommit, but the stage that runs the handler immediately is
        // WHILE_COMMIT. This method declares no exception while calling run(), so a SafeHandler
        // cannot throw checked exceptions here.
        if (rth != null && rth.getStage() != null && rth.getStage() != RoiTransactionHandler.Stage.WHILE_COMMIT) {
            rth.whileCommit(ident, handler);
        } else {
            handler.run();
        }
    }

    public static void afterCommit(String ident, RoiTransactionHandler.Handler handler) throws Exception {
        RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();
        // Queued in any non-null stage; it runs immediately only when there is no transaction or
        // its stage is null.
        if (rth != null && rth.getStage() != null) {
            rth.afterCommit(ident, handler);
        } else {
            handler.run();
        }
    }

    public static void beforeRollback(String ident, RoiTransactionHandler.SafeHandler handler) {
        RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();
        // Unlike the commit variants, with no transaction or a null stage the handler is neither
        // queued nor run.
        if (rth != null && rth.getStage() != null)
            if (rth.getStage() == RoiTransactionHandler.Stage.BEFORE_ROLLBACK) {
                handler.run();
            } else if (rth.getStage() == RoiTransactionHandler.Stage.WHILE_ROLLBACK) {
                (new Throwable("Warning: adding beforeRollback, while rolling back, please fix!")).printStackTrace();
                handler.run();
            } else {
                rth.beforeRollback(ident, handler);
            }
    }

    public static void whileRollback(String ident, RoiTransactionHandler.SafeHandler handler) {
        RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();
        // Runs the handler immediately during WHILE_ROLLBACK and queues it otherwise. Like
        // beforeRollback, it drops the handler when there is no transaction or stage.
        if (rth != null && rth.getStage() != null)
            if (rth.getStage() == RoiTransactionHandler.Stage.WHILE_ROLLBACK) {
                handler.run();
            } else {
                rth.whileRollback(ident, handler);
            }
    }

    /**
     * Only queues the handler and never runs it here. Without a transaction that has a stage, the
     * handler is discarded.
     */
    public static void afterRollback(String ident, RoiTransactionHandler.Handler handler) {
        RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();
        if (rth != null && rth.getStage() != null) {
            rth.afterRollback(ident, handler);
        }
    }

    public static Object get(Object key) {
        RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();
        if (rth != null)
            return rth.get(key);
        return null;
    }

    /**
     * Unlike get and remove, which return null without a transaction, put throws
     * IllegalStateException when the thread has no transaction.
     */
    public static Object put(String key, Object value) {
        RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();
        if (rth != null)
            return rth.put(key, value);
        throw new IllegalStateException("No active transaction");
    }

    public static Object remove(String key) {
        RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();
        if (rth != null)
            return rth.remove(key);
        return null;
    }

    /**
     * Rolls back whatever is still open; after commit() or rollback() this does nothing.
     */
    public void close() {
        rollback();
    }
}
