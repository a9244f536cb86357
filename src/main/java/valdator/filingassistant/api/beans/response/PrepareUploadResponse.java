package valdator.filingassistant.api.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PrepareUploadResponse")
public class PrepareUploadResponse extends BaseResponse {
	@ApiDocModelParam(desc = "the upload token")
	private String token;

	@ApiDocModelParam(desc = "ids of the prepared uploads")
	private String[] ids;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String[] getIds() {
		return ids;
	}

	public void setIds(String[] ids) {
		this.ids = ids;
	}
}
