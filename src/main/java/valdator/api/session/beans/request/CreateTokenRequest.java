/*
 * Request for creating a login token; it adds only the optional user the token acts as.
 */
package valdator.api.session.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CreateTokenRequest")
public class CreateTokenRequest extends BaseRequest {
	/**
	 * Name or id of a user; stays null when the client sends none.
	 */
	@ApiDocParam(desc = "name or id of a user", required = false)
	private String doAs;

	public String getDoAs() {
		return doAs;
	}

	public void setDoAs(String doAs) {
		this.doAs = doAs;
	}

}
