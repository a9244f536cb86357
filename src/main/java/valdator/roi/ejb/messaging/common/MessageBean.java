package valdator.roi.ejb.messaging.common;

import java.util.Hashtable;

/**
 * The properties of an event (value, eventType, className ...), copied onto the JMS message when
 * it is published.
 */
public class MessageBean extends Hashtable<String, Object> {

   private static final long serialVersionUID = 1L;

   public void setObjectProperty(String name, Object value) {
      if (value == null) {
         remove(name);
      } else {
         put(name, value);
      }
   }

   public Object getObjectProperty(String name) {
      return get(name);
   }
}
