/*
 * Holds a request's parsed sort and filter state alongside the meta map handed to the base
 * context; SortingProvider builds one per request and reads both public fields back after
 * gathering, so a subclass may change them (for example, null them) to alter what is filtered and
 * sorted in memory.
 */
package valdator.api.object.providers;

import valdator.api.common.beans.common.PropertyMap;

import java.util.Map;

/**
 * Context containing information used by the {@link SortingProvider}
 * Use this in case you override the Provider
 */
public class SortingProviderContext extends BaseProviderContext {

    public static class SortContext {
        public String prefixKey;
        public String prefixValue;
        public Map<String, Boolean> sortInfo;

        /**
         * Joins prefix and sort entries with "-", in map iteration order; prefixKey "name",
         * prefixValue "ab" and sortInfo {name=true} give "name-ab-name-true-".
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            if (prefixKey != null) {
                sb.append(prefixKey);
                sb.append("-");
                sb.append(prefixValue);
                sb.append("-");
            }
            if (sortInfo != null) {
                for (Map.Entry<String, Boolean> entry : sortInfo.entrySet()) {
                    sb.append(entry.getKey());
                    sb.append("-");
                    sb.append(entry.getValue());
                    sb.append("-");
                }
            }
            return sb.toString();
        }
    }

    public static class FilterContext {
        public Map<String, String> filterInfo;
    }

    /**
     * Either may be null, meaning no sorting or no filtering was requested.
     */
    public SortContext sortContext;
    public FilterContext filterContext;

    public SortingProviderContext(final PropertyMap meta, final SortContext sortContext, final FilterContext filterContext) {
        super(meta);
        this.sortContext = sortContext;
        this.filterContext = filterContext;
    }
}
