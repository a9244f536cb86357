package valdator.api.session.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LoginRequest")
public class LoginRequest extends BaseRequest {
	@ApiDocParam(desc = "the user name", required = false)
	private String username;

	@ApiDocParam(desc = "the password", required = false)
	private String password;

	@ApiDocParam(desc = "a token (see /session/token), instead of the password", required = false)
	private String token;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
