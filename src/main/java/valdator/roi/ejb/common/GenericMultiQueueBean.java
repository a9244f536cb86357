package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * One entry of genericmultiqueue: the object (id) queued for a job (ident), its place (sortId) and
 * data.
 */
public class GenericMultiQueueBean implements Serializable {

   private static final long serialVersionUID = 1L;

   public Long id;
   public Long sortId;
   public String ident;
   public String data;
}
