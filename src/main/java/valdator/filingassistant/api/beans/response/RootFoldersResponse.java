package valdator.filingassistant.api.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "RootFoldersResponse")
public class RootFoldersResponse extends BaseResponse {
	@ApiDocModelParam(desc = "names of the root folders")
	private List<String> roots;

	public List<String> getRoots() {
		return roots;
	}

	public void setRoots(List<String> roots) {
		this.roots = roots;
	}
}
