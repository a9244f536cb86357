package valdator.api.feature.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GetFeatureResponse")
public class GetFeatureResponse extends BaseResponse {
	@ApiDocModelParam(desc = "the user")
	private String user;

	@ApiDocModelParam(desc = "true, if the feature is available")
	private boolean available;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public boolean getAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}
}
