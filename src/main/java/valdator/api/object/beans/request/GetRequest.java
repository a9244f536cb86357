/*
 * Request bean for reading an object: id chooses the object, handler defaults to "object", and
 * properties lists the properties to return, starting as an empty list.
 */
package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GetRequest")
public class GetRequest extends BaseRequest {
	private String id = "";
	/**
	 * Unlike the other handler fields, this annotation lists no arrayTypes and marks the handler
	 * not required.
	 */
	@ApiDocParam(desc = "the handler", required = false)
	private String handler = "object";
	@ApiDocParam(desc = "property to request. A list of requestable properties can be found " +
			"<a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">here</a>. In swagger " +
			"only one property can be set. " +
			"For an additional property an additional parameter \"properties\" must be added.", required = false)
	private List<String> properties = new ArrayList<>();

	/**
	 * Replaces each backslash with a forward slash, e.g. "\home\docs" becomes "/home/docs"; a null
	 * id throws NullPointerException.
	 */
	public void setId(String id) {
		id = id.replaceAll("\\\\", "/");
		this.id = id;
	}
	
	public String getId() {
		return id;
	}

	public void setHandler (String handler) {
		this.handler = handler;
	}
	
	public String getHandler() {
		return handler;
	}
	
	public void setProperties(List<String> properties) {
		this.properties = properties;
	}
	
	public List<String> getProperties() {
		return properties;
	}
}
