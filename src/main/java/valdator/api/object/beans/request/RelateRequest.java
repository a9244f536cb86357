/*
 * Holds a relation request: one object id, a handler name defaulting to "object", a list of target
 * ids and a data map whose relationclassname entry the desc text marks as required. setId turns
 * backslashes into slashes before storing, so getId yields slash-separated text whichever
 * separator the caller used. The other setters store their argument as given.
 */
package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "RelateRequest")
public class RelateRequest extends BaseRequest {

	/**
	 * Starts as the empty string. Only setId writes it, so after any setId call it holds no
	 * backslash.
	 */
	private String id = "";

	@ApiDocParam(desc = "the handler", arrayTypes = "object")
	private String handler = "object";

	/**
	 * Unlike the same field in UnRelateRequest, data starts as an empty map, so getData stays
	 * non-null until setData(null) is called.
	 */
	@ApiDocParam(desc = "data to set", modelName = "RelateModel", params = @ApiDocModelParam(name="relationclassname", desc="name of the relation, to get a list of relation classes <a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">click here</a>", 
	required = true, type = ApiDocModelParam.ReturnType.STRING))
	private PropertyMap data = new PropertyMap();

	@ApiDocParam(desc = "id of the object"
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
			+ "</ul>",
			required = false)
	private List<String> targets = new ArrayList<String>();

	/**
	 * Every backslash is replaced, whatever the id form, e.g. "\agorum\roi\Files" becomes
	 * "/valdator/roi/Files". A null argument throws NullPointerException from replaceAll.
	 */
	public void setId(String id) {
		// The id could be a path, so we replace the all backwardslashes with slashes
		id = id.replaceAll("\\\\", "/");
		// The pattern above is the regex for one literal backslash: four backslashes in the
		// source, two in the regex, one matched. "/" needs no escaping as a replacement, so
		// "a\b\c" is stored as "a/b/c".
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public String getHandler() {
		return handler;
	}

	public void setData(PropertyMap data) {
		this.data = data;
	}

	public PropertyMap getData() {
		return data;
	}

	public void setTargets(List<String> targets) {
		this.targets = targets;
	}

	public List<String> getTargets() {
		return targets;
	}

}
