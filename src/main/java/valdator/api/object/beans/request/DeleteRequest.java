/*
 * Request bean for deleting an object, bound by JAXB under the type name DeleteRequest, with an
 * object id, a handler and an optional parameter map tied to the DeleteRequestParameters model.
 * All three fields start non-null.
 */
package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DeleteRequest")
public class DeleteRequest extends BaseRequest {
	private String id = "";
	
	@ApiDocParam(desc = "the object handler", arrayTypes = {"object"})
	private String handler = "object";
	@ApiDocParam(desc = "default parameters model", modelName = "DeleteRequestParameters", required = false)
	private PropertyMap parameters = new PropertyMap();	
	
	/**
	 * Backslashes become forward slashes: "\agorum\roi\Files" is stored as "/valdator/roi/Files". A
	 * null id throws NullPointerException.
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

	/**
	 * Passing null replaces the default empty map, so getParameters then returns null.
	 */
	public void setParameters(PropertyMap parameters) {
		this.parameters = parameters;
	}
	
	public PropertyMap getParameters() {
		return parameters;
	}
}
