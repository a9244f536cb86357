package valdator.roi.ejb.common;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A table of the model a session works with (filled by StartupInitializer): 1 the class objects by
 * id, 2 the formats by extension, 3 all attributes of each class by class id, 4 the class objects
 * by name, 6 the attributes each class defines itself by class id.
 */
public class ApplicationHashtable implements Serializable {

   private static final long serialVersionUID = 1L;

   private SessionController sessionController;
   private Hashtable hashtable;
   private int type;

   public ApplicationHashtable(SessionController sessionController, int type) {
      this(sessionController, new Hashtable(), type);
   }

   public ApplicationHashtable(SessionController sessionController, Hashtable hashtable, int type) {
      this.sessionController = sessionController;
      this.hashtable = hashtable;
      this.type = type;
   }

   /** the entry of the key, null when there is none */
   public Object get(SessionController sessionController, Object key) {
      return (key == null) ? null : hashtable.get(key);
   }

   public boolean containsKey(Object key) {
      return key != null && hashtable.containsKey(key);
   }

   public Enumeration elements() {
      return hashtable.elements();
   }

   public Hashtable getHashtable() {
      return hashtable;
   }

   public int getType() {
      return type;
   }
}
