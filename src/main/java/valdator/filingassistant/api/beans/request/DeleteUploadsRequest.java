package valdator.filingassistant.api.beans.request;

import valdator.api.common.apidoc.ApiDocParam;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DeleteUploadsRequest")
public class DeleteUploadsRequest extends FilingAssistantRequest {
	@ApiDocParam(desc = "ids of the uploads", required = false)
	private List<String> ids;

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}
}
