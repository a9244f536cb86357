/*
 * Holds fixed description texts, one public static final String per provider service, each naming
 * the request parameters that service reads, such as "source", "query", "parameters", "properties"
 * and "checkobject". The class has no methods and no mutable state, so other code reads the
 * constants directly and the order of use does not matter. Every initializer is a constant
 * expression built from concatenated literals, so each field is a compile-time constant and can
 * appear as an annotation attribute value.
 */
package valdator.api.object.apidoc.notes;

/**
 * Description texts for the providers, one constant each. Every value is an HTML fragment: breaks
 * are written as <br /> and indentation as &nbsp;, so whatever shows them must render HTML rather
 * than escape it.
 */
public class ProviderNotes {
	/**
	 * Points to the "parameters" request field as the way to narrow the returned ACLs; the text
	 * gives no example of its keys.
	 */
	public static final String ACL =
			"Get all ACLs matching the query pattern. With the parameter \"parameters\" you can limit the returned ACLs.";

	/**
	 * Names in escaped quotes, such as "source" and "properties", match request parameter names.
	 * Renaming a request field means updating the matching text here. Worked example: source
	 * webui.valdator.roiwebui.ShowHighlighting with properties appkeyword and appvalue returns
	 * appvalue true.
	 */
	public static final String APP_USER_PROFILE = "Get the attributes and values of AppUserProfileObject and " +
			"ExtendedUserProfileObject of a in \"source\" defined application. Possible applications are for example " +
			"roiwebui, EventAssistance or desk4web. Applications settings can not be accessed through a front end, " +
			"like desk4web. You get only the application settings for the session user.<br />Example:<br />Logged in as roi<br />"
			+ "source: webui.valdator.roiwebui.ShowHighlighting<br />&nbsp;&nbsp;(application: webui,<br />&nbsp;&nbsp;keyword: "
			+ "valdator.roiwebui.ShowHighlighting (highlighting searched characters in the result))<br />" + "properties: " +
			"appkeyword"
			+ "<br />properties: appvalue<br /><br /><br />Response:<br />{<br />&nbsp;&nbsp;...<br />&nbsp;&nbsp;data: " +
			"[<br />&nbsp;&nbsp;&nbsp;&nbsp;{<br />&nbsp;&nbsp;&nbsp;&nbsp;\"appkeyword\": \"valdator.roiwebui" +
			".ShowHighlighting\"<br />&nbsp;&nbsp;&nbsp;&nbsp;\"appvalue\": true<br />&nbsp;&nbsp;&nbsp;&nbsp;}<br />&nbsp" +
			";&nbsp;], <br />&nbsp;&nbsp;...<br />}<br />(Searched characters are highlighted in the search result)";

	/**
	 * Like QUICKSEARCH, this text expects a metaDb bundle path as the value of "source".
	 */
	public static final String AREA = "List configuration informations of stored areas in a metaDb bundle. The path to " +
			"the metaDb bundle in wich the areas settings are stored must be specified in \"source\".";

	/**
	 * Takes no request parameter, so this text names no quoted parameter at all.
	 */
	public static final String CHARSET = "Get all supported charsets of the server JVM.";

	/**
	 * Here "query" carries a folder id rather than a search pattern, unlike its use in
	 * MAIL_ADDRESS_SEARCH and SEARCH.
	 */
	public static final String CONTENT_CHANGE = "Get all updated, created and deleted items of a folder. The value of " +
			"the parameter \"query\" must be the id of the folder.";

	/**
	 * The literal ends with a space after the final period; HTML rendering collapses it, but a
	 * plain string comparison would see it.
	 */
	public static final String DATA = "Get data of an external data source. The configuration for accessing external " +
			"data source and handling its data must be stored in metadb. Metadb path of the property entry with the " +
			"configuration must be set as value of parameter \"source\". ";

	public static final String EVENT_ASSISTANCE = "Get all event notes addressed to session user.";

	/**
	 * Describes three cases keyed on the "mode" entry of "parameters". With "autocomplete",
	 * "query" holds a folder path and the text after the last backslash acts as a prefix, so a
	 * query ending in a backslash lists the whole folder. With "flat", the folder comes from
	 * "source" and subfolders are replaced by their items. With no mode, the items and folders of
	 * "source" are listed.
	 */
	public static final String FOLDER = "Get items and folders of a defined folder. When the value of the key \"mode\" " +
			"of the parameter \"parameters\" equals \"autocomplete\" the value of the parameter \"query\" must be a path " +
			"to the folder started from the server root folder.<br />The value after the folder path and the last " +
			"backslash will be treated as the query. If the folder path is set only, all items and folders of the folder " +
			"will be returned. If a value after the path and the last backslash is set, only items and folders starting " +
			"with the same syntax pattern will be returned. <br />When the value of the key \"mode\" equals \"flat\", " +
			"then the folder must be defined in "
			+ "\"source\". In \"query\" you can define a syntax pattern of the to be returned items." + "" +
			"No folders will be returned, instead the folders will be replaced by their items and these items will be" +
			" returned.<br />When none mode is defined, the items and folders of the in \"source\" defined folder will " +
			"be returned.";

	/**
	 * Covers direct members only; as in ACL, "parameters" limits the result.
	 */
	public static final String GROUP_MEMBER = "Get all direct users and groups members of a in \"source\" defined group. " +
			"With the parameter \"parameters\" the return can be limited.";

	/**
	 * Applies only when the object in "source" has older versions.
	 */
	public static final String HISTORY = "Get informations about old versions of a in \"source\" defined object, when " +
			"old versions of the object exists.";

	/**
	 * Covers only locks made through /lock/{resource}, and states that the service needs an
	 * administration user.
	 */
	public static final String LOCK = "Get all locked objects, which were or are locked with the api service /lock/{resource}." +
			" API service is only executable as administration user.";

	public static final String MAIL_ADDRESS_SEARCH = "Get all users mail addresses of valdator core which match with the " +
			"in parameter \"query\" defined syntax pattern.";

	public static final String MAIL_ATTACHMENTS = "Get attachments of a in \"source\" defined mailobject.";

	public static final String MAIL_RELATIONS = "Get relations of a in \"source\" defined mailobject.";

	public static final String METADB = "Get all elements of a in \"source\" defined metaDb bundle.";

	public static final String NOTE = "Get all notes of an object. The id of the object must be set as the value of the " +
			"parameter \"source\".";

	public static final String PARENT = "Get the parent folders of a in \"source\" defined object.";

	/**
	 * Describes a two-step flow. This service returns one ticket per preview page, and the images
	 * are then fetched from /object/preview/{ticket}; a master preview must already exist. Width
	 * and height come from "parameters", falling back to masterWidth and masterHeight when none of
	 * height, width or size is given.
	 */
	public static final String PREVIEW = "Get a ticket number for each page of a generated preview of an in \"source\" " +
			"defined file object. The definition of the API service for downloading the generated previews can be found" +
			" under: /object/preview/{ticket}. This API service can be used only when a master preview of the file " +
			"object already exists! In addition to the ticket numbers other responses are masterWidth, masterHeight and" +
			" the defined width " +
			"and height from \"parameters\". When no height, width or size is defined, the masterWidth and masterHeight " +
			"will be used for the preview images.";

	/**
	 * Along with SEARCH, this is one of the notes with markup beyond <br /> and &nbsp;: a <p>
	 * block here and a link there.
	 */
	public static final String QUICKSEARCH = "List configuration informations of an in metaDb bundle stored quicksearches." +
			" The path to the metaDb bundle in wich the quicksearches settings are stored must be set as value of the parameter \"source\".<br /><br />" +
			"Example:<br />source:  /MAIN_MODULE_MANAGEMENT/mobileclient/control/quicksearch/[ Default ]" +
			"<br />properties: name" +
			"<br />properties: text" +
			"<br /><br /><br />" +
			"The response is:<br /><p>{<br />...<br />&nbsp;&nbsp;data: [<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;{<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;name: Files<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;text: Files<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;}," +
			"<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;{<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;name: AllButNoMail<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;text: AllButNoMail<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;}," +
			"<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;...<br />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;}<br />&nbsp;&nbsp;]<br />}</p>";

	public static final String RELATION = "Get all relation objects rightward or leftward of a in \"source\" defined " +
			"object.";

	/**
	 * The key of the generic multi queue goes in "query", not in "source".
	 */
	public static final String GENERIC_MULTI_QUEUE = "Get all entries of a generic multi queue, with the key defined in" +
			" \"query\"";

	/**
	 * Sets out the trade-off against SEARCH: the cached variant keeps the result set in RAM for a
	 * set time, so later parts return faster but may be out of date.
	 */
	public static final String CACHED_SEARCH = "Search for objects with the valdator core full text search engine and cache" +
			" the search. Cache a search inside RAM for a defined duration. Advantage: need to be searched only once, " +
			"further parts of the result sets of this search returned faster in comparinson to the normal search. The" +
			" normal search must query the database for each request. The disadvantage is, you need more RAM for this " +
			"search as for the normal search and the result set can become out of date.";

	/**
	 * Besides the HTML link, this text names "query" as the field that carries the search text.
	 */
	public static final String SEARCH = "Search for objects with the valdator core full text search engine, for more help" +
			" read the <a href=\"https://docs.example/wiki/index.php/Suchfunktion\" target=\"_blank\">search function" +
			" (ger)</a> wiki. The text must be set in the parameter \"query\".";

	/**
	 * Writes its break as <br/> without the space used elsewhere; HTML renders both the same.
	 */
	public static final String TRASHCAN = "Get informations of objects, that have been deleted and are still existing in" +
			" the server side trash can. This service returns FolderDeleteRelationObjects. <br/>Hint: To restore an " +
			"object you just have to link it into an existing folder";

	/**
	 * Besides "properties", this text names "checkobject" as the request field holding the object
	 * whose access is checked.
	 */
	public static final String USER_GROUP_SEARCH = "Get all users/groups. With the value \"objectvisible\" of parameter" +
			" \"properties\" it shows if a group/user has access to a in \"checkobject\" defined object.";

	/**
	 * Both this and CONTENTHASH_QUEUE state the result type, GlobalObjects.
	 */
	public static final String CONTENTHASH = "Get all objects that fit the given hash code and identifier" +
			" This service returns GlobalObjects.";

	public static final String CONTENTHASH_QUEUE = "Get all objects that are in the content hash queue, and are about " +
			"to be hashed. " +
			"This service returns GlobalObjects.";

	public static final String MAIL_SENDER_ADDRESS = "get all mail sender addresses of a user.";
}
