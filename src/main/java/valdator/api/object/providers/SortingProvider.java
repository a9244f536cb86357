package valdator.api.object.providers;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiNotImplementedException;
import valdator.api.object.handlers.SortableHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base provider with sorting and filtering supported.
 * This provider must be used if any sorting or filtering should be done.
 */
public abstract class SortingProvider extends BaseObjectProvider {

    /**
     * Lists objects page by page. When neither sorting nor filtering is requested, or the provider
     * reports it handles both, the work is left to gatherObjects. Otherwise everything is
     * gathered, then filtered, sorted and paged here.
     */
    @Override
    public ProviderResult getObjects(final SessionController sessionController,
                                     final String source,
                                     final String query,
                                     final Collection<String> properties,
                                     final PropertyMap parameters,
                                     final PropertyArray sort,
                                     final PropertyArray filter,
                                     final int start,
                                     final int limit)
            throws ApiException {
        final ProviderResult result = new ProviderResult();
        // prefixSort defaults to false. Only when it is set are prefixKey and the query passed
        // into the sort context.
        final boolean prefixSort = parameters.getBoolean("prefixSort", false);
        final String prefixKey = parameters.getString("prefixKey");

        //Create the contexts
        SortingProviderContext.SortContext sortContext = null;
        // parse priorities only if needed
        if (prefixSort) {
            sortContext = SortableHandler.parseSortContext(sort, prefixKey, query);
        } else {
            sortContext = SortableHandler.parseSortContext(sort);
        }

        final SortingProviderContext.FilterContext filterContext = SortableHandler.parseFilterContext(filter);

        final SortingProviderContext providerContext = new SortingProviderContext(result.meta, sortContext, filterContext);
        List<SortableHandler> handlers = new ArrayList<>();

        // On this path gatherObjects receives start and limit. It is expected to return just the
        // requested page plus the full total.
        if ((sortContext == null && filterContext == null) || supportsSortingAndFiltering()) {
            //We do not need to filter and sort by ourselves, so just gather with the request parameters
            result.total = gatherObjects(sessionController, source, query, properties, providerContext, parameters, handlers, start, limit);
            // Caps what gatherObjects returned. The count is checked after adding, so with a
            // non-positive limit the first handler is still copied when any exist.
            int i = 0;
            for (SortableHandler handler : handlers) {
                result.objects.add(handler);
                if (++ i >= limit) {
                    break;
                }
            }
        } else {
            //Gather everything
            result.total = gatherObjects(sessionController, source, query, properties, providerContext, parameters, handlers, 0, Integer.MAX_VALUE);

            // Both contexts are read back from providerContext because its fields are public and
            // gatherObjects may replace or clear them. A null context here skips that step.
            sortContext = providerContext.sortContext;
            final SortingProviderContext.FilterContext filter2 = providerContext.filterContext;

            if (filter2 != null) {
                final List<SortableHandler> filteredHandlers = new ArrayList<>();
                for (SortableHandler handler : handlers) {
                    if (handler.matches(filter2)) {
                        filteredHandlers.add(handler);
                    }
                }
                // Total becomes the filtered count, so paging matches what is left after filtering
                // rather than what gatherObjects reported.
                result.total = filteredHandlers.size();
                handlers = filteredHandlers;
            }

            //Sort if necessary
            if (sortContext != null) {
                // Uses the handlers' natural order; the sort context itself is not passed in.
                // Collections.sort is stable, so equal handlers keep their gathering order.
                Collections.sort(handlers);
            }

            // Paging after filtering and sorting. With 25 handlers, start 20 and limit 10, len is
            // 25 and indices 20 to 24 are copied. A start at or past the size copies nothing.
            final int len = Math.min(handlers.size(), start + limit);
            for (int i = start; i < len; i ++) {
                result.objects.add(handlers.get(i));
            }
        }

        return result;
    }

    /**
     * Builds a tree from the root returned by getRoot, descending depth levels, plus any IDs
     * forced open through the "expand" parameter.
     */
    @Override
    public ProviderTreeResult getObjects(final SessionController sessionController,
                                         final String source,
                                         final String query,
                                         final Collection<String> properties,
                                         final PropertyMap parameters,
                                         final PropertyArray sort,
                                         final PropertyArray filter,
                                         final int depth)
            throws ApiException {
        final ProviderTreeResult result = new ProviderTreeResult();

        final boolean prefixSort = parameters.getBoolean("prefixSort", false);
        final String prefixKey = parameters.getString("prefixKey");

        //Create the contexts
        SortingProviderContext.SortContext sortContext = null;
        if (prefixSort) {
            sortContext = SortableHandler.parseSortContext(sort, prefixKey, query);
        } else {
            sortContext = SortableHandler.parseSortContext(sort);
        }

        final SortingProviderContext.FilterContext filterContext = SortableHandler.parseFilterContext(filter);

        final SortingProviderContext providerContext = new SortingProviderContext(result.meta, sortContext, filterContext);

        //Set forced expansions
        PropertyArray expandParam = parameters.getArray("expand");
        // Forced expansions are handler IDs. Such nodes are opened whatever their depth or leaf
        // flag.
        if (expandParam != null) {
            Set<String> expand = new HashSet<>();
            for (Property property : expandParam) {
                expand.add(property.getString());
            }
            providerContext.put("expand", expand);
        }

        //Load the root
        final SortableHandler root = getRoot(sessionController, source, properties, providerContext, parameters);

        // The source serves as the root node ID. The cache lives for this request only and maps
        // handler IDs to their filtered children.
        result.root = handleRoot(sessionController, query, properties, providerContext, parameters, root, source, new HashMap<String, List<SortableHandler>>(), depth);

        return result;
    }

    /**
     * Builds one node and recurses into it. Node IDs are path-like: root "s" with child "a" and
     * grandchild "b" gives "s|a" and "s|a|b". children stays null for an unexpanded node and is an
     * empty list when the node is known to have no children.
     */
    private ProviderTreeResult.ProviderTreeResultNode handleRoot(final SessionController sessionController,
                                              final String query,
                                              final Collection<String> properties,
                                              final SortingProviderContext providerContext,
                                              final PropertyMap parameters,
                                              final SortableHandler root,
                                              final String rootNodeId,
                                              final Map<String, List<SortableHandler>> cache,
                                              final int depth)
            throws ApiException {
        final String id = root.getId(); //The result handler ID, forced expansions are referencing these IDs, not the absolute path ones
        final ProviderTreeResult.ProviderTreeResultNode result = new ProviderTreeResult.ProviderTreeResultNode(root, rootNodeId);
        result.leaf = isLeaf(sessionController, root, parameters);

        boolean checkOnly = false; //Only go below one level
        final Set<String> expand = (Set<String>)providerContext.get("expand");
        // A forced expansion skips both the leaf check and the depth limit.
        if (expand == null || !expand.contains(id)) {
            if (result.leaf) {
                //Leaf node, will not go further
                return result;
            } else if (depth <= 0) {
                //In lookahead mode, just check the one level deeper
                if (parameters.getBoolean("lookahead", true)) {
                    // At depth 0 or below, lookahead (default true) only probes whether children
                    // exist instead of returning at once.
                    checkOnly = true;
                } else {
                    return result;
                }
            }
        }

        //Fill the handlers
        boolean cached = true;
        // A handler ID met again in the same request reuses the cached, already filtered list
        // instead of gathering again.
        List<SortableHandler> handlers = cache.get(id);
        if (handlers == null) {
            if (checkOnly) {
                //Check only and do not go deeper
                if (!hasChildren(sessionController, root, query, providerContext, parameters)) {
                    // An empty list marks a checked node without children; otherwise children
                    // stays null.
                    result.children = new ArrayList<>(0);
                }
                return result;
            } else {
                //Really accumulate
                cached = false;
                handlers = new ArrayList<>();
                final long total = gatherChildren(sessionController, root, query, properties, providerContext, parameters, handlers);
                // With a total of 0 there is nothing to filter.
                if (total > 0 && providerContext.filterContext != null) {
                    List<SortableHandler> filteredHandlers = new ArrayList<>();
                    for (SortableHandler handler : handlers) {
                        if (handler.matches(providerContext.filterContext)) {
                            filteredHandlers.add(handler);
                        }
                    }
                    handlers = filteredHandlers;
                }
                // The list is cached before sorting but sorted in place below, so the cached entry
                // ends up sorted as well.
                cache.put(id, handlers);
            }
        }

        // Probe mode reaches this point only on a cache hit, so the cached size decides.
        if (checkOnly) {
            //Check only and do not go deeper
            if (handlers.size() <= 0) {
                result.children = new ArrayList<>(0);
            }
            return result;
        }

        //Initialize the children array depending on the number of handlers
        result.children = new ArrayList<>(handlers.size());

        if (handlers.isEmpty()) {
            //No children, done
            return result;
        } else {
            // Cached lists were already sorted when first gathered.
            if (!cached) {
                //Sort this time if necessary
                if (providerContext.sortContext != null) {
                    Collections.sort(handlers);
                }
            }

            for (SortableHandler handler : handlers) {
                final String childNodeId = rootNodeId + "|" + handler.getId();

                //Recursively add
                result.children.add(handleRoot(sessionController, query, properties, providerContext, parameters, handler, childNodeId, cache, depth - 1));
            }
        }

        return result;
    }

    /**
     * True if the root has at least one child that passes the filter context, or any child at all
     * when there is no filter. The full child list is always gathered.
     */
    protected boolean hasChildren(final SessionController sessionController,
                                  final SortableHandler root,
                                  final String query,
                                  final SortingProviderContext providerContext,
                                  final PropertyMap parameters)
            throws ApiException {
        final List<SortableHandler> handlers = new ArrayList<>();
        final long total = gatherChildren(sessionController, root, query, null, providerContext, parameters, handlers);
        if (providerContext.filterContext == null) {
            return total > 0;
        } else {
            if (total > 0) {
                for (SortableHandler handler : handlers) {
                    if (handler.matches(providerContext.filterContext)) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * @param all the collection to take the result from
     * @param result the result list to fill
     * @param start start index
     * @param limit max number of elements to be filled in the result list
     * @return total size of the filled result list
     */
    protected long slice(List<SortableHandler> all, List<SortableHandler> result, final int start, final int limit) {
        // With 12 elements, start 10 and limit 5, len is 12 and indices 10 and 11 are copied.
        final int len = Math.min(all.size(), start + limit);
        for (int i = start; i < len; i ++) {
            result.add(all.get(i));
        }
        // Returns the size of the whole list, not the number copied, so it can serve as the paging
        // total.
        return all.size();
    }

    /**
     * Gather the objects for this provider with the given parameters
     * NOTE! Use slice if you do not need to filtering done manually
     * @param query the query String from the request
     * @param providerContext the ProviderContext containing filterInfo and sortInfo/prefixKey if filtering and sorting is done on the server side
     * @param result the List for accumulating the results into
     * @param start the start index
     * @param limit the limit of objects to return
     * @return the total (not considering start and limit) of found objects for paging
     * @throws ApiException
     */
    protected long gatherObjects(final SessionController sessionController,
                                 final String source,
                                 final String query,
                                 final Collection<String> properties,
                                 final SortingProviderContext providerContext,
                                 final PropertyMap parameters,
                                 final List<SortableHandler> result,
                                 final int start,
                                 final int limit)
            throws ApiException {
        //To override
        return gatherObjects(sessionController, source, query, providerContext, parameters, result, start, limit);
    }

    /**
     * Default for providers without object lists. The overload with properties calls this one, so
     * subclasses may override either.
     */
    @Deprecated
    protected long gatherObjects(final SessionController sessionController,
                                 final String source,
                                 final String query,
                                 final SortingProviderContext providerContext,
                                 final PropertyMap parameters,
                                 final List<SortableHandler> result,
                                 final int start,
                                 final int limit)
            throws ApiException {
        throw new ApiNotImplementedException("This provider does not support object lists");
    }

    /**
     * Gets the root object for this provider if the provider supports that
     * @return the root object
     */
    protected SortableHandler getRoot(final SessionController sessionController,
                                      final String source,
                                      final Collection<String> properties,
                                      final SortingProviderContext providerContext,
                                      final PropertyMap parameters)
            throws ApiException {
        // Delegates to the overload without properties; overriding either one is enough.
        return getRoot(sessionController, source, providerContext, parameters);
    }

    @Deprecated
    protected SortableHandler getRoot(final SessionController sessionController,
                                      final String source,
                                      final SortingProviderContext providerContext,
                                      final PropertyMap parameters)
            throws ApiException {
        throw new ApiNotImplementedException("This provider does not support object trees");
    }

    /**
     * Gets a flag if the node is a leaf
     * Throws for a provider that does not support object trees
     * @param node the current node
     * @return true if the node is a leaf
     */
    protected boolean isLeaf(final SessionController sessionController, final SortableHandler node, final PropertyMap parameters)
            throws ApiException {
        throw new ApiNotImplementedException("This provider does not support object trees");
    }

    /**
     * Gathers children for the given root using sort and filter infos from the providerContext
     */
    protected long gatherChildren(final SessionController sessionController,
                                  final SortableHandler root,
                                  final String query,
                                  final Collection<String> properties,
                                  final SortingProviderContext providerContext,
                                  final PropertyMap parameters,
                                  final List<SortableHandler> result)
            throws ApiException {
        // Delegates to the overload without properties; overriding either one is enough.
        return gatherChildren(sessionController, root, query, providerContext, parameters, result);
    }

    @Deprecated
    protected long gatherChildren(final SessionController sessionController,
                                  final SortableHandler root,
                                  final String query,
                                  final SortingProviderContext providerContext,
                                  final PropertyMap parameters,
                                  final List<SortableHandler> result)
            throws ApiException {
        throw new ApiNotImplementedException("This provider does not support object trees");
    }

    /**
     * Gets a flag if the provider is able to do sorting and filtering by themselves
     * This flag must be overridden in any child provider that can handle it
     * @return if the provider can handle server side sorting and filtering by itself
     */
    boolean supportsSortingAndFiltering() {
        // Package-private, so only providers in this package can override it. Returning true makes
        // getObjects pass every request straight to gatherObjects.
        return false;
    }
}
