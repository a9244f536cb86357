/*
 * Lists the stored older versions of one object as a page of handlers, optionally followed by the
 * object's current version. The source string is resolved to an object, and its history is fetched
 * through ChangeHistoryUtils bound to the caller's session. The entries from start up to start +
 * limit are wrapped with BeanHandler and appended to the caller's result list. The returned number
 * is the full count rather than the page size, so the caller can page through the rest.
 */
package valdator.api.object.providers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.ChangeHistoryUtils;
import valdator.roi.ejb.common.SessionController;

import java.util.List;

public class HistoryProvider extends SortingProvider {

  @ApiDoc(
      version = "1.0.0", group = Groups.OBJECT, category = Category.CORE_OBJECT_OPERATIONS, 
      summary = "list history informations of an object",
      notes = "Get informations about old versions of a in \"source\" defined object, when old versions of the object exists.",
      nickname = "history")
  @ApiDocParams(values = {
      @ApiDocParam(name = "provider", desc = "the provider", arrayTypes = "history"),
      @ApiDocParam(name = "source", desc = "object idtype of IDs:<br /><ul class=\"valdator-list\">"
          + "<li>123456 <i>(object id)</i></li>" + "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>"
          + "<li>/valdator/roi/Files <i>(folder path)</i></li>" + "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>"
          + "<li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li>" + "<li>user://roi <i>(user name)</i></li>"
          + "<li>group://Demo <i>(group name)</i></li>" + "<li>acl://public <i>(name of acl)</i></li>"
          + "<li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li>"
          + "<li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>"),
      @ApiDocParam(name = "parameters", desc = "additional parameters to set",
          required = false, 
          modelName = "HistoryParameters",
          params = {
              @ApiDocModelParam(
                  name = "includecurrent",
                  desc = "<br />true:<br />"
                  +  "return informations about the current file object, too"
                  + "<br />false (default)",
                  type =  ApiDocModelParam.ReturnType.BOOLEAN),
      }) })
  @ApiDocExclude(types = { "query" })
  @Override
  protected long gatherObjects(SessionController sessionController, String source, String query,
      SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start, int limit)
      throws ApiException {

    // The helper is built on the caller's session, so history lookups run in that session's
    // context.
    ChangeHistoryUtils chu = new ChangeHistoryUtils( sessionController );
    
    // A missing "includecurrent" counts as false, so by default only older versions are listed.
    boolean includeCurrentVersion = parameters.getBoolean( "includecurrent", false );
    
    // The cast assumes findObject yields a BaseObject; anything that is not a
    // GlobalObjectClientBean leads to a count of 0.
    BaseObject baseObject = (BaseObject) Objects.findObject( sessionController, source );

    if (baseObject instanceof GlobalObjectClientBean) {
      GlobalObjectClientBean object = (GlobalObjectClientBean) baseObject;
    
      GlobalObjectClientBean[] items = null;
  
      // Failures while reading the history go to ApiException.handle; if that returns, items stays
      // null and no versions are added.
      try {
        items = chu.getHistoryObjects( object );
      } catch (Exception e) {
        ApiException.handle(e);
      }
  
      if (items != null) {
        // The page end is clamped to the array length: with 5 versions, start 3 and limit 10, len
        // is 5 and versions 3 and 4 are added.
        int len = Math.min(items.length, start + limit);
        for (int i = start; i < len; i++) {
          result.add(BeanHandler.getHandler(sessionController, items[i], providerContext));
        }
      }
      
      // The current version is appended after the page regardless of start and limit, so it
      // appears on every page when requested.
      if( includeCurrentVersion ) {
        result.add(BeanHandler.getHandler(sessionController, object, providerContext));
      }
      
      // The count is the number of stored versions, plus the current version when that was added.
      return (items != null ? items.length : 0) + (includeCurrentVersion ? 1 : 0);
    }
    // A source that resolves to something other than a GlobalObjectClientBean yields an empty
    // listing.
    return 0;
  }
}
