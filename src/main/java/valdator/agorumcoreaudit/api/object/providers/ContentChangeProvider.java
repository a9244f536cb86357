/*
 * Serves paged lists of the created, changed and deleted items of a folder since a change-log
 * token. gatherObjects resolves the folder and turns the token into a timestamp. It then starts or
 * reuses a background ContentChangeThread, kept in a static map keyed by folder id and session id.
 * It waits up to the timeout for that thread, wraps one page of its result in ContentChangeHandler
 * objects, and reports the thread's last timestamp as the next token. The map entry is dropped
 * after the last page or on error.
 */
package valdator.agorumcoreaudit.api.object.providers;

import valdator.agorumcoreaudit.api.object.handlers.ContentChangeHandler;
import valdator.agorumcoreaudit.common.AuditInfoBean;
import valdator.agorumcoreaudit.common.ContentChangeThread;
import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiGatewayTimeoutException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.providers.SortingProvider;
import valdator.api.object.providers.SortingProviderContext;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * returns changes of a folder since a given time
 *
 */
public class ContentChangeProvider extends SortingProvider {

  /**
   * Shared by all requests and by CheckSessionTimer; every access locks on the map itself, so
   * lookups, replacements and removals from request threads and timer threads don't interleave.
   */
  private static Map<String, ContentChangeThread> contentChangeThreads = new HashMap<String, ContentChangeThread>();

  /**
   * Called after the last page, on a failed run and by the session check; removing an ident that
   * is absent does nothing.
   */
  public static void removeThread(String ident) {
    synchronized (contentChangeThreads) {
      contentChangeThreads.remove(ident);
    }
  }

  public static boolean threadIsCached(String ident) {
    synchronized (contentChangeThreads) {
      return contentChangeThreads.containsKey(ident);
    }
  }

  /**
   * Returns the total number of changed items, not the size of the page; the page itself is
   * appended to result.
   */
  @Override
  @ApiDoc(
      nickname = "changeContent",
      version = "1.0.0",
      group = Groups.OBJECT,
      category = Category.CORE_OBJECT_OPERATIONS,
      summary = "list changed content from a folder",
      notes = "Get all updated, created and deleted items of a folder. " +
          "The value of the parameter \"query\" must be the id of the folder.")
  @ApiDocParams (values = {
  @ApiDocParam(
      name = "provider",
      desc = "the provider",
      arrayTypes = "newcontentchange"
      ),
  @ApiDocParam(
      name = "query",
      desc = "type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li><li>9999|654321|123456 <i>(object node id (used for trees)</i></li><li>/valdator/roi/Files <i>(folder path)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li><li>user://roi <i>(user name)</i></li><li>group://Demo <i>(group name)</i></li><li>acl://public <i>(name of acl)</i></li><li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li><li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>",
      required = false
      ),
  @ApiDocParam(
      name = "timeout",
      desc = "timeout to wait for changes to be retreived. After the timeout, the " +
        "collection is done in background and can be asked again. This is for " +
        "preventing blocking the client",
      required = false
      ),
  @ApiDocParam(
      name = "parameters",
      desc = "addtitional parameters to set",
      required = false,
      modelName = "ContentChangeParameters",
      params = {
          @ApiDocModelParam(
              name = "changeLogToken",
              desc = "String: get only items after this time (e.g. \"1389952588322\")",
              type = ApiDocModelParam.ReturnType.INTEGER
              ),
      }),
  })
  @ApiDocExclude(types = {"source"})
  protected long gatherObjects(SessionController sessionController, String source,
      String query, SortingProviderContext providerContext, PropertyMap parameters,
      List<SortableHandler> result, int start, int limit) throws ApiException {
    if(query == null || query.isEmpty()) {
      throw new ApiMissingParameterException("No repository");
    }
    GlobalObjectClientBean startFolderObj = (GlobalObjectClientBean)Objects.findObject(sessionController, query);
    Long startFolder= null;
    // Any failure while reading the id, including a null lookup result, is reported as a
    // missing-parameter error.
    try {
      startFolder = startFolderObj.getId();
    } catch (Exception e) {
      throw new ApiMissingParameterException("Could not get id from startfolder");
    }
    // The token may arrive as a number or as text; 0 means either absent or numeric zero, so only
    // then is the text form tried.
    long lastUpdateDate = parameters.getLong("changeLogToken", 0l);
    if (lastUpdateDate == 0) {
      // falls der wert als String geliefert wird alternativ wie folgt behandeln
      try {
        String lastUpdateDateString = parameters.getString("changeLogToken", null);
        if (lastUpdateDateString != null) {
          lastUpdateDate = Long.parseLong(lastUpdateDateString);
        }
      } catch (NumberFormatException eformat) {
        throw new ApiInvalidParameterException("changeLogToken could not be parses as Long");
      }
    }
    // values below -1 are relative to the current time
    if (lastUpdateDate < -1l) lastUpdateDate += System.currentTimeMillis();

    // Example: a token of -3600000 became now minus one hour just above, while -1 and 0 are passed
    // on unchanged.
    final long fromTimeStamp = lastUpdateDate;
    try {
      long lastTimeStamp = fromTimeStamp;
      ContentChangeThread cct = null;
      // One cached thread per folder and session, so different sessions watching the same folder
      // get separate threads.
      String ident = startFolder+"_"+sessionController.getSessionId();
      synchronized (contentChangeThreads) {
        if (contentChangeThreads.containsKey(ident)){
          cct = contentChangeThreads.get(ident);
          // A cached thread is reused only for the same start time, so a request for a later page
          // reads the same result; a different token aborts and replaces it.
          if (cct.getFromTimeStamp() != fromTimeStamp) {
            // abort old changeThread
            cct.abort();
            cct = null;
            contentChangeThreads.remove(ident);
          }
        }
        // Registration and start happen under the lock, so two concurrent requests for the same
        // ident can't both create a thread.
        if (cct == null) {
          //create Thread for updating audit log
          cct = new ContentChangeThread(sessionController, fromTimeStamp, startFolder, ident);
          contentChangeThreads.put(ident, cct);
          cct.start();
        }
      }

      if (cct.isRunning()) {
        // Waits at most the timeout in milliseconds, 60000 by default, and returns early once the
        // thread is done.
        cct.join(parameters.getLong("timeout", 60000l));
        System.out.println("ContentChange, got results...");
        // On timeout the thread stays cached, so calling again with the same token picks up its
        // progress instead of restarting.
        if (cct.isRunning()) {
          // not done -> timeout
          throw new ApiGatewayTimeoutException("Timeout, still waiting for result");
        }
      }
      int amount = 0;
      if (!cct.isRunning()) {
        // A failed run is aborted and uncached so the next call starts a new thread, and its
        // message is passed to the client.
        if (cct.hadError) {
          cct.abort();
          removeThread(ident);
          throw new ApiInternalServerErrorException(cct.errorMessage);
        } else {
          // working -> get result
          Map<String, AuditInfoBean> resultC = cct.getResult();
          if (resultC != null) {
            amount = resultC.size();

            if (resultC != null) {
              int c = 0;
              boolean hasMore = false;
              // Pages by position in the result map's iteration order; items before start are
              // counted but not added.
              for (Iterator<AuditInfoBean> iter = resultC.values().iterator(); iter.hasNext();) {

                AuditInfoBean aib = iter.next();
                if (c>=start && c<start+limit) {
                ContentChangeHandler cch = new ContentChangeHandler(sessionController, aib, providerContext);
                result.add(cch);
                } else if (c >= start+limit){
                  hasMore = true;
                  break;
                }
                c++;
              }
              // remove when no more...
              if (!hasMore) {
                removeThread(ident);
              }
              lastTimeStamp = cct.getLastTimeStamp();
            }
          }
        }
      }
      System.out.println("ContentChange, at the end");
      // The thread's last timestamp becomes the token a client sends next; with no result, the
      // start time from the request is reported instead.
      providerContext.putMeta("latestChangeLogToken", lastTimeStamp);
      return amount;

    } catch (ApiException apiEx) {
      // Api errors, including the timeout, are rethrown unchanged after logging; any other
      // exception is wrapped as an internal server error.
      apiEx.printStackTrace();
      throw apiEx;
    } catch (Exception e) {
      e.printStackTrace();
      throw new ApiInternalServerErrorException("Get content change failed", e);
    }

  }
}
