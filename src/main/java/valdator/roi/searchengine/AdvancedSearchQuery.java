/*
 * Fluent builder for one advanced search: each setter records an option and returns this, then
 * search runs the query. search stores the requested properties and opens the index handler for
 * the session. It then passes the whole query to advancedSearch, which reads the options back
 * through the getters. The handler is closed even if the search fails.
 */
package valdator.roi.searchengine;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.statistic.searchengine.DocumentServiceSearchEngineSearchSystemStatistic;

import java.util.Collection;

public class AdvancedSearchQuery {

    private final SessionController sessionController;
    /**
     * Constructors that take no handler create a new one per query through IndexHelper, all
     * reporting to the shared static statistic holder.
     */
    private final IndexHandlerInterface indexHandler;
    private final String query;
    private String[] filter;
    private SortInfo[] sort;
    private long start;
    /**
     * Defaults: start 0 and rows 10, with no cursor. Deleted documents are excluded, and facets
     * are off with a minimum count of 0 and a limit of 100.
     */
    private long rows = 10;
    private boolean withCursor;
    private String cursor;
    private boolean includeDeleted;
    private boolean facet;
    private String[] facetFields;
    private long facetMinCount;
    private long facetLimit = 100;
    private boolean facetMissing;
    private String facetSort;
    private String[] properties;

    /**
     * One statistic object is shared by all instances of this class.
     */
    private static final DocumentServiceSearchEngineSearchSystemStatistic statisticHolder = new DocumentServiceSearchEngineSearchSystemStatistic();

    public AdvancedSearchQuery(final SessionController sessionController) {
        this(sessionController, IndexHelper.getIndexHandler(statisticHolder), null);
    }

    public AdvancedSearchQuery(final SessionController sessionController, final IndexHandlerInterface indexHandler) {
        this(sessionController, indexHandler, null);
    }

    public AdvancedSearchQuery(final SessionController sessionController, final String query) {
        this(sessionController, IndexHelper.getIndexHandler(statisticHolder), query);
    }

    public AdvancedSearchQuery(final SessionController sessionController, final IndexHandlerInterface indexHandler, final String query) {
        this.sessionController = sessionController;
        this.indexHandler = indexHandler;
        this.query = query;
    }

    /**
     * Array arguments are stored as given, not copied, so later changes to the caller's array
     * alter the query.
     */
    public AdvancedSearchQuery filter(final String... filter) {
        this.filter = filter;
        return this;
    }

    public AdvancedSearchQuery sort(final SortInfo... sort) {
        this.sort = sort;
        return this;
    }

    public AdvancedSearchQuery start(final long start) {
        this.start = start;
        return this;
    }

    public AdvancedSearchQuery rows(final long rows) {
        this.rows = rows;
        return this;
    }

    public AdvancedSearchQuery cursor(final boolean withCursor) {
        this.withCursor = withCursor;
        return this;
    }

    /**
     * Passing a cursor value also turns cursor mode on. A later cursor(false) clears the flag but
     * keeps the stored cursor string.
     */
    public AdvancedSearchQuery cursor(final String cursor) {
        this.withCursor = true;
        this.cursor = cursor;
        return this;
    }

    public AdvancedSearchQuery includeDeleted(final boolean includeDeleted) {
        this.includeDeleted = includeDeleted;
        return this;
    }

    /**
     * Setting facet fields is what switches faceting on; the other facet setters only tune it and
     * do not set the flag.
     */
    public AdvancedSearchQuery facetFields(final String... facetFields) {
        this.facet = true;
        this.facetFields = facetFields;
        return this;
    }

    public AdvancedSearchQuery facetMinCount(final long facetMinCount) {
        this.facetMinCount = facetMinCount;
        return this;
    }

    public AdvancedSearchQuery facetLimit(final long facetLimit) {
        this.facetLimit = facetLimit;
        return this;
    }

    public AdvancedSearchQuery facetMissing(final boolean facetMissing) {
        this.facetMissing = facetMissing;
        return this;
    }

    public AdvancedSearchQuery facetSort(final String facetSort) {
        this.facetSort = facetSort;
        return this;
    }

    /**
     * The handler is opened and closed on each call, so one query object can be searched
     * repeatedly. Each call overwrites the properties from the previous one.
     */
    public AdvancedSearchResult search(final String... properties) throws Exception {
        this.properties = properties;
        indexHandler.openForSearch(sessionController);
        try {
            return indexHandler.advancedSearch(this);
        } finally {
            indexHandler.close();
        }
    }

    /**
     * A null collection throws NullPointerException before the handler is opened.
     */
    public AdvancedSearchResult search(final Collection<String> properties) throws Exception {
        return search(properties.toArray(new String[properties.size()]));
    }

    public String getQuery() {
        return query;
    }

    public String[] getFilter() {
        return filter;
    }

    public SortInfo[] getSort() {
        return sort;
    }

    public long getStart() {
        return start;
    }

    public long getRows() {
        return rows;
    }

    public boolean isWithCursor() {
        return withCursor;
    }

    public String getCursor() {
        return cursor;
    }

    public boolean isIncludeDeleted() {
        return includeDeleted;
    }

    public String[] getProperties() {
        return properties;
    }

    public boolean isFacet() {
        return facet;
    }

    public String[] getFacetFields() {
        return facetFields;
    }

    public long getFacetMinCount() {
        return facetMinCount;
    }

    public long getFacetLimit() {
        return facetLimit;
    }

    public boolean isFacetMissing() {
        return facetMissing;
    }

    public String getFacetSort() {
        return facetSort;
    }

}
