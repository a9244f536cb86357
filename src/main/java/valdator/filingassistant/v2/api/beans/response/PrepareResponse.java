package valdator.filingassistant.v2.api.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PrepareResponse")
public class PrepareResponse extends BaseResponse {
	@ApiDocModelParam(desc = "ids of the prepared uploads")
	private List<String> ids;

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}
}
