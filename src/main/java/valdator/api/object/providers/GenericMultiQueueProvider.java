package valdator.api.object.providers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocModelParam.ReturnType;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.ProxyHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.handlers.StaticDataHandler;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.GenericMultiQueueBean;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.SessionController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericMultiQueueProvider extends SortingProvider {

  /**
   * The query is the queue name, and blank names are rejected. Without sortId, reading starts from
   * 0. At most limit entries are fetched from the queue.
   */
  @Override
  @ApiDoc(
      version = "1.0.0",
      group = Groups.OBJECT,
      category = Category.CORE_GENERIC_MULTIQUEUE,
      summary = "list objects of the generic multi queue",
      notes = "Get all entries of a generic multi queue, with the key defined in \"query\"",
      nickname = "genericmultiqueue"
      )
  @ApiDocExclude(types = {"source"}) 
  @ApiDocParams (
      values = {
          @ApiDocParam(
              name = "query",
              desc = "name of the queue"),
          @ApiDocParam(
              name = "provider",
              desc = "the generic multi queue provider",
              arrayTypes = "genericmultiqueue"
              ),
          @ApiDocParam(
              name = "parameters",
              desc = "additional parameters to set",
              required = false, 
              modelName = "GenericMultiQueueParameters",
              params = 
              @ApiDocModelParam(
                  name = "sortId",
                  desc = "optional sortId from where to start to select the queue entries",
                  type = ReturnType.INTEGER
                  )
              )
  }
      )
  protected long gatherObjects(final SessionController sessionController,
      final String source, final String query,
      final SortingProviderContext providerContext,
      final PropertyMap parameters, final List<SortableHandler> result,
      final int start, int limit) throws ApiException {

    String queueName = query;
    if (queueName == null || queueName.trim().length() == 0) {
      throw new ApiInvalidParameterException("query not defined, please specify a valid queue name");
    }

    Long sortId = parameters.getLong("sortId");
    if (sortId == null) {
      sortId = 0L;
    }
    
    GenericMultiQueueHelper mqHelper = new GenericMultiQueueHelper();
    int len;
    try {
      List<GenericMultiQueueBean> queueEntries = mqHelper.getQueueEntries(null, queueName, limit, sortId);
      if (queueEntries == null) {
        return 0;
      }
      // The window runs from start to start plus limit within the fetched entries.
      len = Math.min(queueEntries.size(), start + limit);
      for (int i = start; i < len; i++) {
        GenericMultiQueueBean entry = queueEntries.get(i);
        Long entryId = entry.id;
        Long entrySortId = entry.sortId; 
        String entryIdent = entry.ident; 
        String entryData = entry.data; 

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("genericMultiQueueSortId", entrySortId);
        data.put("genericMultiQueueIdent", entryIdent);
        data.put("genericMultiQueueData", entryData);
        SortableHandler handler = new StaticDataHandler(data, providerContext); 
        
        // The entry id is resolved as a repository object, and an entry is returned only if that
        // object still exists.
        GlobalObjectClientBean obj = (GlobalObjectClientBean) Objects.tryFind(sessionController, entryId + "");
        if (obj != null) {
          // The handler exposes the queue fields and also delegates to the referenced object's
          // handler.
          handler = new ProxyHandler(handler, BeanHandler.getHandler(sessionController, obj, providerContext), providerContext);
          result.add(handler);
        } else {
          // The referenced Object has been removed. We increase both: the len AND the limit to get the next entries
          limit++;
          // Widening the window by one for each missing object keeps the result full. For example,
          // with start 0, limit 10 and 2 missing objects, up to 12 entries are scanned, capped at
          // the number fetched.
          len = Math.min(queueEntries.size(), start + limit);
        }
      }
    } catch (Exception e) {
      throw ApiException.get(e);
    }

    // This is the size of the scanned window, including skipped entries, not the total length of
    // the queue.
    return len - start;
  }

}
