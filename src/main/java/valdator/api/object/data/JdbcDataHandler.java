/*
 * Runs SQL statements stored in MetaDb under the given source path against a JDBC connection
 * opened for that source. Each public CRUD method picks a property suffix. readConfig loads that
 * statement along with the lower-case and timeout settings. The two fill methods and fillPredicate
 * then expand the statement's placeholder blocks with escaped request values. Reads turn each
 * result row into a map keyed by column label, while create, update and delete return the driver's
 * affected-row count. Each call opens its own connection and closes it in a finally block, so no
 * connection state is shared between calls.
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
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.commons.logging.Log;
import valdator.roi.common.utils.TemplateUtil;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.JdbcConnectionFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdbcDataHandler extends BaseDataHandler {

  @Override
  public int create(final valdator.roi.ejb.common.SessionController sc, final String source, final String query,
      final PropertyMap parameters) throws Exception {

    // Create shares the write path with update and delete. Only the MetaDb key of the statement
    // differs, here source + "/CreateQuery", and the result is the count from executeUpdate.
    return update(sc, source, query, parameters, "/CreateQuery");
  }

  @Override
  @ApiDoc(
      version = "1.0.0",
      group = Groups.OBJECT,
      category = Category.CORE_DATAHANDLER,
      summary = "handling data of a database source",
      notes = "The configuration of a in metadb saved sql data handler. Get data through a in metaDb pre defined sql select statement."
          + "<br />Following entries can/must be set:"
          + "<br />/Class: valdator.api.object.data.JdbcDataHandler"
          + "<br />/AllowedIdentity (optional): User or group (id or name) that is allowed to access this datasource"
          + "<br/>/Query: the select statement"
          + "<br />/Driver: (optional): JDBC-Driver"
          + "<br />/Url: url of the database"
          + "<br />/Username: login user name for the database"
          + "<br />/Password: login password for the database"
          + "<br />/LowerCaseKeys: return the keys in lower case"
          + "<br />/LowerCaseValues: return the values in lower case" + "<br /><br />Sample select statement:"
          + "<br />SELECT id as value,name as text, description as value1, UUID as value2 FROM globalobject "
          + "<br />$O[WHERE $P(name LIKE '%${query}%')$ $B(OR)$ $P(UUID like '%${query}%')$]$ LIMIT 1000<br />",
      nickname = "jdbchandler",
      position = 1
  )
  @ApiDocParams(
      values = {@ApiDocParam(
          name = "provider",
          desc = "the provider",
          arrayTypes = "data"
      ), @ApiDocParam(
          name = "query",
          desc = "value replacing the ${query} placeholder in query statement",
          required = false
      ), @ApiDocParam(
          name = "source",
          desc = "metadb path"
      )
      }
  )
  @ApiDocExclude(
      types = {"provider", "filer", "sort", "group", "start", "limit", "sessionId", "transactionId", "filter",
          "properties", "parameters"}
  )
  public List<Map<String, Object>> read(final valdator.roi.ejb.common.SessionController sc, final String source,
      final String query, final PropertyMap parameters) throws Exception {
    // Reads use the statement stored at source + "/Query" and return one map per result row.
    return query(sc, source, query, parameters, "/Query");
  }

  @Override
  public int update(final valdator.roi.ejb.common.SessionController sc, final String source, final String query,
      final PropertyMap parameters) throws Exception {
    return update(sc, source, query, parameters, "/UpdateQuery");
  }

  @Override
  public int delete(final valdator.roi.ejb.common.SessionController sc, final String source, final String query,
      final PropertyMap parameters) throws Exception {
    return update(sc, source, query, parameters, "/DeleteQuery");
  }

  /**
   * Loads and fills the statement before connecting, so a configuration or template error never
   * opens a connection. Connection and SQL failures are both rethrown as
   * ApiInternalServerErrorException with the cause attached.
   */
  private List<Map<String, Object>> query(final valdator.roi.ejb.common.SessionController sc, final String source,
      final String query, final PropertyMap parameters, final String type) throws Exception {
    Config config = readConfig(sc, source, query, parameters, type);

    List<Map<String, Object>> result = new ArrayList<>();

    Connection connection = null;
    try {
      connection = JdbcConnectionFactory.getConnection(sc, source);
    } catch (Exception e) {
      throw new ApiInternalServerErrorException("Could not connect to database", e);
    }

    ResultSet rs = null;
    try {
      Statement stmt = connection.createStatement(
          ResultSet.TYPE_FORWARD_ONLY,
          ResultSet.CONCUR_READ_ONLY);
      // Zero or a negative value, including the default of -1 when /Timeout is unset, leaves the
      // driver's own timeout in place. Positive values are seconds, as JDBC defines them.
      if (config.timeout > 0) {
        stmt.setQueryTimeout(config.timeout);
      }
      rs = stmt.executeQuery(config.sqlQuery);

      ResultSetMetaData metaData = rs.getMetaData();
      int columnCount = metaData.getColumnCount();
      // Labels are resolved once per query rather than once per row. JDBC columns are 1-based,
      // hence i + 1 here and in getObject.
      String[] columnLabels = new String[columnCount];
      for (int i = 0; i < columnCount; i++) {
        // Keys are lowercased unless /LowerCaseKeys holds something other than true, so SELECT
        // name AS Text yields the key "text" by default.
        if (config.lowerCaseKeys) {
          columnLabels[i] = metaData.getColumnLabel(i + 1).toLowerCase();
        } else {
          columnLabels[i] = metaData.getColumnLabel(i + 1);
        }
      }

      Map<String, Object> row;
      while (rs.next()) {
        // A fresh map is built for each row. If two columns share a label, the later column's
        // value overwrites the earlier one in that row.
        row = new HashMap<String, Object>();
        for (int i = 0; i < columnCount; i++) {
          row.put(columnLabels[i], rs.getObject(i + 1));
        }
        result.add(row);
      }

    } catch (SQLException e) {
      throw new ApiInternalServerErrorException("Error executing SQL query " + config.sqlQuery, e);
    } finally {
      try {
        connection.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (rs != null) {
        try {
          rs.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    return result;
  }

  /**
   * Shared by create, update and delete. type selects the MetaDb key suffix of the statement, and
   * the same placeholder filling as for reads applies.
   */
  private int update(final valdator.roi.ejb.common.SessionController sc, final String source, final String query,
      final PropertyMap parameters, final String type) throws Exception {
    // read the configuration first, so a failure here cannot leave an open connection behind
    Config config = readConfig(sc, source, query, parameters, type);
    Connection connection = null;
    try {
      connection = JdbcConnectionFactory.getConnection(sc, source);
    } catch (final Exception e) {
      throw new ApiInternalServerErrorException("Could not connect to database", e);
    }

    try {
      Statement stmt = connection.createStatement(
          ResultSet.TYPE_FORWARD_ONLY,
          ResultSet.CONCUR_READ_ONLY);
      if (config.timeout > 0) {
        stmt.setQueryTimeout(config.timeout);
      }
      // Returns the affected-row count reported by the driver. The finally block still closes the
      // connection after this value is computed.
      return stmt.executeUpdate(config.sqlQuery);
    } catch (SQLException e) {
      throw new ApiInternalServerErrorException("Error executing SQL query " + config.sqlQuery, e);
    } finally {
      try {
        connection.close();
      } catch (final Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Per-call settings read from MetaDb. The defaults apply when the matching entry is absent or
   * empty.
   */
  private static class Config {

    public String sqlQuery;
    public int timeout = -1;
    public boolean lowerCaseKeys = true;
    /**
     * Controls lowercasing of the incoming filter or parameter values written into the statement,
     * not of the returned column values. The ${query} value is never lowercased.
     */
    public boolean lowerCaseValues = true;
  }

  private Config readConfig(final valdator.roi.ejb.common.SessionController sc, final String source,
      final String query, final PropertyMap parameters, final String type) throws Exception {

    Config result = new Config();

    try {
      MetaDb metaDb = sc.getMetaDbInstance();
      // If MetaDb yields no value for the statement key, this index access throws. The catch below
      // then reports it as a configuration error instead of carrying a null statement forward.
      result.sqlQuery = metaDb.getSimplePropertyValue(source + type)[0];
      String[] lowerCaseKeysArr = metaDb.getSimplePropertyValue(source + "/LowerCaseKeys");
      if (lowerCaseKeysArr != null && lowerCaseKeysArr.length > 0) {
        // Boolean.parseBoolean treats anything other than a case-insensitive "true" as false, so
        // any other text turns lowercasing off.
        result.lowerCaseKeys = Boolean.parseBoolean(lowerCaseKeysArr[0]);
      }
      String[] lowerCaseValuesArr = metaDb.getSimplePropertyValue(source + "/LowerCaseValues");
      if (lowerCaseValuesArr != null && lowerCaseValuesArr.length > 0) {
        result.lowerCaseValues = Boolean.parseBoolean(lowerCaseValuesArr[0]);
      }
      String[] timeoutArr = metaDb.getSimplePropertyValue(source + "/Timeout");
      if (timeoutArr != null && timeoutArr.length > 0) {
        // A non-numeric value throws NumberFormatException, which is also reported as a
        // configuration error.
        result.timeout = Integer.parseInt(timeoutArr[0]);
      }
    } catch (Exception e1) {
      throw new ApiInternalServerErrorException("Could not read configuration for JDBC data source at " + source, e1);
    }
    // Filling runs outside the try, so template errors propagate as thrown instead of being
    // reported as configuration errors.
    result.sqlQuery = fill(result.sqlQuery, query, parameters, result.lowerCaseValues);
    Log.debug(result.sqlQuery);

    return result;
  }

  /**
   * Builds the placeholder map, then expands $TYPE[...]$ blocks if the statement has any, and
   * otherwise hands the whole statement to TemplateUtil. Example: with query "ab", $O[WHERE
   * $P(name LIKE '%${query}%')$ $B(OR)$ $P(UUID like '%${query}%')$]$ becomes WHERE name LIKE
   * '%ab%' OR UUID like '%ab%'. With no query, both predicates fail and the whole optional block
   * disappears.
   */
  private static String fill(final String where, final String query, PropertyMap parameters, final boolean lowercase) throws Exception {
    Map<String, String> queries = new HashMap<String, String>();
    // A nested "filter" map replaces the top-level parameters entirely, so placeholders come from
    // only one of the two.
    PropertyMap filter = parameters.getMap("filter");
    if (filter != null) {
      parameters = filter;
    }

    // Null or empty values are left out of the map, so predicates that refer to them are dropped
    // rather than filled with nothing.
    for (final String column : parameters.keySet()) {
      final String value = parameters.getString(column);
      if (value != null && value.length() > 0) {
        if (lowercase) {
          // Lowercasing happens before escaping. Both branches double single quotes, so O'Brien
          // becomes O''Brien.
          queries.put(column, escapeLiteral(value.toLowerCase()));
        } else {
          queries.put(column, escapeLiteral(value));
        }
      }
    }
    // The query argument is stored under the key "query", overriding any parameter of that name.
    // It is escaped but never lowercased.
    if (query != null && query.length() > 0) {
      queries.put("query", escapeLiteral(query));
    }

    // Matches $TYPE[content]$, where TYPE is everything up to the opening bracket and content
    // stops at the first ]. Blocks therefore cannot nest or contain ].
    Pattern p = Pattern.compile("\\$([^\\(]*)\\[([^\\]]*)\\]\\$");
    Matcher m = p.matcher(where);
    if (m.find()) {
      int lastEnd = 0;
      StringBuilder builder = new StringBuilder();
      do {
        builder.append(where.substring(lastEnd, m.start()));
        lastEnd = m.end();

        String type = m.group(1);
        String content = m.group(2);

        // An empty type, MANDATORY or M keeps the block even when none of its predicates fill. A
        // type matching none of the listed names leaves nothing for that block in the output.
        if (type.length() == 0 || "MANDATORY".equals(type) ||
            "M".equals(type)) {
          builder.append(fill(content, queries, false));
        } else if ("OPTIONAL".equals(type) || "O".equals(type)) {
          // A null result means no predicate in the optional block could be filled, so nothing is
          // appended for it.
          String optional = fill(content, queries, true);
          if (optional != null) {
            builder.append(optional);
          }
        }
      } while (m.find());
      builder.append(where.substring(lastEnd));
      return builder.toString();
    }

    // Reached only when the statement has no block markers. TemplateUtil then fills it from the
    // same escaped map.
    return TemplateUtil.fillTemplate(queries, where, true);
  }

  /**
   * Doubles backslashes, then single quotes, for use inside '...' SQL literals: it's becomes
   * it''s.
   */
  private static String escapeLiteral(final String value) {
    return value.replace("\\", "\\\\").replace("'", "''");
  }

  /**
   * Expands $P(...)$ predicates and $B(...)$ connectors inside one block. It returns null only for
   * an optional block in which no predicate was filled.
   */
  private static String fill(final String sub, final Map<String, String> queries, final boolean optional) {
    // Lazy groups end each marker at the first )$, so a predicate may contain ${...} and
    // parentheses as long as it does not contain )$.
    Pattern p = Pattern.compile("\\$(.+?)\\((.+?)\\)\\$");
    Matcher m = p.matcher(sub);
    if (m.find()) {
      int replaced = 0;
      int lastEnd = 0;
      String between = null;
      StringBuilder builder = new StringBuilder();
      do {
        builder.append(sub.substring(lastEnd, m.start()));
        lastEnd = m.end();

        String type = m.group(1);
        String content = m.group(2);

        // An unfilled predicate is dropped, but a pending connector is kept and placed before the
        // next predicate that does fill.
        if ("PREDICATE".equals(type) || "P".equals(type)) {
          content = fillPredicate(content, queries);
          if (content != null) {
            // A connector is written only between two filled predicates. For P1 filled, P2 empty
            // and P3 filled, with B(OR) after P1 and after P2, the text is P1 OR P3, apart from
            // whitespace.
            if (between != null) {
              builder.append(between + " ");
              between = null;
            }
            builder.append(content);
            ++replaced;
          }
        } else if ("BETWEEN".equals(type) || "B".equals(type)) {
          // Connectors before the first filled predicate are ignored, so a block never starts with
          // a connector. One after the last filled predicate is never written.
          if (replaced > 0) {
            between = content;
          }
        }
      } while (m.find());
      if (optional && !(replaced > 0)) {
        return null;
      }
      builder.append(sub.substring(lastEnd));
      return builder.toString();
    }

    // A block without any $P or $B markers is dropped when optional and kept verbatim when
    // mandatory.
    if (optional) {
      return null;
    }

    return sub;
  }

  /**
   * Replaces every ${name} with its escaped value and returns null as soon as one name has no
   * non-empty value, which is how a predicate is dropped. A predicate without placeholders is
   * returned unchanged and counts as filled.
   */
  private static String fillPredicate(String str, final Map<String, String> queries) {
    Pattern p = Pattern.compile("\\$\\{(.+?)\\}");
    Matcher m = p.matcher(str);
    if (m.find()) {
      int lastEnd = 0;
      StringBuilder builder = new StringBuilder();
      do {
        builder.append(str.substring(lastEnd, m.start()));
        lastEnd = m.end();

        String value = queries.get(m.group(1));
        if (value == null || value.length() <= 0) {
          return null;
        }
        builder.append(value);
      } while (m.find());
      builder.append(str.substring(lastEnd));
      return builder.toString();
    }
    return str;
  }
}
