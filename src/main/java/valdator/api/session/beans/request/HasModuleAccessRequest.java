/*
 * Request that names the module whose access is to be checked.
 */
package valdator.api.session.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "HasModuleAccessRequest")

/**
 * DTO with request data
 */
public class HasModuleAccessRequest extends BaseRequest {

	/**
	 * Package-private field that stays null when unset.
	 */
	String moduleName;

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

}
