package valdator.roi.ejb.mbeans;

/**
 * An object waiting for the text index and why: the lower the event type, the more it counts
 * (a delete beats all, a create beats an update).
 */
public class ToTextIndexInfoBean {

   public static final int EVENT_TYPE_DELETE = 1;
   public static final int EVENT_TYPE_CREATE = 2;
   public static final int EVENT_TYPE_UPDATE = 3;
   public static final int EVENT_TYPE_UPDATEPATH = 4;

   private long id;
   private int eventType;
   private boolean remove;

   public long getId() {
      return id;
   }

   public void setId(long id) {
      this.id = id;
   }

   public int getEventType() {
      return eventType;
   }

   public void setEventType(int eventType) {
      this.eventType = eventType;
   }

   public boolean isRemove() {
      return remove;
   }

   public void setRemove(boolean remove) {
      this.remove = remove;
   }
}
