package valdator.home.api.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GetLinksRequest")
public class GetLinksRequest extends BaseRequest {
	@ApiDocParam(desc = "ids of the objects", required = false)
	private String[] ids;

	public String[] getIds() {
		return ids;
	}

	public void setIds(String[] ids) {
		this.ids = ids;
	}
}
