/*
 * Holds the inputs of a restore: a list of object ids, one target folder id, a handler name and a
 * parameter map whose documented keys are inheritAcl and solveConflict. Here the documented
 * solveConflict values are merge and rename, whereas RestoreRequest documents source and
 * destination. Otherwise the fields of the two classes match one for one.
 */
package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Restore2Request")
public class Restore2Request extends BaseRequest {

	@ApiDocParam(desc = "the handler", arrayTypes = "object")
	private String handler = "object";

	/**
	 * The id list has no annotation text; it starts empty, and getId returns the stored list
	 * itself.
	 */
	private List<String> id = new ArrayList<String>();
	
	/**
	 * target has no initializer, so getTarget returns null until setTarget runs, unlike the list
	 * and map fields.
	 */
	@ApiDocParam(desc = "id of the folder object"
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
			+ "</ul>", required = false)
	private String target;

	/**
	 * By the desc text, an unset solveConflict means abort on conflict and inheritAcl defaults to
	 * false. The map itself starts empty, so neither key is present unless a caller puts it in.
	 */
	@ApiDocParam(desc = "parameter to set", modelName = "Restore2Model", required = false, 
			params = {@ApiDocModelParam(name = "inheritAcl", desc = "true: inherit acl from target folder<br />false (default): keep acl", type = ApiDocModelParam.ReturnType.BOOLEAN), 
					  @ApiDocModelParam(name = "solveConflict", desc = "not set (default): in case of conflict, abort<br/>"
							  + "merge: merge folders or files (with history)<br/>"
							  + "rename: rename conflicting restored objects", type = ApiDocModelParam.ReturnType.STRING)
			})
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

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public PropertyMap getParameters() {
		return parameters;
	}

	public void setParameters(PropertyMap parameters) {
		this.parameters = parameters;
	}
}
