/*
 * Holds the inputs of a tree listing: a source id, a name pattern, sort and filter arrays, a
 * depth, a list of wanted response properties, a parameter map with an expand array, and the
 * strings provider and dir. It matches ReadRequest's fields, except that depth, defaulting to 2,
 * takes the place of start and limit. Also, here source has no annotation text while provider
 * does. All fields start non-null, and every setter stores its argument unchanged.
 */
package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TreeRequest")
public class TreeRequest extends BaseRequest {

	/**
	 * Defaults to the empty string, like source, query and dir.
	 */
	@ApiDocParam(desc = "provider for the service", arrayTypes = "folder")
	private String provider = "";

	private String source = "";

	@ApiDocParam(desc = "specified name pattern of the Object", required = false)
	private String query = "";

	/**
	 * This annotation names the field explicitly as parameters. It documents one key, expand, an
	 * array of the objects the tree is opened up to.
	 */
	@ApiDocParam(name = "parameters", desc = "additional parameters to set", modelName = "TreeParameters", params = @ApiDocModelParam(name="expand", desc="expand the tree till the objects defined in this array", 
			type = ApiDocModelParam.ReturnType.ARRAY), 
			required = false)
	private PropertyMap parameters = new PropertyMap();

	@ApiDocParam(desc = "Array of object attributes to sort for, e.g. [{\"property\": \"name\", \"direction\": \"ASC\"}...]."
			+ "<br />To get the list of properties <a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">click here</a>", required = false)
	private PropertyArray sort = new PropertyArray();

	private String dir = "";

	@ApiDocParam(desc = "array of properties to filter by the searched objects, e.g. [{\"property\":\"description\", \"value\":\"test\"},...]."
			+ "<br />To get the list of properties <a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">click here</a>", required = false)
	private PropertyArray filter = new PropertyArray();

	/**
	 * Depth 2 applies whenever setDepth is not called. The int field accepts zero or negative
	 * values without any check.
	 */
	@ApiDocParam(desc = "tree depth (default 2)", required = false)
	private int depth = 2;

	/**
	 * The list starts empty. getProperties returns it directly, so a caller can append names
	 * without calling setProperties.
	 */
	@ApiDocParam(desc = "list of response properties, to get the list <a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">click here</a>."
			+ " In swagger only one property can be set. For an additional property an additional properties as key and a selected response property as a value can be added.", required = false)
	private List<String> properties = new ArrayList<String>();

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

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getDepth() {
		return depth;
	}

	public void setProperties(List<String> properties) {
		this.properties = properties;
	}

	public List<String> getProperties() {
		return properties;
	}
}
