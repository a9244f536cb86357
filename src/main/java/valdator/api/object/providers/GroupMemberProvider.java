/*
 * Lists the members of a directory group as a paged result for the sorting provider framework. The
 * group is found from "source" by id, and by group name if that fails. "resulttype" chooses users,
 * groups or all members, and "directmembers" chooses direct or recursive membership. Entries
 * inside the page window are optionally filtered by a case-insensitive name match and wrapped as
 * handlers. The returned count is the unfiltered total.
 */
package valdator.api.object.providers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocModelParam.ReturnType;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.List;

public class GroupMemberProvider extends SortingProvider {
  
  @Override
  @ApiDoc(
      version = "1.0.0",
      group = Groups.OBJECT,
      category = Category.CORE_ADMINISTRATION,
      summary = "list members of a group",
      notes = "Get all direct users and groups members of a in \"source\" defined group. "
          + "With the parameter \"parameters\" the return can be limited.",
      nickname = "groupmember"
      )
  @ApiDocParams (
      values = {
          @ApiDocParam(
              name = "provider",
              desc = "the group member provider",
              arrayTypes = "groupmember"),
          @ApiDocParam(
              name = "query",
              desc = "specified name pattern of child users and groups",
              required = false),
          @ApiDocParam(
                name = "source",
                desc = "group id or name.<br />type of IDs:"
                + "<br /><ul class=\"valdator-list\"><li>uuid://1111-2222-3333-4444 <i>(uuid of an "
                + "object)</i></li>"
                + "<li>123456 <i>(object id)</i></li>"
                + "<li>group://Demo<i>(group name)</i></li></ul>",
                required = true),
          @ApiDocParam(
              name = "parameters",
              desc = "additional parameters to set",
              required = false, 
              modelName = "GroupMemberParameters",
              params = {
                  @ApiDocModelParam(
                      name = "resulttype",
                      desc = "<br />user: only child users<br />group: only child groups<br />",
                      type = ReturnType.STRING),
                  @ApiDocModelParam(
                      name = "directmembers",
                      desc = "<br />false: recursive return of members of subgroups<br />true: default",
                      type = ReturnType.BOOLEAN),
                  
          })
  }
      )
  protected long gatherObjects(final SessionController sessionController,
      final String source, final String query,
      final SortingProviderContext providerContext,
      final PropertyMap parameters, final List<SortableHandler> result,
      final int start, final int limit) throws ApiException {
    
    // A null id lookup means "source" is treated as a group name; a failing name lookup is
    // reported as not found.
    DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) Objects.tryFind(sessionController, source);
    if (group == null) {
      try {
        group = sessionController.getGroupByName(source);
      } catch (Exception e) {
        throw new ApiNotFoundException("Group not found" + source);
      }
    }
    // Defaults are all member types and direct members only; an unknown resulttype leaves members
    // null, so the result is 0.
    String resultType = parameters.getString("resulttype", "all");
    boolean directMembers = parameters.getBoolean("directmembers", true);
    Object[] members = null;
    
    if (group != null) {
      try {
        
        if ("user".equals(resultType)) {
          members = directMembers ? group.getDirectUserMembers() : group.getAllUserMembers();
        } else if ("group".equals(resultType)) {
          // Recursive group-only members are obtained by filtering all recursive members down to
          // groups with getAllGroupMembers.
          members = directMembers ? group.getDirectGroupMembers() : getAllGroupMembers(group.getAllMembers());
        } else if ("all".equals(resultType)) {
          members = directMembers ? group.getDirectMembers() : group.getAllMembers();
        }
      } catch (Exception e) {
        ApiException.handle(e);
      }
      
      if (members != null) {
        // Paging example: 12 members, start 10, limit 5 gives len = min(12, 15) = 12, so indices
        // 10 and 11 are checked.
        int len = Math.min(members.length, start + limit);
        for (int i = start; i < len; i++) {
          // filter result by query string
          if (query != null && !query.isEmpty()) {
            try {
              // Case-insensitive substring test, e.g. query "dem" matches a member named "Demo".
              if (((GlobalObjectClientBean) members[i]).getName().toLowerCase().contains(query.toLowerCase())) {
                result.add(BeanHandler.getHandler(sessionController, members[i], providerContext)); 
              }
            } catch (Exception e) {
              ApiException.handle(e);
            }
          } else {
            result.add(BeanHandler.getHandler(sessionController, members[i], providerContext));
          }
        }
        return members.length;
      }
    }
    return 0;
  }
  
  /**
   * Keeps only the group entries, in their original order. They go into a full-size scratch array,
   * which is then trimmed to the count. Returns null rather than an empty array when there are no
   * groups, which gatherObjects turns into a result of 0.
   */
  private GlobalObjectClientBean[] getAllGroupMembers(GlobalObjectClientBean[] allMembers) throws Exception {
    GlobalObjectClientBean[] tmp = new GlobalObjectClientBean[allMembers.length];
    GlobalObjectClientBean[] result = null;
    int counter = 0;
    
    for (GlobalObjectClientBean member : allMembers) {
      // The cast to Object lets this instanceof check compile however the two bean types are
      // related.
      if ((Object) member instanceof DirectoryGroupObjectClientBean) {
        tmp[counter] = member;
        counter++;
      }
    }
    
    if (counter > 0) {
      result = new GlobalObjectClientBean[counter];
      System.arraycopy(tmp, 0, result, 0, counter);
    }
    
    return result;
  }
}
