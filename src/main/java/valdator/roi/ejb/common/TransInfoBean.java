package valdator.roi.ejb.common;

/**
 * A transaction TransactionTracker watches: its thread, its start, the stack that began it and
 * when a long run was last reported.
 */
public class TransInfoBean {

   private String threadId;
   private long startTime;
   private String stackTrace;
   private long lastMailTime;

   public String getThreadId() {
      return threadId;
   }

   public void setThreadId(String threadId) {
      this.threadId = threadId;
   }

   public long getStartTime() {
      return startTime;
   }

   public void setStartTime(long startTime) {
      this.startTime = startTime;
   }

   public String getStackTrace() {
      return stackTrace;
   }

   public void setStackTrace(String stackTrace) {
      this.stackTrace = stackTrace;
   }

   public long getLastMailTime() {
      return lastMailTime;
   }

   public void setLastMailTime(long lastMailTime) {
      this.lastMailTime = lastMailTime;
   }
}
