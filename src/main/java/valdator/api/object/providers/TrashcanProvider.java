/*
 * Lists trash-can entries by turning the query and request parameters into attribute filters,
 * flattening them into parallel arrays and running one AND-chained search that joins four object
 * classes. Each internal object in the requested window is wrapped as a handler, and the full hit
 * count is returned for paging. The method is reached through the base class's property-aware
 * gatherObjects; because sorting and filtering are not handled here, SortingProvider asks for
 * everything (start 0, limit Integer.MAX_VALUE) whenever a sort or filter is given, and slices
 * afterwards itself.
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
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The TrashcanProvider lists the deleted objects that are still in the trash can.
 * The objects can be filtered by name, deleting user, deletion time and direct deletion.
 */
public class TrashcanProvider extends SortingProvider {

    /**
     * Adds only items in the window start (inclusive) to start + limit (exclusive) to result, but
     * returns the total number of hits, so the caller can page.
     */
    @Override
    @ApiDoc(version = "1.0.0", group = Groups.OBJECT, category = Category.CORE_OBJECT_OPERATIONS, summary = "list objects, that are in the trash can", notes = "Get informations of objects, that have been deleted and are still existing in the server side trash can. This service returns FolderDeleteRelationObjects. <br/>Hint: To restore an object you just have to link it into an existing folder", nickname = "trashcan")
    @ApiDocParams(values = { @ApiDocParam(name = "provider", desc = "the trashcan provider", arrayTypes = {"trashcan"}),
            @ApiDocParam(name = "query", desc = "optional name query, e.g. %.doc", required = false),
            @ApiDocParam(name = "parameters", desc = "additional parameters to set", required = false, modelName = "TrashcanParameters", params = {
                    @ApiDocModelParam(name = "deleteUser", desc = "<br />optional: define the user name, to filter out the objects, that have been deleted by this user. type of IDs:<br /><ul class=\"valdator-list-modul\"><li>123456 <i>(object id)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>user://roi <i>(user name)</i></li><li>group://Demo <i>(group name)</i></li></ul>", type = ApiDocModelParam.ReturnType.STRING),
                    @ApiDocModelParam(name = "fromTime", desc = "<br />optional: define the start time, from where to select within the deletion date (as unix timestamp)", type = ApiDocModelParam.ReturnType.INTEGER),
                    @ApiDocModelParam(name = "toTime", desc = "<br />optional: define the end time, till when to select within the deletion date (as unix timestamp)", type = ApiDocModelParam.ReturnType.INTEGER),
            }) })
    @ApiDocExclude(types = { "source" })
    protected long gatherObjects(final SessionController sessionController,
                                 final String source,
                                 final String query,
                                 final SortingProviderContext providerContext,
                                 final PropertyMap parameters,
                                 final List<SortableHandler> result,
                                 final int start,
                                 final int limit)
            throws ApiException {

        // Each entry later becomes one setAttribute call on the search, ANDed with the others.
        final List<FilterAttributesBean> filterList = new ArrayList<>();
        if (query != null && query.trim().length() > 0) {
            // A null, empty or whitespace-only query adds no name filter; the String value makes
            // this filter ignore case.
            filterList.add(new FilterAttributesBean(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.NAME_ATTRIBUTE, query, 8));
        }

        final String deleteUser = parameters.getString("deleteUser");
        // deleteUser is honoured only for admins. Everyone else, and admins without it, see only
        // objects whose creator is the login user. If an admin's deleteUser finds no user object,
        // no creator filter is added at all.
        if (deleteUser != null && sessionController.isAdminEnabled()) {
            final Object foundObject = Objects.findObject(sessionController, deleteUser);
            // A deleteUser that resolves to something other than a directory user is treated like
            // one that resolves to nothing.
            final DirectoryUserObjectClientBean userObject = (foundObject instanceof DirectoryUserObjectClientBean) ? (DirectoryUserObjectClientBean) foundObject : null;
            if (userObject != null) {
                filterList.add(new FilterAttributesBean(InternalObjectClientBean.CLASS_NAME, InternalObjectClientBean.CREATOR_ATTRIBUTE, userObject, 0));
            }
        } else {
            try {
                // Any failure getting the login user is wrapped with its cause as an internal
                // server error.
                filterList.add(new FilterAttributesBean(InternalObjectClientBean.CLASS_NAME, InternalObjectClientBean.CREATOR_ATTRIBUTE, sessionController.getLoginUser(), 0));
            } catch (final Exception e) {
                throw new ApiInternalServerErrorException("Could not set loginuser", e);
            }
        }

        //Time filter
        Long fromTime = parameters.getLong("fromTime");
        if (fromTime == null) {
            // Without fromTime the lower date bound still applies, starting at epoch 0. Both
            // times are unix timestamps in seconds.
            fromTime = 0l;
        }
        // Seconds are multiplied by 1000 because Date takes milliseconds, so fromTime 60 becomes
        // Date(60000).
        filterList.add(new FilterAttributesBean(InternalObjectClientBean.CLASS_NAME, InternalObjectClientBean.CREATEDATE_ATTRIBUTE, new Date(fromTime * 1000), 4));

        final Long toTime = parameters.getLong("toTime");
        // The upper date bound is added only when toTime is given.
        if (toTime != null) {
            filterList.add(new FilterAttributesBean(InternalObjectClientBean.CLASS_NAME, InternalObjectClientBean.CREATEDATE_ATTRIBUTE, new Date(toTime * 1000), 2));
        }

        final Boolean direct = parameters.getBoolean("direct");
        // Absent direct adds no filter; a Boolean value makes the filter case-sensitive.
        if (direct != null) {
            filterList.add(new FilterAttributesBean(FolderDeleteRelationObjectClientBean.CLASS_NAME, "DIRECT", direct, 0));
        }

        // Index i in all six arrays describes the same filter, in the order the filters were
        // added.
        final int filterLen = filterList.size();
        final String[] attributes = new String[filterLen];
        final String[] classes = new String[filterLen];
        final Object[] values = new Object[filterLen];
        final int[] qualifiers = new int[filterLen];
        final boolean[] ignoreCases = new boolean[filterLen];
        final int[] clauses = new int[filterLen];

        for (int i = 0; i < filterLen; i ++) {
            final FilterAttributesBean filterBean = filterList.get(i);
            classes[i] = filterBean.className;
            attributes[i] = filterBean.attribute;
            values[i] = filterBean.value;
            qualifiers[i] = filterBean.qualifier;
            ignoreCases[i] = filterBean.ignoreCase;
            clauses[i] = filterBean.clause;
        }

        SearchClass sc = new SearchClass(sessionController);
        // The search spans four classes: the delete relation is joined to the internal object and
        // to the relation, and the global object's ID to the relation's right object; each join
        // and attribute is followed by an AND clause.
        sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME, FolderDeleteRelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.CLASS_NAME, GlobalObjectClientBean.CLASS_NAME });
        sc.setJoin(FolderDeleteRelationObjectClientBean.CLASS_NAME, null, InternalObjectClientBean.CLASS_NAME, null);
        sc.setJoin(FolderDeleteRelationObjectClientBean.CLASS_NAME, null, RelationObjectClientBean.CLASS_NAME, null);
        sc.setSearchClauseAND();
        sc.setJoin(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.ID_ATTRIBUTE, RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);
        sc.setSearchClauseAND();
        for (int i = 0; i < attributes.length; i ++) {
            sc.setAttribute(classes[i], attributes[i], values[i], ignoreCases[i], qualifiers[i]);
            sc.setSearchClauseAND();
        }

        try {
            // Results are read as internal objects, and the search is closed before any handler is
            // built.
            sc.openSearch(InternalObjectClientBean.CLASS_NAME);
            InternalObjectClientBean[] itemsInternalObject= sc.getItemsInternalObject();
            sc.closeSearch();

            if (itemsInternalObject != null) {
                // With 25 hits, start 20 and limit 10, len is min(25, 30) = 25, so indexes 20 to
                // 24 are added and 25 is returned.
                final int len = Math.min(itemsInternalObject.length, start + limit);
                for (int i = start; i < len; i ++) {
                    result.add(BeanHandler.getHandler(sessionController, itemsInternalObject[i], providerContext));
                }
            }
            return (itemsInternalObject == null) ? 0 : itemsInternalObject.length;
        } catch (final Exception e) {
            // The 0 is returned only if handle returns instead of throwing.
            ApiException.handle(e);
            return 0;
        }
    }

    /**
     * One search condition before flattening; clause is always 1, and ignoreCase is derived from
     * the value type.
     */
    private class FilterAttributesBean {
        public String className;
        public String attribute;
        public Object value;
        public int qualifier;
        public boolean ignoreCase;
        public int clause;

        public FilterAttributesBean(final String className,
                                    final String attr,
                                    final Object val,
                                    final int qual) {
            this.className = className;
            this.attribute = attr;
            this.value = val;
            this.qualifier = qual;
            // Only String values other than the literal "roi_0.ID" ignore case, so the name query
            // does, while user objects, dates and booleans do not.
            if ((val instanceof String) && !("roi_0.ID".equals(val))) {
                this.ignoreCase = true;
            } else {
                this.ignoreCase = false;
            }
            this.clause = 1;
        }
    }
}
