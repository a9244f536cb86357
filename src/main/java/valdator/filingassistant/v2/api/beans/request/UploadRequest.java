package valdator.filingassistant.v2.api.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "UploadRequest")
public class UploadRequest extends BaseRequest {
	@ApiDocParam(desc = "id of the prepared upload", required = false)
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
