/*
 * Holds long counters, two object ids and four Date stamps behind plain getters and setters,
 * shared through one static instance that getInstance creates on first use. No code here does any
 * work on the values. setToTextIndexInfo can replace the shared instance. No field access is
 * synchronized, so callers must provide any ordering between a thread that writes values and one
 * that reads them.
 */
package valdator.roi.ejb.mbeans;

import java.util.Date;

public class ToTextIndexInfo {

  /**
   * Public and static, so code can read or replace the shared instance directly without going
   * through getInstance. getToTextIndexInfo returns null until getInstance or the setter has run.
   */
  public static ToTextIndexInfo toTextIndexInfo = null;

  /**
   * These counters start at zero and change only through their setters; nothing here derives or
   * checks them.
   */
  private long textIndexQueue = 0;
  private long textIndexQueue1 = 0;
  private long textIndexQueue2 = 0;
  private long contentTextIndexQueue = 0;
  private long contentTextIndexQueue1 = 0;
  private long contentTextIndexQueue2 = 0;
  private long actIndexQueue = 0;
  private long actContentTextIndexQueue = 0;
  /**
   * This field, the four Dates below and actContentObjectId are public, so callers may write them
   * directly and skip the accessors.
   */
  public long actIndexedObjectId = 0L;
  /**
   * Each Date stays null until a setter or a direct write stores one. The getters return the
   * stored Date object itself, so changing it changes the shared value.
   */
  public Date lastObjectIndexTime = null;
  public Date lastIndexLoopTime = null;
  public Date lastObjectContentTime = null;
  public Date lastContentLoopTime = null;
  public long actContentObjectId = 0;

  /**
   * @return the actContentObjectId
   */
  public long getActContentObjectId() {
    return actContentObjectId;
  }

  /**
   * @param actContentObjectId the actContentObjectId to set
   */
  public void setActContentObjectId(long actContentObjectId) {
    this.actContentObjectId = actContentObjectId;
  }

  /**
   * @return the lastObjectContentTime
   */
  public Date getLastObjectContentTime() {
    return lastObjectContentTime;
  }

  /**
   * @param lastObjectContentTime the lastObjectContentTime to set
   */
  public void setLastObjectContentTime(Date lastObjectContentTime) {
    this.lastObjectContentTime = lastObjectContentTime;
  }

  /**
   * @return the lastContentLoopTime
   */
  public Date getLastContentLoopTime() {
    return lastContentLoopTime;
  }

  /**
   * @param lastContentLoopTime the lastContentLoopTime to set
   */
  public void setLastContentLoopTime(Date lastContentLoopTime) {
    this.lastContentLoopTime = lastContentLoopTime;
  }

  public long getActContentTextIndexQueue() {
    return actContentTextIndexQueue;
  }

  public void setActContentTextIndexQueue(long actContentTextIndexQueue) {
    this.actContentTextIndexQueue = actContentTextIndexQueue;
  }

  public long getContentTextIndexQueue() {
    return contentTextIndexQueue;
  }

  public void setContentTextIndexQueue(long contentTextIndexQueue) {
    this.contentTextIndexQueue = contentTextIndexQueue;
  }

  public long getContentTextIndexQueue1() {
    return contentTextIndexQueue1;
  }

  public void setContentTextIndexQueue1(long contentTextIndexQueue1) {
    this.contentTextIndexQueue1 = contentTextIndexQueue1;
  }

  public long getContentTextIndexQueue2() {
    return contentTextIndexQueue2;
  }

  public void setContentTextIndexQueue2(long contentTextIndexQueue2) {
    this.contentTextIndexQueue2 = contentTextIndexQueue2;
  }

  public long getTextIndexQueue1() {
    return textIndexQueue1;
  }

  public void setTextIndexQueue1(long textIndexQueue1) {
    this.textIndexQueue1 = textIndexQueue1;
  }

  public long getTextIndexQueue2() {
    return textIndexQueue2;
  }

  public void setTextIndexQueue2(long textIndexQueue2) {
    this.textIndexQueue2 = textIndexQueue2;
  }

  /**
   * @return the toTextIndexInfo
   */
  public static ToTextIndexInfo getToTextIndexInfo() {
    return toTextIndexInfo;
  }

  /**
   * @param toTextIndexInfo the toTextIndexInfo to set
   */
  public static void setToTextIndexInfo(ToTextIndexInfo toTextIndexInfo) {
    // Later getInstance calls return the new instance. Passing null makes the next getInstance
    // build a fresh one with all counters at zero and all dates null.
    ToTextIndexInfo.toTextIndexInfo = toTextIndexInfo;

  }

  /**
   * @return the textIndexQueue
   */
  public long getTextIndexQueue() {
    return textIndexQueue;
  }

  /**
   * @param textIndexQueue the textIndexQueue to set
   */
  public void setTextIndexQueue(long textIndexQueue) {
    this.textIndexQueue = textIndexQueue;
  }

  /**
   * @return the actIndexQueue
   */
  public long getActIndexQueue() {
    return actIndexQueue;
  }

  /**
   * @param actIndexQueue the actIndexQueue to set
   */
  public void setActIndexQueue(long actIndexQueue) {
    this.actIndexQueue = actIndexQueue;
  }

  public long getActIndexedObjectId() {
    return actIndexedObjectId;
  }

  public void setActIndexedObjectId(long actIndexedObjectId) {
    this.actIndexedObjectId = actIndexedObjectId;
  }

  public Date getLastObjectIndexTime() {
    return lastObjectIndexTime;
  }

  public void setLastObjectIndexTime(Date lastObjectIndexTime) {
    this.lastObjectIndexTime = lastObjectIndexTime;
  }

  public Date getLastIndexLoopTime() {
    return lastIndexLoopTime;
  }

  public void setLastIndexLoopTime(Date lastIndexLoopTime) {
    this.lastIndexLoopTime = lastIndexLoopTime;
  }

  /**
   * Synchronized on the class so two first callers cannot create two instances. The plain static
   * getter and setter do not take this lock.
   */
  public static synchronized ToTextIndexInfo getInstance()
  {
    if (toTextIndexInfo==null)
    {
      toTextIndexInfo = new ToTextIndexInfo();
    }

    return toTextIndexInfo;
  }


}
