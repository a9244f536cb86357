/*
 * Lists directory users and groups for a sorted, paged provider, and can mark whether each one can
 * access a given object. gatherObjects resolves the optional check object and the class to search,
 * adds any explicitly included objects, and then searches either the members of a source group or
 * all directory objects by name. Each hit goes through addHandler, which builds a handler and,
 * when a check object is set, wraps it in a proxy that carries an "objectvisible" value. The
 * returned count covers the included objects plus the search hits added for the requested page.
 */
package valdator.api.object.providers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocModelParam.ReturnType;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.ProxyHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.handlers.StaticDataHandler;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User / Group search provider.
 */
public class UserGroupSearchProvider extends SortingProvider {
	
	/* (non-Javadoc)
	 * @see valdator.api.object.providers.SortingProvider#gatherObjects(valdator.roi.ejb.common.SessionController, java.lang.String, java.lang.String, valdator.api.object.providers.SortingProviderContext, valdator.api.common.beans.common.PropertyMap, java.util.List, int, int)
	 */
	@Override
	@ApiDoc(version = "1.0.0", group = Groups.OBJECT,
		category = Category.CORE_ADMINISTRATION,
		summary = "list users/groups",
		notes = "Get all users/groups. With the value \"objectvisible\" of parameter \"properties\" it shows if a group/user "
				+ "has access to a in \"checkobject\" defined object.",
		nickname = "userList")
	@ApiDocParams(values = {
			@ApiDocParam(
					name = "provider",
					desc = "the usergroupsearch provider",
					arrayTypes = "usergroupsearch"
			),
			@ApiDocParam(
					name = "query",
					desc = "specified name pattern of the user/group",
					required = false
			),
			@ApiDocParam(
					name = "parameters",
					desc = "additional parameters to set",
					modelName = "UserGroupSearchParameters",
					required = false,
					params = {
							@ApiDocModelParam(
									name = "onlyusers",
									desc = "<br />" +
											"true: <br />" +
											"list  only users<br />" +
											"false (default)",
									type = ReturnType.BOOLEAN
							),
							@ApiDocModelParam(
									name = "hidelockedusers",
									desc = "<br />" +
											"true: <br />" +
											"hide locked users<br />" +
											"false (default)",
									type = ReturnType.BOOLEAN
							),
							@ApiDocModelParam(
									name = "onlygroups",
									desc = "<br />" +
											"true: <br />" +
											"list  only groups<br />" +
											"false (default)",
									type = ReturnType.BOOLEAN
							),
							@ApiDocModelParam(
									name = "checkobject",
									desc = "<br />" +
											"return if this object is visible for the users/groups. (optional)<br />" +
											"type of IDs:<br /><ul class=\"valdator-list-modul\">" +
											"<li>123456 <i>(object id)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>user://roi <i>(user name)</i></li><li>group://Demo <i>(group name)</i></li></ul>",
									type = ReturnType.STRING
							),
							@ApiDocModelParam(
									name = "include",
									desc = "<br />" +
											"additional directory objects to include in the results (optional)<br />" +
											"type of IDs:<br /><ul class=\"valdator-list-modul\">" +
											"<li>123456 <i>(object id)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>user://roi <i>(user name)</i></li><li>group://Demo <i>(group name)</i></li></ul>",
									type = ReturnType.ARRAY
							)
					}
			)
	})
	@ApiDocExclude(types = "source")
	protected long gatherObjects(SessionController sessionController, String source, String query, SortingProviderContext providerContext,
			PropertyMap parameters, List<SortableHandler> result, int start, int limit) throws ApiException
	{
		// Null when "checkobject" is absent, so handlers are added without visibility data.
		final GlobalObjectClientBean objToCheck = getCheckObject(sessionController, parameters);
		final String classToSearch = getClassToSearch(parameters, providerContext);
		final PropertyArray include = parameters.getArray("include");
		int includeLength = 0;
		if(include != null) {
			// Included objects go into the result ahead of any search hits.
			for(final Property objId : include) {
				addHandler(sessionController, (DirectoryObjectClientBean)Objects.findObject(sessionController, objId.getString()), objToCheck, providerContext, result);
				includeLength++;
				// Each included object takes one slot from the page. With limit 10 and two
				// included ids, the search loop below adds at most 8 entries.
				limit--;
			}
		}
		
		// When "minchars" is given and the query is null or shorter than that, the search is
		// skipped and only the included objects are returned. For example, minchars 3 with query
		// "ab" yields just the includes.
		long minChars = -1;
		boolean doSearch = true;
		if(parameters.containsKey("minchars")){
			minChars = parameters.getLong("minchars");
			if(query == null || query.length() < minChars)
				doSearch = false;
		}
		try {
			SuperObjectClientBean[] items = null;
			if (doSearch) {
				// A non-empty source is resolved as a group, and its members are filtered in
				// memory. Otherwise the search runs over all objects of the chosen class.
				if (source != null && !source.isEmpty()) {
					final DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) Objects.findObject(sessionController, source);
					items = findInGroup(group, classToSearch, query);
				} else {
					items = findGlobally(sessionController, classToSearch, query);
				}
			}
			final boolean hideLockedUsers = parameters.getBoolean("hidelockedusers", false);
			if (items != null) {
				int count = 0;
				// Takes items from index start up to start plus the remaining limit, capped at the
				// array length.
				int len = Math.min(items.length, start + limit);
				for (int i = start; i < len; i++) {
					// A skipped locked item extends the end by one, still capped, so the next item
					// can take its place. With start 0, limit 3, five items and item 1 locked,
					// items 0, 2 and 3 are added and count is 3.
					if( hideLockedUsers && (((GlobalObjectClientBean)items[i]).isLocked())) {
						len++;
						len = Math.min(items.length, len);
					} else {
						count++;
						addHandler(sessionController, (DirectoryObjectClientBean)items[i], objToCheck, providerContext, result);
					}
				}
				// Reports the included objects plus the hits actually added, not the total number
				// of matches.
				return count + includeLength;
			}
		} catch (Exception e) {
			// Any failure in the search or in building handlers is passed to ApiException.handle.
			// If that returns, only the included objects are counted.
			ApiException.handle(e);
		}
		return includeLength;
	}
	
	private void addHandler(SessionController sessionController, DirectoryObjectClientBean item, GlobalObjectClientBean objToCheck, ProviderContext providerContext, List<SortableHandler> result) throws ApiException {
		SortableHandler handler = BeanHandler.getHandler(sessionController, item, providerContext);
		if(objToCheck != null) {
			handler = checkVisibility(item, objToCheck, handler, providerContext);
		}
		result.add(handler);
	}
	
	/**
	 * "onlyusers" takes precedence over "onlygroups". Next comes a "classname" filter entry naming
	 * the user or group object class, compared ignoring case. Anything else searches all directory
	 * objects.
	 */
	private String getClassToSearch(PropertyMap parameters, SortingProviderContext providerContext) {
		if(parameters.getBoolean("onlyusers", false)) {
			return DirectoryUserObjectClientBean.CLASS_NAME;
		} else if(parameters.getBoolean("onlygroups", false)) {
			return DirectoryGroupObjectClientBean.CLASS_NAME;
		} else if(providerContext.filterContext != null) {
			final Map<String, String> filterInfo = providerContext.filterContext.filterInfo;
			final String filterClass = filterInfo.get("classname");
			if(filterClass != null) {
				switch(filterClass.toLowerCase()) {
				case "directoryuserobject":
					// The used "classname" key is removed from the shared filter map, so the
					// caller's provider context no longer holds it.
					filterInfo.remove("classname");
					return DirectoryUserObjectClientBean.CLASS_NAME;
				case "directorygroupobject":
					filterInfo.remove("classname");
					return DirectoryGroupObjectClientBean.CLASS_NAME;
				}
			}
		}
		return DirectoryObjectClientBean.CLASS_NAME;
	}

	/**
	 * Looks up objects of the class by their name attribute. The remaining arrays are passed to
	 * getSuperObjectByAttributes as given.
	 */
	private SuperObjectClientBean[] findGlobally(SessionController sessionController, String classToSearch, String query) throws Exception {
		// A non-null query is surrounded by percent signs, while a null query is passed through
		// unchanged.
		if( query != null ){
			query = "%" + query + "%";
		}

		return sessionController.getSuperObjectByAttributes(sessionController, sessionController.getClassObject(classToSearch),
				new String[]{GlobalObjectClientBean.NAME_ATTRIBUTE},
				new String[]{query},
				new int[]{8},
				new boolean[]{true},
				new int[]{1},
				new String[]{GlobalObjectClientBean.CLASSID_ATTRIBUTE, GlobalObjectClientBean.NAME_ATTRIBUTE},
				new int[]{2, 3});
	}

	/**
	 * A member is kept when its name contains the query, ignoring case, and it has no lock. A null
	 * query becomes empty and so matches every name. Locked members are dropped here whether or
	 * not "hidelockedusers" is set.
	 */
	private SuperObjectClientBean[] findInGroup(DirectoryGroupObjectClientBean group, String classToSearch, String query) throws Exception {
		if( query == null ){
			query = "";
		}
		else {
			query = query.toLowerCase();
		}

		List<SuperObjectClientBean> result = new ArrayList<SuperObjectClientBean>();
		if( DirectoryUserObjectClientBean.CLASS_NAME.equals(classToSearch) ){
			for( DirectoryObjectClientBean user : group.getAllUserMembers() ){
				if( user.getName().toLowerCase().contains(query) && user.getLockState() == GlobalObjectClientBean.LOCKSTATE_NOLOCK ){
					result.add(user);
				}
			}
		}
		else {
			// Only user members are scanned for the user class. Otherwise all members are scanned,
			// and just group instances are kept when groups were requested.
			boolean groupsOnly = DirectoryGroupObjectClientBean.CLASS_NAME.equals(classToSearch);
			for( DirectoryObjectClientBean groupOrUser : group.getAllMembers() ){
				if( ( ! groupsOnly || groupOrUser instanceof DirectoryGroupObjectClientBean ) &&
						groupOrUser.getName().toLowerCase().contains(query) &&
						groupOrUser.getLockState() == GlobalObjectClientBean.LOCKSTATE_NOLOCK ){
					result.add(groupOrUser);
				}
			}
		}

		return result.toArray(new SuperObjectClientBean[result.size()]);
	}

	/**
	 * Resolves "checkobject" through Objects.findObject, or returns null when the parameter is
	 * missing.
	 */
	private GlobalObjectClientBean getCheckObject(SessionController sessionController, PropertyMap parameters) throws ApiException {
		final String sCheckObject = parameters.getString("checkobject");
		if( sCheckObject != null ){
			return (GlobalObjectClientBean)Objects.findObject(sessionController, sCheckObject);
		}
		return null;
	}

	/**
	 * Combines the existing handler with static data holding the checkEffectiveAccess result for
	 * this directory object under "objectvisible".
	 */
	private SortableHandler checkVisibility(DirectoryObjectClientBean directoryObject, GlobalObjectClientBean object, SortableHandler handler, ProviderContext providerContext) throws ApiException {
		final Map<String, Object> data = new HashMap<String, Object>();
		try {
			data.put("objectvisible", object.checkEffectiveAccess(directoryObject, 1L));
		} catch (Exception e) {
			ApiException.handle(e);
		}
		return new ProxyHandler(new StaticDataHandler(data, providerContext), handler, providerContext);
	}
}
