package valdator.api.eventassistance.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DeleteRequest")
public class DeleteRequest extends BaseRequest {

	@ApiDocParam(required = false, desc = "user id or name")
	private String doAs;
	@ApiDocParam(desc = "ids of the to be removed objects, e.g. [\"110023\", \"1231233\"]")
	private PropertyArray objectIds;

	public String getDoAs() {
		return doAs;
	}

	public void setDoAs(String doAs) {
		this.doAs = doAs;
	}

	public PropertyArray getObjectIds() {
		return objectIds;
	}

	public void setObjectIds(PropertyArray objectIds) {
		this.objectIds = objectIds;
	}
}
