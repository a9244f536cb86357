package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of the event assistance: what happened (type) to an object (id) of a class, when, and
 * whether the user has read it.
 */
public class EventAssistanceBean implements Serializable {

   private static final long serialVersionUID = 1L;

   private Long eaId;
   private Long id;
   private Long subId;
   private String type;
   private String className;
   private Date date;
   private boolean read;
   private long customValue;
   private transient GlobalObjectClientBean globalObject;

   /** the id of the entry */
   public Long getEaId() {
      return eaId;
   }

   public void setEaId(Long eaId) {
      this.eaId = eaId;
   }

   /** the id of the object */
   public Long getId() {
      return id;
   }

   public void setId(Long id) {
      this.id = id;
   }

   public Long getSubId() {
      return subId;
   }

   public void setSubId(Long subId) {
      this.subId = subId;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public String getClassName() {
      return className;
   }

   public void setClassName(String className) {
      this.className = className;
   }

   public Date getDate() {
      return date;
   }

   public void setDate(Date date) {
      this.date = date;
   }

   public boolean isRead() {
      return read;
   }

   public void setRead(boolean read) {
      this.read = read;
   }

   public long getCustomValue() {
      return customValue;
   }

   public void setCustomValue(long customValue) {
      this.customValue = customValue;
   }

   public GlobalObjectClientBean getGlobalObject() {
      return globalObject;
   }

   public void setGlobalObject(GlobalObjectClientBean globalObject) {
      this.globalObject = globalObject;
   }
}
