/*
 * Plain result holder whose public fields are filled by the handler's advancedSearch
 * implementation. It has no behaviour of its own.
 */
package valdator.roi.searchengine;

import valdator.roi.ejb.common.AttributeInfo;

import java.util.List;
import java.util.Map;

public class AdvancedSearchResult {

    public long total;
    public String nextCursor;
    public List<Map<String, AttributeInfo>> rows;
    public Map<String, Map<String, Long>> facetFields;

}
