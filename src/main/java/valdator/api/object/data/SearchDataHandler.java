/*
 * Answers a read by running search queries configured in MetaDb against the search index, then
 * mapping hits to value/text pairs or facet values. Settings are read first. Next, the incoming
 * query becomes a prefix-search term and string filter values are quoted; both feed the
 * placeholders of each configured query. The usable queries are combined, and one of three paths
 * runs: a plain id search, a sorted advanced search, or a facet search when /Facet is set.
 */
package valdator.api.object.data;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.utils.Objects;
import valdator.roi.common.utils.Beans;
import valdator.roi.common.utils.TemplateUtil;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.searchengine.SortInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A metadb datahandler used for searching the index.
 * Config options are:
 * <ul>
 *   <li>Query List&lt;String&gt;, the search queries; required</li>
 *   <li>Value String, name of the property used for each map in results as value, defaults to object name</li>
 *   <li>Text String, name of the property used for each map in results as text, defaults to object name</li>
 *   <li>Limit Integer, max. results to return, defaults to 100</li>
 *   <li>Sort String, property used for sorting the results</li>
 *   <li>Facet String, property to use as base for facet data</li>
 *   <li>FacetSort String, how to sort facet results</li>
 * </ul>
 * Placeholders in the queries are filled with the escaped incoming query (as "query") and the values of the
 * incoming filter. Queries whose placeholders cannot be filled are skipped.
 */
public class SearchDataHandler extends BaseDataHandler {

  @Override
  public List<Map<String, Object>> read(final valdator.roi.ejb.common.SessionController sc, final String source,
      String query, final PropertyMap parameters) {
    final String[] queries;
    final String sortProp;
    final String facetProp;
    String facetSort;
    final String valueProp;
    final String textProp;
    int limit;
    try {
      final MetaDb metaDb = sc.getMetaDbInstance();
      // Every value of /Query is used. Only a missing entry raises the error below; an empty list
      // just produces an empty result.
      queries = metaDb.getSimplePropertyValue(source + "/Query");
      sortProp = metaDb.getString(source + "/Sort");
      facetProp = metaDb.getString(source + "/Facet");
      facetSort = metaDb.getString(source + "/FacetSort");
      // Value and Text name bean properties read from each found object, and both default to name.
      valueProp = metaDb.getString(source + "/Value", "name");
      textProp = metaDb.getString(source + "/Text", "name");
      limit = metaDb.getInt(source + "/Limit", 100);
    } catch (Exception e) {
      throw ApiException.get(e);
    }
    if (queries == null) {
      throw new ApiMissingParameterException("Missing Query at " + source);
    }

    Map<String, Object> data = new HashMap<>();
    // Each whitespace-separated word of the trimmed, escaped query gets a trailing *, so "foo bar"
    // becomes (foo* bar* ) if escape leaves those words unchanged. A null or empty query leaves
    // "query" unset.
    if (query != null && !query.isEmpty()) {
      query = query.trim();
      try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandlerDefault()) {
        if (indexHandler.supportsAdvancedSearch()) {
          String str = indexHandler.escape(query);
          StringBuilder queryBuilder = new StringBuilder("(");
          for (String part : str.split("\\s+")) {
            queryBuilder.append(part);
            queryBuilder.append("* ");
          }
          queryBuilder.append(")");
          data.put("query", queryBuilder.toString());
        } else {
          // Without advanced search, the escaped query forms one term with a single trailing
          // wildcard.
          data.put("query", "(" + indexHandler.escape(query) + "*)");
        }
      } catch (Exception e) {
        throw ApiException.get(e);
      }
    }
    PropertyMap filter = parameters.getMap("filter");
    if (filter != null) {
      for (final Map.Entry<String, Property> entry : filter.entrySet()) {
        final Property prop = entry.getValue();
        if (prop == null) {
          continue;
        }
        Object value = prop.getObject();
        // Null and empty filter values are skipped, so their placeholders stay unfilled.
        if (value == null || (value instanceof String && ((String)value).isEmpty())) {
          continue;
        }
        if (value instanceof String) {
          // Strings become quoted phrases with backslashes and double quotes escaped, so a"b
          // becomes "a\"b". Non-string values are inserted as they are.
          value = "\"" + ((String)value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        data.put(entry.getKey(), value);
      }
    }

    try {
      StringBuilder sb = null;
      for (String q : queries) {
        // A query without placeholders is always kept. One with placeholders is kept only if
        // filling leaves none behind.
        if (TemplateUtil.hasPlaceholders(q)) {
          q = TemplateUtil.fillTemplate(data, q);
          if (TemplateUtil.hasPlaceholders(q)) {
            continue;
          }
        }
        if (sb == null) {
          sb = new StringBuilder();
        } else {
          sb.append(" ");
        }
        // Each kept query is wrapped in parentheses and joined with a single space, so a and b
        // become (a) (b).
        sb.append("(" + q + ")");
      }
      // If every query was skipped, no search runs and the result is empty.
      if (sb == null) {
        return new ArrayList<>();
      }
      if (facetProp == null) {
        if (sortProp == null) {
          // Without facet or sort, the index returns up to limit ids in its own order.
          List<String> ids = sc.indexSearch(sb.toString(), limit);
          if (ids == null) {
            return new ArrayList<>();
          }

          List<Map<String, Object>> result = new ArrayList<>(ids.size());
          for (String id : ids) {
            // Ids whose object cannot be loaded are skipped, so fewer than limit rows may come
            // back.
            GlobalObjectClientBean object = (GlobalObjectClientBean) Objects.tryFind(sc, id);
            if (object == null) {
              continue;
            }
            Map<String, Object> row = new HashMap<>();
            row.put("value", Beans.get(sc, object, valueProp));
            row.put("text", Beans.get(sc, object, textProp));
            result.add(row);
          }
          return result;
        }
        // With a sort property, the advanced search returns only the id field per row, capped at
        // limit rows.
        List<Map<String, AttributeInfo>> items = sc.prepareAdvancedSearch(sb.toString()).rows(limit).sort(new SortInfo(sortProp, true))
            .search("id").rows;
        List<Map<String, Object>> result = new ArrayList<>(items.size());
        for (Map<String, AttributeInfo> item : items) {
          final AttributeInfo id = item.get("id");
          if (id == null || id.value == null) {
            continue;
          }
          GlobalObjectClientBean object = (GlobalObjectClientBean) Objects.tryFind(sc, id.value.toString());
          if (object == null) {
            continue;
          }
          Map<String, Object> row = new HashMap<>();
          row.put("value", Beans.get(sc, object, valueProp));
          row.put("text", Beans.get(sc, object, textProp));
          result.add(row);
        }
        return result;
      }
      // Facet searches request zero document rows and only facet values with a count of at least
      // one. At most limit values are returned, and missing values are excluded.
      final String facetPropInIndex = facetProp.toLowerCase();
      Map<String, Long> values = (Map) sc.prepareAdvancedSearch(sb.toString()).rows(0L).facetFields(facetPropInIndex).facetMinCount(1L)
          .facetLimit(limit).facetMissing(false).facetSort(facetSort).search().facetFields.get(facetPropInIndex);
      if (values == null) {
        return new ArrayList<>();
      }
      List<Map<String, Object>> result = new ArrayList<>(values.size());
      // Each facet value serves as both value and text. The counts are discarded, and the order
      // follows the returned map.
      for (Map.Entry<String, Long> entry : values.entrySet()) {
        final String value = entry.getKey();
        Map<String, Object> row = new HashMap<>();
        row.put("value", value);
        row.put("text", value);
        result.add(row);
      }
      return result;
    } catch (Exception e) {
      // Search and bean-access failures are rethrown through ApiException.get.
      throw ApiException.get(e);
    }
  }
}
