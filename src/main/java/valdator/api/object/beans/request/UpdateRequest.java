/*
 * Holds an update request: one object id, a handler name, a data map of values to set and a list
 * of response properties to return. setId turns backslashes into slashes. The other fields keep
 * whatever reference is set, with non-null defaults of the empty string, "object", an empty map
 * and an empty list.
 */
package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "UpdateRequest")
public class UpdateRequest extends BaseRequest {

	private String id = "";

	/**
	 * handler carries no annotation text, unlike the same field in the move and relate requests,
	 * and defaults to "object".
	 */
	private String handler = "object";

	@ApiDocParam(desc = "list of data to set, to get a list of data  <a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">click here</a>", modelName = "UpdateData")
	private PropertyMap data = new PropertyMap();

	@ApiDocParam(desc = "list of properties to request, to get a list of properties <a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">click here</a>"
			+ "<br />."
			+ "For an additional property an additional properties as key and a selected response property as a value can be added. "
			+ "In swagger only one property value can be set.", required = false)
	private List<String> properties = new ArrayList<String>();

	/**
	 * Every backslash is replaced, e.g. "\agorum\roi\Files" becomes "/valdator/roi/Files". A null
	 * argument throws NullPointerException.
	 */
	public void setId(String id) {
		// The id could be a path, so we replace the all backwardslashes with slashes
		id = id.replaceAll("\\\\", "/");
		// Only this setter rewrites its argument, so id is the one field whose stored value can
		// differ from what was passed in; for example, "a\b" becomes "a/b".
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public String getHandler() {
		return handler;
	}

	public void setData(PropertyMap data) {
		this.data = data;
	}

	public PropertyMap getData() {
		return data;
	}

	public void setProperties(List<String> properties) {
		this.properties = properties;
	}

	public List<String> getProperties() {
		return properties;
	}
}
