package valdator.filingassistant.api.beans.request;

import valdator.api.common.apidoc.ApiDocParam;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PrepareUploadRequest")
public class PrepareUploadRequest extends FilingAssistantRequest {
	@ApiDocParam(desc = "names of the files", required = false)
	private String[] filenames;

	public String[] getFilenames() {
		return filenames;
	}

	public void setFilenames(String[] filenames) {
		this.filenames = filenames;
	}
}
