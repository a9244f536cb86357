package valdator.api.session.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "IsConnectedResponse")
public class IsConnectedResponse extends BaseResponse {
	@ApiDocModelParam(desc = "true, if the session is connected")
	private boolean connected;

	public boolean getConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
