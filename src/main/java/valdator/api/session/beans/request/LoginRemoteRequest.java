package valdator.api.session.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LoginRemoteRequest")
public class LoginRemoteRequest extends BaseRequest {
	@ApiDocParam(desc = "base address of the remote server", required = false)
	private String url;

	@ApiDocParam(desc = "the user name on the remote server", required = false)
	private String username;

	@ApiDocParam(desc = "ident of the token stored for the remote server", required = false)
	private String tokenIdent;

	@ApiDocParam(desc = "connection timeout in milliseconds", required = false)
	private long connectionTimeout;

	@ApiDocParam(desc = "receive timeout in milliseconds", required = false)
	private long receiveTimeout;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTokenIdent() {
		return tokenIdent;
	}

	public void setTokenIdent(String tokenIdent) {
		this.tokenIdent = tokenIdent;
	}

	public long getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(long connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public long getReceiveTimeout() {
		return receiveTimeout;
	}

	public void setReceiveTimeout(long receiveTimeout) {
		this.receiveTimeout = receiveTimeout;
	}
}
