/*
 * Searches users' mail addresses for a query pattern and returns them as a page of one-field
 * records under the key "mailaddress". Addresses from the optional "include" parameter are put at
 * the head of every page and take up slots of the page limit. The search window is then shifted
 * back so that later pages do not skip matches. The returned count is the number of matches plus
 * the number of includes.
 */
package valdator.api.object.providers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.handlers.StaticDataHandler;
import valdator.roi.ejb.common.MailSearchBean;
import valdator.roi.ejb.common.MailSearchUtils;
import valdator.roi.ejb.common.SessionController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailAddressSearchProvider extends SortingProvider {

  @ApiDoc(version = "1.0.0", category = Category.CORE_MAIL, group = Groups.OBJECT,
      summary = "list mailaddresses", notes = "Get all users mail addresses of valdator core which match with the in parameter \"query\" defined syntax pattern.",
      nickname = "mailaddresssearch")
  @ApiDocParams(values = { 
      @ApiDocParam(name = "provider", desc = "the mail address provider", arrayTypes = "mailaddresssearch"),
      @ApiDocParam(name = "query", desc = "pattern of a mailaddress"),
      @ApiDocParam(name = "parameters", desc = "additional parameters to set",
      modelName = "MailAddressParameters",
      required = false, 
      params = { 
          @ApiDocModelParam(name = "include", desc = "<br />" + "additional addresses to include in the results (optional)<br />"
              + "type of IDs:<br />" + "<ul class=\"valdator-list-modul\"><li>123456 <i>(object id)</i></li>" + "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>"
              + "<li>user://roi <i>(user name)</i></li>" + "<li>group://Demo <i>(group name)</i></li></ul>",
          type = ApiDocModelParam.ReturnType.ARRAY) }
      )})
  @ApiDocExclude(types = {"source","parameters","properties"})
  @Override
  protected long gatherObjects(SessionController sessionController, String source, String query,
      SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start, int limit)
      throws ApiException {
    // "include" is optional; without it no fixed entries are added and the page limit is
    // unchanged.
    PropertyArray include = parameters.getArray("include");
    
    // always add includes
    int includeLength = 0;
    if (include != null)
      for (Property address : include) {
        add(result, address);
        includeLength++;
        // Each include uses one slot of the page, leaving fewer slots for search results.
        limit--;
      }
    
    // Every earlier page also carried the includes, so the search window moves back by that many per page.
    if (limit + includeLength > 0)
      start -= start / (limit + includeLength) * includeLength;
    MailSearchUtils msu = new MailSearchUtils(sessionController);
    
    List<MailSearchBean> addresses = null;
    // A null or empty query skips the search, so only the includes are returned.
    if ((query != null) && (!query.isEmpty()))
      try {
        // Search failures go to ApiException.handle; if that returns, addresses stays null and
        // only the include count is reported.
        addresses = msu.getMailAddresse(query);
      } catch (Exception e) {
        ApiException.handle(e);
      }
    
    if (addresses != null) {
      // Example with 2 includes and a page size of 10: limit drops to 8, and for start 20 the
      // shift gives 20 - 20/10*2 = 16, so matches 16 to 23 follow the 8 shown on each earlier
      // page.
      int len = Math.min(addresses.size(), start + limit);
      for (int i = start; i < len; i++)
        add(result, addresses.get(i).getCompleteAddress());
      // The total counts all matches, not only this page, plus the includes shown on each page.
      return addresses.size() + includeLength;
    } else {
      return includeLength;
    }
  }
  
  /**
   * Wraps one address in a single-key record; include entries are stored as their Property
   * objects, while search hits are stored as the complete address string.
   */
  private void add(List<SortableHandler> result, Object address) {
    Map<String, Object> data = new HashMap<String, Object>();
    data.put("mailaddress", address);
    result.add(new StaticDataHandler(data));
  }

}
