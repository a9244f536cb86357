/*
 * Holds the query inputs of a read: a source id, a name pattern, sort and filter arrays, paging
 * bounds, a list of wanted response properties, a parameter map and two unannotated strings,
 * provider and dir. Every field starts at a non-null or usable value: strings are empty,
 * collections are empty, start is 0 and limit is Integer.MAX_VALUE. An untouched request therefore
 * asks for everything from the first item with no cap. Getters return the stored objects
 * themselves, and setters keep the given reference, null included.
 */
package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ReadRequest")
public class ReadRequest extends BaseRequest {

	/**
	 * provider and dir carry no annotation text, unlike most fields here, and both default to the
	 * empty string.
	 */
	private String provider = "";

	/**
	 * source accepts any of the listed id forms and defaults to the empty string rather than null.
	 */
	@ApiDocParam(desc = "type of IDs:"
			+ "<br /><ul class=\"valdator-list\">"
			+ "<li>123456 <i>(object id)</i></li>"
			+ "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>"
			+ "<li>/valdator/roi/Files <i>(folder path)</i></li>"
			+ "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>"
			+ "<li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li>"
			+ "<li>user://roi <i>(user name)</i></li>"
			+ "<li>group://Demo <i>(group name)</i></li>"
			+ "<li>acl://public <i>(name of acl)</i></li>"
			+ "<li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li>"
			+ "<li>pai://paiName <i>(name of a parameter access identifier)</i></li>"
			+ "</ul>", required = false)
		private String source = "";

	@ApiDocParam(desc = "specified name pattern of the Object", required = false)
	private String query = "";

	@ApiDocParam(desc = "additional parameters to set", required = false, modelName = "ReadParameters")
	private PropertyMap parameters = new PropertyMap();

	/**
	 * Each sort entry pairs a property name with a direction, as in the example in the desc text.
	 */
	@ApiDocParam(desc = "Array of object attributes to sort for, e.g. [{\"property\": \"name\", \"direction\": \"ASC\"}...]."
			+ "<br />To get the list of properties <a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">click here</a>", required = false)
	private PropertyArray sort = new PropertyArray();

	private String dir = "";

	@ApiDocParam(desc = "array of properties to filter by the searched objects, e.g. [{\"property\":\"description\", \"value\":\"test\"},...]."
			+ "<br />To get the list of properties <a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">click here</a>", required = false)
	private PropertyArray filter = new PropertyArray();

	/**
	 * start and limit work together; with their defaults of 0 and Integer.MAX_VALUE, everything
	 * from the first item is requested. Any sum of the two in int arithmetic can overflow: for
	 * example, 10 + Integer.MAX_VALUE wraps to -2147483639.
	 */
	@ApiDocParam(desc = "start point, from where items should be returned (default start point = 0)", required = false)
	private int start;

	@ApiDocParam(desc = "amount of items, that should be returned (default: start point till max returned items)", required = false)
	private int limit = Integer.MAX_VALUE;

	/**
	 * Holds the names of response properties to return. The list starts empty, and the getter
	 * exposes it directly, so callers can change it in place.
	 */
	@ApiDocParam(desc = "list of response properties, to get the list <a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">click here</a>."
			+ " In swagger only one property can be set. For an additional property an additional properties as key and a selected response property as a value can be added.", required = false)
	private List<String> properties = new ArrayList<>();

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getProvider() {
		return provider;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getDir() {
		return dir;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}

	public void setParameters(PropertyMap parameters) {
		this.parameters = parameters;
	}

	public PropertyMap getParameters() {
		return parameters;
	}

	public void setSort(PropertyArray sort) {
		this.sort = sort;
	}

	public PropertyArray getSort() {
		return sort;
	}

	public void setFilter(PropertyArray filter) {
		this.filter = filter;
	}

	public PropertyArray getFilter() {
		return filter;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getStart() {
		return start;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}

	public void setProperties(List<String> properties) {
		this.properties = properties;
	}

	public List<String> getProperties() {
		return properties;
	}
}
