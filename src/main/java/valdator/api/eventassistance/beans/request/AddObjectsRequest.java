package valdator.api.eventassistance.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AddObjectsRequest")
public class AddObjectsRequest extends BaseRequest {

	@ApiDocParam(required = false, desc = "User name or id")
	private String user;
	@ApiDocParam(required = false, desc = "ids of to be monitored objects, like [\"101231232\", \"130123213\"]")
	private PropertyArray objectIds;
	@ApiDocParam(required = false, desc = "ids of objects excluded from monitoring, like [\"151831237\", \"110133415\"]")
	private PropertyArray excludeObjectIds;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Deprecated
	public void setDoAs(String doAs) {
		this.user = doAs;
	}

	public PropertyArray getObjectIds() {
		return objectIds;
	}

	public void setObjectIds(PropertyArray objectIds) {
		this.objectIds = objectIds;
	}

	public PropertyArray getExcludeObjectIds() {
		return excludeObjectIds;
	}

	public void setExcludeObjectIds(PropertyArray excludeObjectIds) {
		this.excludeObjectIds = excludeObjectIds;
	}

}
