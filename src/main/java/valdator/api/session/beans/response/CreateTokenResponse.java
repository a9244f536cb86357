package valdator.api.session.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CreateTokenResponse")
public class CreateTokenResponse extends BaseResponse {
	@ApiDocModelParam(desc = "the token")
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
