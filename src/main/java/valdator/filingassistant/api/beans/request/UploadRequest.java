package valdator.filingassistant.api.beans.request;

import valdator.api.common.apidoc.ApiDocParam;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "UploadRequest")
public class UploadRequest extends FilingAssistantRequest {
	@ApiDocParam(desc = "id of the prepared upload", required = false)
	private String id;

	@ApiDocParam(desc = "the upload token", required = false)
	private String token;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
