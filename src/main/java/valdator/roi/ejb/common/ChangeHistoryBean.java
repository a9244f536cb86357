package valdator.roi.ejb.common;

import java.io.Serializable;
import java.util.Date;

/**
 * Who changed an object last and when, as ChangeHistoryUtils caches it per object to decide
 * whether the next change needs a new history object.
 */
public class ChangeHistoryBean implements Serializable {

   private static final long serialVersionUID = 1L;

   private Long lastModifier;
   private Date lastModifyDate;

   public void setLastModifier(Long lastModifier) {
      this.lastModifier = lastModifier;
   }

   public void setLastModifyDate(Date lastModifyDate) {
      this.lastModifyDate = lastModifyDate;
   }
}
