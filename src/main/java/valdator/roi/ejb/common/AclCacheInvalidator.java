package valdator.roi.ejb.common;

import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.messaging.common.MessageUtils;

import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Keeps the resolved access levels (AclUserResolverCache) current: an ACL changed or deleted (the
 * events of updateObjectListener and deleteObjectListener) loses its cached levels.
 */
public class AclCacheInvalidator implements MessageListener {

   public AclCacheInvalidator() {
      try {
         MessageUtils mu = new MessageUtils();
         mu.registerSubScriber(this, "updateObjectListener", false);
         mu.registerSubScriber(this, "deleteObjectListener", false);
      } catch (Exception e) {
         Log.warning("ACL cache invalidation not subscribed: " + e);
      }
   }

   public void onMessage(Message message) {
      try {
         Object value = message.getObjectProperty("value");
         if (!(value instanceof Long)) {
            return;
         }
         SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("AclCacheInvalidator");
         GlobalObjectClientBean object;
         try {
            object = sc.getGlobalObjectById((Long) value);
         } catch (Exception e) {
            // deleted: nothing cached can be used for it any more
            return;
         }
         if (object instanceof AccessControlListObjectClientBean) {
            AclUserResolverCache.getInstance().removeAcl((AccessControlListObjectClientBean) object);
         }
      } catch (Exception e) {
         Log.warning(e);
      }
   }
}
