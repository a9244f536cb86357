package valdator.filingassistant.v2.api.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TempResponse")
public class TempResponse extends BaseResponse {
	@ApiDocModelParam(desc = "id of the temporary folder")
	private String folder;

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}
}
