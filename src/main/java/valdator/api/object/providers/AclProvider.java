/*
 * Lists ACL objects whose name matches an optional query pattern, for the sorting provider
 * framework. gatherObjects turns the query into a LIKE-style pattern, chooses the ACL classes from
 * the "all" parameter and calls gatherAcls once or twice. Each gatherAcls call runs an attribute
 * lookup for one class and appends one handler per hit to the shared result list.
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
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.CustomAclObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SystemAclObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.List;

public class AclProvider extends SortingProvider {

	@Override
	@ApiDoc(
			version = "1.0.0",
			group = Groups.OBJECT,
			category = Category.CORE_ADMINISTRATION,
			summary = "list ACLs",
			notes = "Get all ACLs matching the query pattern. With the parameter \"parameters\" you can limit the returned ACLs.",
			nickname = "acl"
	)
	@ApiDocParams(
			values = {
					@ApiDocParam(name = "provider", desc = "the acl provider", arrayTypes = "acl"),
					@ApiDocParam(name = "parameters", desc = "additional parameters to set", required = false, modelName = "AclParameters", params = {
							@ApiDocModelParam(name = "all", desc = "<br />true: all ACLs<br />false (default): only system and custom ACLs", type = ApiDocModelParam.ReturnType.BOOLEAN)
					})
			}
	)
	@ApiDocExclude(types = "source")
	protected long gatherObjects(SessionController sessionController, String source, String query, SortingProviderContext context, PropertyMap parameters, List<SortableHandler> result, int start, int limit) throws ApiException {

		// Stays null when no query is given; the lookup then gets null as its pattern.
		String sqlQuery = null;

		// Wraps the query in '%' on both sides so it matches anywhere in the name, e.g. "adm"
		// becomes "%adm%".
		if (query != null && query.isEmpty() == false)
			sqlQuery = "%" + query + "%";

		// "all" true asks for the base ACL class; otherwise system and custom ACLs are gathered
		// one after the other into the same list.
		if (parameters.getBoolean("all", false)) {
			gatherAcls(sqlQuery, AccessControlListObjectClientBean.CLASS_NAME, sessionController, context, result);
		}
		else {
			gatherAcls(sqlQuery, SystemAclObjectClientBean.CLASS_NAME, sessionController, context, result);
			gatherAcls(sqlQuery, CustomAclObjectClientBean.CLASS_NAME, sessionController, context, result);
		}

		// The count is the list size after appending, so it covers both calls in the default case.
		return result.size();

	}

	/**
	 * Looks up objects of className whose name attribute matches sqlQuery, wraps any lookup
	 * failure with ApiException.get, and appends a handler for each hit.
	 */
	private void gatherAcls(String sqlQuery, String className, SessionController sessionController, valdator.api.object.providers.ProviderContext context, java.util.List<SortableHandler> result) throws ApiException {

		SuperObjectClientBean[] items = null;
		try {
			items = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, sqlQuery, true, sessionController.getClassObject(className));
		}
		catch (Exception e) {
			throw ApiException.get(e);
		}
		// A null array adds nothing and is not an error.
		if (items == null)
			return;

		for (SuperObjectClientBean item : items) {
			// Each hit is cast to AccessControlListObjectClientBean, so an object of another type
			// here throws ClassCastException.
			result.add(BeanHandler.getHandler(sessionController, (AccessControlListObjectClientBean) item, context));
		}

	}

}
