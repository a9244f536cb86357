package valdator.api.feature.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GetRequest")
public class GetRequest extends BaseRequest {
	@ApiDocParam(desc = "user name or id, default: the session user", required = false)
	private String user;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
