package valdator.api.session.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AuditResponse")
public class AuditResponse extends BaseResponse {
	@ApiDocModelParam(desc = "true, if audit entries are written for the session")
	private boolean enable;

	public boolean getEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
