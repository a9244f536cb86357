package valdator.home.api.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LinkInfoResponse")
public class LinkInfoResponse extends BaseResponse {
	@ApiDocModelParam(desc = "true, if the link exists and has not expired")
	private boolean valid;

	@ApiDocModelParam(desc = "true, if the password fits")
	private boolean passwordValid;

	@ApiDocModelParam(desc = "upload or download")
	private String direction;

	@ApiDocModelParam(desc = "expiration date of the link")
	private String expirationDate;

	public boolean getValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean getPasswordValid() {
		return passwordValid;
	}

	public void setPasswordValid(boolean passwordValid) {
		this.passwordValid = passwordValid;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}
}
