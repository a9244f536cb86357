/*
 * Response for the module access check, holding a single flag.
 */
package valdator.api.session.beans.response;

import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "HasModuleAccessResponse")
/**
 * DTO with response data
 */
public class HasModuleAccessResponse extends BaseResponse {

	/**
	 * Primitive field, so it reads false until setAccess(true) is called.
	 */
	private boolean access;

	public boolean getAccess() {
		return access;
	}

	public void setAccess(boolean access) {
		this.access = access;
	}
}
