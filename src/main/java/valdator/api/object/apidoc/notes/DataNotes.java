/*
 * Holds HTML-formatted description texts for the data handler kinds configured in metaDb: CSV
 * files, JDBC queries, users, users and groups, and search engine terms. Each text names the
 * handler class that the Class property entry must hold. It then lists the other property entries
 * with their defaults, separated by HTML line breaks so that they render as separate lines.
 */
package valdator.api.object.apidoc.notes;

/**
 * Every field is a constant expression built by string concatenation, so it can serve as an
 * annotation attribute value.
 */
public class DataNotes {

    /**
     * Describes two ways of filtering rows: by matching parameter names to column names, or by
     * matching one QueryColumn against the query parameter. The defaults it names are a semicolon
     * delimiter, UTF-8 encoding and returning the header.
     */
    public static final String CSV
            = "Get rows of a in metaDb defined csv file which column names equals with a parameter name and the related column value contains the related paramter value, "
            + "or a in metaDb in /QueryColumn defined column contains the in query defined value.<br />The csv data source must be defined in the property entry \"PathOrId\".<br />"
            + "A property entry with the name \"Class\" and value \"valdator.api.object.data.CsvDataHandler\" must be set.<br /><br />Following property entries can be set:<br /><br />"
            + "/Class: valdator.api.object.data.CsvDataHandler<br />"
            + "/AllowedIdentity (optional): User or group (id or name) that is allowed to access this datasource<br/>"
            + "/Delimiter: delimiter in the data source, default \";\"<br/>"
            + "/Quote: Quote type, default \" \" \"<br />"
            + "/Encoding: enconding type of the data source, default: UTF-8<br />"
            + "/WithHeader: return the header of a column default: true<br />"
            + "/QueryColumn: name of the column that should be queried over the \"query\" parameter<br />";

    /**
     * Also lists the connection entries: an optional driver, URL, user name and password. The
     * sample statement is stored as literal text, including its dollar-sign markers, and names
     * value, text, value1 and value2 as result columns.
     */
    public static final String JDBC
            = "The configuration of a in metadb saved sql data handler. Get data through a in metaDb pre defined sql select statement.<br />"
            + "Following entries can/must be set:<br />"
            + "/Class: valdator.api.object.data.JdbcDataHandler<br />"
            + "/AllowedIdentity (optional): User or group (id or name) that is allowed to access this datasource<br/>"
            + "/Query: the select statement<br />"
            + "/Driver: (optional): JDBC-Driver<br />"
            + "/Url: url of the database<br />"
            + "/Username: login user name for the database<br />"
            + "/Password: login password for the database<br />"
            + "/LowerCaseKeys: return the keys in lower case<br />"
            + "/LowerCaseValues: return the values in lower case<br />"
            + "<br />Sample select statement:<br />"
            + "SELECT id as value,name as text, description as value1, UUID as value2 FROM globalobject <br />"
            + "$O[WHERE $P(name LIKE '%${query}%')$ $B(OR)$ $P(UUID like '%${query}%')$]$ LIMIT 1000<br />";

    /**
     * Lists only the Class and the optional AllowedIdentity entries; the query parameter shapes
     * the user names that are returned.
     */
    public static final String USER
            = "A data handler to get a list of users and their ids. The configuration of this data handler is saved in the metadb. A property entry with name \"Class\" and value "
            + "\"valdator.api.object.data.UserDataHandler\" must be set. With the \"query\" parameter you can define the name syntax of the returning usernames. "
            + "/Class: valdator.api.object.data.UserDataHandler<br />"
            + "/AllowedIdentity (optional): User or group (id or name) that is allowed to access this data source<br/>";

    /**
     * Same as USER, but it adds the Type entry, which picks users, groups or both and defaults to
     * both.
     */
    public static final String USER_GROUP
            = "A data handler to get a list of users and/or groups and their ids. The configuration of this data handler is saved in the metadb. A property entry with name \"Class\" and value "
            + "\"valdator.api.object.data.UserGroupDataHandler\" must be set. With the \"query\" parameter you can define the name syntax of the returning usernames. "
            + "/Class: valdator.api.object.data.UserGroupDataHandler<br />"
            + "/AllowedIdentity (optional): User or group (id or name) that is allowed to access this data source<br/>"
            + "/Type (default: user-group): Type of objects to search for: user, group or user-group<br/>";

    /**
     * MaxAmount caps the number of returned terms and falls back to 100 when it is not set.
     */
    public static final String SEARCHTERMS
            = "The configuration of a in metadb saved searchengine terms data handler. Get data through a in metaDb pre defined field.<br />"
            + "Following entries can/must be set:<br />"
            + "/Class: valdator.api.object.data.SearchEngineTermsDataHandler<br />"
            + "/AllowedIdentity (optional): User or group (id or name) that is allowed to access this data source<br/>"
            + "/Field: the field from where to get the terms<br />"
            + "/MaxAmount: optional max amount of terms to return (if not set, the limit is 100)<br />";

}
