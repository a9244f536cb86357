package valdator.filingassistant.v2.api.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "InfosRequest")
public class InfosRequest extends BaseRequest {
	@ApiDocParam(desc = "ids of the objects", required = false)
	private List<String> ids;

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}
}
