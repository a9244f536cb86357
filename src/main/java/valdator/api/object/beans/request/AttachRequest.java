package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AttachRequest")
public class AttachRequest extends BaseRequest {
	@ApiDocParam(desc = "the object handler", required = false)
	private String handler;

	@ApiDocParam(desc = "ids of the objects", required = false)
	private List<String> id;

	@ApiDocParam(desc = "ids of the objects to attach to", required = false)
	private List<String> target;

	@ApiDocParam(desc = "additional parameters", required = false)
	private PropertyMap parameters;

	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public List<String> getId() {
		return id;
	}

	public void setId(List<String> id) {
		this.id = id;
	}

	public List<String> getTarget() {
		return target;
	}

	public void setTarget(List<String> target) {
		this.target = target;
	}

	public PropertyMap getParameters() {
		return parameters;
	}

	public void setParameters(PropertyMap parameters) {
		this.parameters = parameters;
	}
}
