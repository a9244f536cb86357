/*
 * Request bean for creating an object: source names the target folder, data holds the values to
 * set, and properties lists which properties to return. Every field starts non-null, with source
 * empty, handler "object", data an empty map and properties an empty list.
 */
package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CreateRequest")
public class CreateRequest extends BaseRequest {
	/**
	 * Marked not required; an unset source stays the empty string rather than null.
	 */
	@ApiDocParam(desc = "name or id of target folder." +
			"<br />type of IDs:<br />" +
			"<ul class=\"valdator-list\">" +
			"<li>123456 <i>(object id)</i></li>" +
			"<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
			"<li>/valdator/roi/Files <i>(folder path)</i></li>" +
			"<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
			"<li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li>" +
			"<li>user://roi <i>(user name)</i></li>" +
			"<li>group://Demo <i>(group name)</i></li>" +
			"<li>acl://public <i>(name of acl)</i></li>" +
			"<li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li>" +
			"<li>pai://paiName <i>(name of a parameter access identifier)</i></li>" +
			"</ul>", required = false)
	private String source = "";
	@ApiDocParam(name = "handler", desc = "the default object handler", arrayTypes = {"object"})
	private String handler = "object";
	/**
	 * Holds the values for the new object as a PropertyMap documented through the DefaultData
	 * model; the annotation links to a list of settable data.
	 */
	@ApiDocParam(name = "data", desc = "list of data to set, to get a list of data <a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">click here</a>", modelName = "DefaultData")
	private PropertyMap data = new PropertyMap();
	/**
	 * Holds a list of property names, so two entries ask for two properties; the doc notes that
	 * swagger sends only one value at a time.
	 */
	@ApiDocParam(desc = "list of properties to request, to get a list " +
			"<a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">click here</a>. In swagger " +
			"only one property can be set." +
			"For an additional property an additional properties as key and a selected response property as a value can be added.", required = false)
	private List<String> properties = new ArrayList<>();

	/**
	 * Stores the value unchanged: source gets no backslash conversion, unlike setId in the
	 * checkout request beans.
	 */
	public void setSource(String source) {
		this.source = source;
	}
	
	public String getSource() {
		return source;
	}
	
	public void setHandler (String handler) {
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
