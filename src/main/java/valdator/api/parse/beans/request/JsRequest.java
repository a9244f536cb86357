package valdator.api.parse.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

/**
 * DTO with request data
 */
@XmlType(name = "JsRequest")
public class JsRequest extends BaseRequest {

	/**
	 * the JavaScript code
	 */
	private String js = "";
	/**
	 * the target folder for the created objects, id or path, default = valdatorRootFolder
	 */
	private String target = "";

	public String getJs() {
		return js;
	}

	public void setJs(String js) {
		this.js = js;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

}
