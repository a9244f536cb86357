package valdator.filingassistant.v2.api.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ConfigRequest")
public class ConfigRequest extends BaseRequest {
	@ApiDocParam(desc = "name of the configuration", required = false)
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
