package valdator.api.parse.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "XmlRequest")
public class XmlRequest extends BaseRequest {
	@ApiDocParam(desc = "the XML to parse", required = false)
	private String xml;

	@ApiDocParam(desc = "id of the target folder", required = false)
	private String target;

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
