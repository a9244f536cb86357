/*
 * Request bean for linking objects into folders: id lists the objects, target lists the folder
 * objects, and parameters holds the LinkModel options. Both lists and the map start empty, and the
 * handler starts as "object".
 */
package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LinkRequest")
public class LinkRequest extends BaseRequest {
	@ApiDocParam(desc = "the handler", arrayTypes = {"object"})
	private String handler = "object";
	/**
	 * Holds the object ids to link; it has no ApiDocParam annotation and no backslash conversion,
	 * so values are taken as given.
	 */
	private List<String> id = new ArrayList<>();
	/**
	 * Marked not required, so a request may leave target as the empty list.
	 */
	@ApiDocParam(desc = "id of the folder object" +
			"<br />type of IDs:<br />" +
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
			"</ul>", required = false)
	private List<String> target = new ArrayList<>();
	/**
	 * Only inheritAcl is documented: true takes the ACL from the target folder, while false, the
	 * documented default, keeps the object's ACL.
	 */
	@ApiDocParam(desc = "parameter to set", modelName = "LinkModel", required = false,
			params= {@ApiDocModelParam(name = "inheritAcl", desc = "true: inherit acl from target folder<br />false (default): keep acl", type = ApiDocModelParam.ReturnType.BOOLEAN)})
	private PropertyMap parameters = new PropertyMap();
	
	public String getHandler() {
		return handler;
	}
	public void setHandler(String handler) {
		this.handler = handler;
	}
	public List<String> getId() {
		return id;
	}
	/**
	 * Stores the caller's list itself; a null argument replaces the empty default.
	 */
	public void setId(List<String> id) {
		this.id = id;
	}
	public List<String> getTarget() {
		return target;
	}
	public void setTarget(List<String> target) {
		this.target = target;
	}
	public PropertyMap getParameters() {
		return parameters;
	}
	public void setParameters(PropertyMap parameters) {
		this.parameters = parameters;
	}
}
