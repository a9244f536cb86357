/*
 * Holds a request's list of object ids, a list of target ids, a handler name and a free parameter
 * map as plain bean properties under the JAXB type name MoveRequest. Every field starts non-null:
 * handler is "object", both lists are empty and the map is empty, so a new request has usable
 * defaults. Each setter stores whatever reference it is given, null included.
 */
package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MoveRequest")
public class MoveRequest extends BaseRequest {

	@ApiDocParam(desc = "the object handler", arrayTypes = "object")
	private String handler = "object";

	/**
	 * This list has no annotation text and starts empty. getId hands back this same list, so
	 * changes made through the getter change the request itself.
	 */
	private List<String> id = new ArrayList<String>();

	@ApiDocParam(desc =  "ids of the target folders of the to be copied objects."
			+ "<br />type of IDs:"
			+ "<br /><ul class=\"valdator-list\">"
			+ "<li>123456 <i>(object id)</i></li>"
			+ "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>"
			+ "<li>/valdator/roi/Files <i>(folder path)</i></li>"
			+ "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>"
			+ "<li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li>"
			+ "<li>user://roi <i>(user name)</i></li>"
			+ "<li>group://Demo <i>(group name)</i></li>"
			+ "<li>acl://public <i>(name of acl)</i></li>"
			+ "<li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li>"
			+ "<li>pai://paiName <i>(name of a parameter access identifier)</i></li>"
			+ "</ul>")
	private List<String> target = new ArrayList<String>();

	@ApiDocParam(desc = "default parameters model", modelName = "MoveRequestParameters")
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
