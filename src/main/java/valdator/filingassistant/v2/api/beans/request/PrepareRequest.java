package valdator.filingassistant.v2.api.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PrepareRequest")
public class PrepareRequest extends BaseRequest {
	@ApiDocParam(desc = "id of the folder", required = false)
	private String folder;

	@ApiDocParam(desc = "names of the files", required = false)
	private List<String> names;

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public List<String> getNames() {
		return names;
	}

	public void setNames(List<String> names) {
		this.names = names;
	}
}
