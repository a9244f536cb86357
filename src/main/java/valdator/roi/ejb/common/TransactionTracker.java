/*
 * Tracks an open transaction per thread id string in two static Hashtables. transactions maps the
 * id to a set of message ids already handled, and transactionsLog maps it to a TransInfoBean
 * holding the start stack trace and time. beginTransaction must run first, or addMessage and
 * containsMessage have no effect, and endTransaction drops both entries. Every public method is
 * synchronized on the class. Each new beginTransaction also runs the check for long transactions.
 */
package valdator.roi.ejb.common;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class TransactionTracker {
    /**
     * Keys are thread ids; values are Hashtables used as sets of message ids, with empty strings
     * as values.
     */
    public static Hashtable transactions = new Hashtable();
    public static Hashtable transactionsLog = new Hashtable<Object, Object>();
    /**
     * Age in ms (600000) beyond which checkForLongTransaction reports a transaction.
     */
    public static long TRANS_TIME = 600000L;

    /**
     * Counts every addMessage call for a tracked thread, duplicates included.
     */
    public static long messageCounter = 0L;

    public static synchronized void beginTransaction(String threadId, String ident, String addInfo) {
        // A repeated begin for the same thread id is ignored, keeping the first start time and
        // trace.
        if (!transactions.containsKey(threadId)) {
            transactions.put(threadId, new Hashtable<>());
            TransInfoBean tib = new TransInfoBean();
            try {
                // Thrown and caught only to capture the caller's stack trace, with ident and
                // addInfo in its message.
                throw new Exception("Transaction tracking: " + ident + ", " + addInfo);
            } catch (Exception e) {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    PrintStream pw = new PrintStream(baos);
                    e.printStackTrace(pw);
                    baos.close();
                    tib.setStackTrace(new String(baos.toByteArray()));
                } catch (Exception exception) {}

                tib.setThreadId(threadId);
                tib.setStartTime(new Date().getTime());
                transactionsLog.put(threadId, tib);

                // Runs only when a new transaction is registered, so long transactions go
                // unreported while no thread begins one.
                checkForLongTransaction();
            }
        }
    }

    public static synchronized ArrayList getCurrentTransactions() {
        ArrayList<TransInfoBean> list = new ArrayList();
        Enumeration enumer = transactionsLog.elements();
        while (enumer.hasMoreElements()) {
            TransInfoBean tib = (TransInfoBean)enumer.nextElement();
            list.add(tib);
        }
        return list;
    }

    private static synchronized void checkForLongTransaction() {
        Enumeration enumer = transactionsLog.elements();
        while (enumer.hasMoreElements()) {
            TransInfoBean tib = (TransInfoBean)enumer.nextElement();
            // Example: a transaction begun 700000 ms ago exceeds TRANS_TIME. It is then reported
            // only if its last report is more than 600000 ms old, which limits output to one dump
            // per transaction in that interval.
            if (System.currentTimeMillis() - tib.getStartTime() > TRANS_TIME)
                if (System.currentTimeMillis() - tib.getLastMailTime() > 600000L) {
                    tib.setLastMailTime(System.currentTimeMillis());
                    try {
                        System.err.println("Very long transaction: " + tib.getStackTrace());
                        // Dumps the stack of every live thread to stderr, not only the slow one.
                        Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
                        for (Thread thread : stackTraces.keySet()) {
                            System.err.println("Thread: " + thread.getId() + " (" + thread.getName() + ") " + thread.getState() + "");
                            for (StackTraceElement stackTraceElement : stackTraces.get(thread))
                                System.err.println(stackTraceElement + "");
                            System.err.println("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace(System.err);
                    }
                }
        }
    }

    public static synchronized void endTransaction(String threadId) {
        if (transactions.containsKey(threadId))
            transactions.remove(threadId);
        if (transactionsLog.containsKey(threadId))
            transactionsLog.remove(threadId);
    }

    public static synchronized boolean containsMessage(String threadId, String uniqueMessageId) {

        if (transactions.containsKey(threadId)) {
            Hashtable ht = (Hashtable)transactions.get(threadId);
            if (ht.containsKey(uniqueMessageId))
                return true;
        }
        return false;
    }

    public static synchronized void addMessage(String threadId, String uniqueMessageId) {
        if (transactions.containsKey(threadId)) {
            messageCounter++;
            Hashtable ht = (Hashtable)transactions.get(threadId);
            // Existing ids are not added again, so containsMessage tells whether this thread has
            // already seen the message.
            if (!ht.containsKey(uniqueMessageId))
                ht.put(uniqueMessageId, "");
        }
    }
}
