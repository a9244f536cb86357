package valdator.home.api.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GetLinkRequest")
public class GetLinkRequest extends BaseRequest {
	@ApiDocParam(desc = "password of the link", required = false)
	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
