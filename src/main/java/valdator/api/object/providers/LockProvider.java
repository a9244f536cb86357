/*
 * Lists every resource lock known to LockImpl, for administrators only. Each lock becomes a
 * StaticDataHandler holding its resource, token, timeout and expiration. When the resource string
 * also names an existing object, that handler is wrapped in a ProxyHandler together with the
 * object's BeanHandler. No paging is applied: all locks are appended and their number is returned.
 */
package valdator.api.object.providers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.utils.Objects;
import valdator.api.lock.impl.LockImpl;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.ProxyHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.handlers.StaticDataHandler;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockProvider extends SortingProvider {

  @ApiDoc(version = "1.0.0", group = Groups.OBJECT, category = Category.CORE_LOCK,
      summary = "list locked objects",
      notes = "Get all locked objects, which were or are locked with the api service /lock/{resource}. API service is only executable as administration user.",
      nickname = "lock")
  @ApiDocParams(values = { @ApiDocParam(name = "provider", desc = "the provider", arrayTypes = "lock") })
  @ApiDocExclude(types = { "source", "query", "parameters", "parameters" })
  @Override
  protected long gatherObjects(SessionController sessionController, String source, String query,
      SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start, int limit)
      throws ApiException {

    // Non-admin sessions are rejected before any lock is read.
    if (!sessionController.isAdminEnabled())
      throw new ApiAccessDeniedException();
    
    // start, limit, source and query are not used here; every lock in the list is added.
    List<LockImpl.Lock> locks = LockImpl.getResources();
    for (LockImpl.Lock lock : locks) {
      Map<String, Object> data = new HashMap<>();
      data.put("resource", lock.resource);
      data.put("token", lock.token);
      data.put("timeout", lock.timeout);
      data.put("expiration", lock.expiration);
      SortableHandler handler = new StaticDataHandler(data, providerContext);
      // tryFind is used, so a resource that names no object leaves lockedObject null and the lock
      // is still listed with its plain data.
      GlobalObjectClientBean lockedObject = (GlobalObjectClientBean) Objects.tryFind(sessionController, lock.resource);
      if (lockedObject != null)
        handler = new ProxyHandler(handler, BeanHandler.getHandler(sessionController, lockedObject, providerContext), providerContext);
      result.add(handler);
    }
    
    // The count equals the number of handlers added.
    return locks.size();
  }

}
