/*
 * Provides the default config handler, whose load and save both throw ApiNotImplementedException
 * until a subclass overrides them. Its nested ResponseBuilder collects per-node updates into the
 * PropertyArray that save returns, keeping one element per node identity.
 */
package valdator.api.config.handlers;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiNotImplementedException;
import valdator.api.common.session.ApiSession;
import valdator.roi.ejb.common.SessionController;

import java.util.HashMap;
import java.util.Map;

public class BaseConfigHandler implements ConfigHandler {
   @Override
   public PropertyMap load(ApiSession session, SessionController sessionController, String path, PropertyMap parameters) throws ApiException {
      throw new ApiNotImplementedException();
   }

   @Override
   public PropertyArray save(ApiSession session, SessionController sessionController, String path, PropertyMap parameters, PropertyMap nodeData) throws ApiException {
      throw new ApiNotImplementedException();
   }

   /**
    * Groups updates by identity: all calls with the same idProperty and idValue write into one
    * shared update map, and elements keep the order of their first call.
    */
   protected static class ResponseBuilder {
      private final PropertyArray response;
      private final Map<String, PropertyMap> updates;

      public ResponseBuilder() {
         response = new PropertyArray();
         updates = new HashMap<>();
      }

      public PropertyArray build() {
         return response;
      }

      public ResponseBuilder update(String idProperty, Object idValue, String updateProperty, Object updateValue) {
         // idValue must be non-null because toString is called on it. Example:
         // update("id","a","meta",m) then update("id","a","x",1) gives one element {node:{id:a},
         // update:{meta:m, x:1}}.
         String cacheKey = idProperty + "__" + idValue.toString();
         PropertyMap update = updates.get(cacheKey);
         if (update == null) {
            update = new PropertyMap();
            updates.put(cacheKey, update);
            PropertyMap node = new PropertyMap();
            node.put(idProperty, idValue);
            PropertyMap element = new PropertyMap();
            element.put("node", node);
            element.put("update", update);
            // The element is added while the update map is still empty; later puts reach it
            // through the same reference held in updates.
            response.add(element);
         }
         update.put(updateProperty, updateValue);
         return this;
      }
   }
}
