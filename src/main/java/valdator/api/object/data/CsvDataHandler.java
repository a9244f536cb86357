/*
 * Reads rows from a CSV source configured under a MetaDb path and returns those whose columns
 * match the request's query and filter patterns. read resolves the source, either an object named
 * by /PathOrId or text in the path's /Data entry, and gathers optional settings with defaults. It
 * builds a column-to-pattern map, asks parseCsv for the parsed rows and keeps the matching ones.
 * parseCsv caches parses by object UUID under one static lock and re-parses when the content
 * modification date is newer.
 */
package valdator.api.object.data;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.utils.Objects;
import valdator.commons.cache.GenericCache;
import valdator.commons.system.SystemProperties;
import valdator.commons.utils.CSVParser;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsvDataHandler extends BaseDataHandler {

   /**
    * Returns a new map for every matching row, so callers may change rows without touching cached
    * parses. Only the "filter" map inside parameters supplies column patterns.
    */
   @Override
   @ApiDoc(version = "1.0.0", group = Groups.OBJECT, category = Category.CORE_DATAHANDLER, summary = "handling data of a csv data source", notes =
         "Get rows of a in metaDb defined csv file which column names equals with a parameter " +
           "name " +
         "and the related column value contains the related paramter value, " +
           "or a in metaDb in /QueryColumn " +
               "defined column contains the in query defined value." +
           "<br />The csv data source must be defined in the property entry " +
               "\"PathOrId\"." +
           "<br />A property entry with the name \"Class\" and value \"valdator.api.object.data.CsvDataHandler\" must be set." +
           "<br /><br />" +
           "Following property entries can be set:" +
           "<br /><br />" +
           "/Class: valdator.api.object.data.CsvDataHandler<br />" +
           "/AllowedIdentity (optional): User or group (id or name) that is allowed to access this datasource<br/>" +
           "/Delimiter: delimiter in the data source, default \";\"<br/>" +
           "/Quote: Quote type, default \" \" \"<br />" +
           "/Encoding: enconding type of the data source, default: UTF-8<br />" +
           "/WithHeader: return the header of a column " +
           "default: true<br />" +
           "/QueryColumn: name of the column that should be queried over the \"query\" parameter<br />",
           nickname="csvhandler", position = 1)
   @ApiDocParams(values = {
           @ApiDocParam(name = "provider", desc = "the provider", arrayTypes = "data"),
           @ApiDocParam(name = "query", desc = "syntax pattern of the value of the in metaDb defined QueryColumn", required = false),
           @ApiDocParam(name = "parameters", desc = "additional parameters to set." +
                   " <br />\"column name: \"column value (name syntax pattern)\"", required = false,
                         modelName = "DataParameters"),
           @ApiDocParam(name = "source", desc = "metadb path")
         })
   @ApiDocExclude(types = {"provider",
     "filer",
     "sort",
     "group",
     "start",
     "limit",
     "sessionId",
     "transactionId",
     "filter",
     "properties"})
  public List<Map<String, Object>> read(SessionController sessionController, String metaDbPath, String query,
                                        PropertyMap parameters) throws ApiException, IOException {
    List<Map<String, Object>> result = new ArrayList<>();
    // Stays null when /PathOrId yields null, which switches to the /Data fallback below.
    String id = null;
    MetaDb metaDb = null;
    try {
      metaDb = sessionController.getMetaDbInstance();
      // CSV data source can either be defined by an object ID or content
      id = metaDb.getString(metaDbPath + "/PathOrId");
    } catch (Exception e) {
      // A failure to get the MetaDb or to read /PathOrId ends the call before any defaults apply.
      throw new ApiInternalServerErrorException("Could not read configuration for CSV data source at " +
                                                                                      metaDbPath, e);
    }
    char delimiter = ';';
    char quote = '"';
    String encoding = "UTF-8";
    boolean withHeader = true;
    String queryColumn = null;
    boolean exact = false;
    boolean caseSensitive = false;
    if (id == null) {
      try {
        // ... or by data stored in the MetaDb
        if (metaDb.getSimplePropertyValue(metaDbPath + "/Data") == null) {
          throw new ApiMissingParameterException("Missing PathOrId or Data in configuration for CSV data source at "
                                          + metaDbPath);
        }
      } catch (Exception e ) {
        ApiException.handle(e);
      }
      // defaults for Data
      encoding = SystemProperties.getCharsetName();
      // For example, metaDbPath "MyCsv" gives "/valdator/ngos/MetaDb/MyCsv/Data".
      id = "/valdator/ngos/MetaDb/" + metaDbPath +"/Data";
    }
    // Each optional setting is read in its own try, and every exception is dropped. A missing
    // entry, an empty array or an empty string keeps the default, because charAt(0) throws on an
    // empty string. For example, /Delimiter "," gives ',' while "" keeps ';'.
    try {
      delimiter = metaDb.getSimplePropertyValue(metaDbPath + "/Delimiter")[0].charAt(0);
    } catch (Exception e ) {
    }
    try {
      quote = metaDb.getSimplePropertyValue(metaDbPath + "/Quote")[0].charAt(0);
    } catch (Exception e ) {
    }
    try {
      encoding = metaDb.getSimplePropertyValue(metaDbPath + "/Encoding")[0];
    } catch (Exception e ) {
    }
    try {
      // parseBoolean is true only for "true" in any case, so /WithHeader "yes" turns the header
      // off.
      withHeader = Boolean.parseBoolean(metaDb.getSimplePropertyValue(metaDbPath + "/WithHeader")[0]);
    } catch (Exception e ) {
    }
    try {
      queryColumn = metaDb.getSimplePropertyValue(metaDbPath + "/QueryColumn")[0];
    } catch (Exception e ) {
    }
    try {
      exact = Boolean.parseBoolean(metaDb.getSimplePropertyValue(metaDbPath + "/Exact")[0]);
    } catch (Exception e ) {
    }
    try {
      caseSensitive = Boolean.parseBoolean(metaDb.getSimplePropertyValue(metaDbPath + "/CaseSensitive")[0]);
    } catch (Exception e ) {
    }

    // Maps each column name to the pattern its value must meet; a row is kept only if every entry
    // passes.
    Map<String, String> queries = new HashMap<>();
    // Without /QueryColumn, a non-empty query is ignored.
    if (queryColumn != null && query != null && !query.isEmpty()) {
      if (!caseSensitive) {
        query = query.toLowerCase();
      }
      queries.put(queryColumn, query);
    }
    // Filter entries go in after the query, so a filter on the query column replaces the query
    // pattern; empty filter values add no condition.
    PropertyMap filter = parameters.getMap("filter");
    if (filter != null) {
      for (String column: filter.keySet()) {
        String value = filter.getString(column);
        if (value != null && !value.isEmpty()) {
          if (!caseSensitive) {
            value = value.toLowerCase();
          }
          queries.put(column, value);
        }
      }
    }

    List<Map<String, String>> parserResult =
      parseCsv(sessionController, id, delimiter, quote, withHeader, encoding);
    for (Map<String, String> srcRow: parserResult) {
      // check if all queries match
      boolean match = true;
      for (Map.Entry<String, String> queryEntry: queries.entrySet()) {
        String value = srcRow.get(queryEntry.getKey());
        // A null or empty cell passes its condition. Example with substring matching,
        // case-insensitive, pattern City→"ber": "Berlin" becomes "berlin", contains "ber" and is
        // kept; "Rome" is dropped; an empty City is kept.
        if (value != null && !value.isEmpty()) {
          if (!caseSensitive) {
            value = value.toLowerCase();
          }
          // With /Exact true the whole value must equal the pattern, so "berlin" no longer matches
          // "ber".
          if (exact) {
            if (!value.equals(queryEntry.getValue())) {
              match = false;
              break;
            }
          } else {
            if (!value.contains(queryEntry.getValue())) {
              match = false;
              break;
            }
          }
        }
      }
      if (match) {
        // The copy gives the result Object values and keeps later changes, such as
        // DataHandlerFactory.translate, away from cached rows.
        Map<String, Object> dstRow = new HashMap<>(srcRow.size());
        dstRow.putAll(srcRow);
        result.add(dstRow);
      }
    }
    return result;
  }

  /**
   * One lock covers every cache lookup and parse, so the same object is never parsed twice at
   * once; parses of different objects also wait on each other.
   */
  private static Object cacheSyncObject = new Object();

  /**
   * Pairs a parse with the content date it came from, to tell when the cached rows are stale.
   */
  private static class CacheEntry {
    public Date lastModifyDate;
    List<Map<String, String>> parserResult;
  }

  /**
   * The returned list may be shared through the cache with other callers, so it must not be
   * modified.
   */
  public static List<Map<String, String>> parseCsv(SessionController sessionController, String id,
                                                    char delimiter, char quote, boolean withHeader, String encoding) throws ApiException {
    ContentInterface ci = (ContentInterface) Objects.findObject(sessionController, id);

    Date lastModifyDate;
    try {
      // Replaces id with the UUID so the cache key is the same however the object was named.
      id = ci.getUUID();
      lastModifyDate = ci.getLastContentModifyDate();
    } catch (Exception e) {
      throw new ApiInternalServerErrorException("Could not get last content modification date for object " + id, e);
    }
    // GenericCache for parsed CSV data
    GenericCache gc = GenericCache.getInstance("CsvDataHandler", Integer.MAX_VALUE, 3600000, 3600000);
    synchronized (cacheSyncObject) {
      CacheEntry cacheEntry = (CacheEntry) gc.get(id);
      // Re-parses only when there is no entry or its date is strictly earlier; an equal date
      // reuses the cached rows.
      if (cacheEntry == null || cacheEntry.lastModifyDate.before(lastModifyDate)) {
        InputStream is = null;
        try {
          is = ci.getContentStream();
        } catch (Exception e) {
          throw new ApiInternalServerErrorException("Could not get input stream for object " + id, e);
        }
        CSVParser csvParser = new CSVParser(delimiter, quote);
        try {
          List<Map<String, String>> parserResult = csvParser.parseCSV(is, withHeader, encoding);
          cacheEntry = new CacheEntry();
          cacheEntry.lastModifyDate = lastModifyDate;
          cacheEntry.parserResult = parserResult;
          gc.put(id, cacheEntry);
          // The finally block still runs after this return and closes the stream.
          return parserResult;
        } catch (Exception e) {
          // A failed parse caches nothing, so the next call tries again.
          ApiException.handle(e);
        } finally {
          // Close errors are dropped so they cannot replace the result or an exception already in
          // flight.
          if (is != null) {
            try {
              is.close();
            } catch (IOException e) {
            }
          }
        }
      } else {
        return cacheEntry.parserResult;
      }
      return null;
    }
  }
}
