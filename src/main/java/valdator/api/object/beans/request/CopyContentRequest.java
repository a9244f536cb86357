/*
 * Request bean for copying content to a target object, with two flags about creating a history
 * object during the copy. All fields start at Java defaults: target is null and both flags are
 * false until set.
 */
package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CopyContentRequest")
public class CopyContentRequest extends BaseRequest {

	@ApiDocParam(name = "target", desc = "id of the object<br />type of IDs:<br />" +
			"<ul class=\"valdator-list\">" +
			"<li>123456 <i>(object id)</i></li>" +
			"<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
			"<li>/valdator/roi/Files <i>(folder path)</i></li>" +
			"<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
			"<li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li>" +
			"<li>user://roi <i>(user name)</i></li>" +
			"<li>group://Demo <i>(group name)</i></li>" +
			"<li>acl://public <i>(name of acl)</i></li>" +
			"<li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li>" +
			"<li>pai://paiName <i>(name of a parameter access identifier)</i></li>" +
			"</ul>")
	private String target;
	
	/**
	 * forceHistory and preventHistory are separate primitives, so this class accepts any
	 * combination, including both true.
	 */
	@ApiDocParam(desc = "true: force creating a history object while copying", required = false)
	private boolean forceHistory;
	@ApiDocParam(desc = "true: prevent creating a history object while copying", required = false)
	private boolean preventHistory;
	
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public boolean isForceHistory() {
		return forceHistory;
	}
	public void setForceHistory(boolean forceHistory) {
		this.forceHistory = forceHistory;
	}
	public boolean isPreventHistory() {
		return preventHistory;
	}
	public void setPreventHistory(boolean preventHistory) {
		this.preventHistory = preventHistory;
	}
}
