package valdator.home.api.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PutLinksRequest")
public class PutLinksRequest extends BaseRequest {
	@ApiDocParam(desc = "ids of the objects", required = false)
	private String[] ids;

	@ApiDocParam(desc = "the links", required = false)
	private PropertyArray links;

	public String[] getIds() {
		return ids;
	}

	public void setIds(String[] ids) {
		this.ids = ids;
	}

	public PropertyArray getLinks() {
		return links;
	}

	public void setLinks(PropertyArray links) {
		this.links = links;
	}
}
