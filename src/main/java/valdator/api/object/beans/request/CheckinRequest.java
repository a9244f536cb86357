/*
 * Request bean for checking an object in. It carries the object id, the handler and a parameter
 * map whose documented keys are checkinComment, versionNumber and majorVersion. The id starts
 * empty and is normalised by its setter.
 */
package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CheckinRequest")
public class CheckinRequest extends BaseRequest {
	private String id = "";
	
	@ApiDocParam(desc = "the object handler", arrayTypes = {"object"})
	private String handler = "object";
	/**
	 * The ApiDocModelParam entries document the expected keys under the model name CheckinModel;
	 * the versionNumber entry states that leaving it out creates a new version automatically.
	 */
	@ApiDocParam(desc = "parameter to set", modelName = "CheckinModel", required = false,
	params={
			@ApiDocModelParam(name = "checkinComment", desc = "set a checkin comment (optional)", type = ApiDocModelParam.ReturnType.STRING),
			@ApiDocModelParam(name = "versionNumber", desc = "versionNumber (optional, if not set, a new version is created automatically)", type = ApiDocModelParam.ReturnType.STRING),
			@ApiDocModelParam(name = "majorVersion", desc = "true=create a major version, false=create a minor version", type = ApiDocModelParam.ReturnType.BOOLEAN)
	})
	private PropertyMap parameters = new PropertyMap();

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
	
	public void setParameters(PropertyMap parameters) {
		this.parameters = parameters;
	}
	
	public PropertyMap getParameters() {
		return parameters;
	}
	
}
