package valdator.filingassistant.v2.api.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CreateRequest")
public class CreateRequest extends BaseRequest {
	@ApiDocParam(desc = "name of the structure", required = false)
	private String name;

	@ApiDocParam(desc = "id of the folder", required = false)
	private String folder;

	@ApiDocParam(desc = "data of the structure", required = false)
	private PropertyMap data;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public PropertyMap getData() {
		return data;
	}

	public void setData(PropertyMap data) {
		this.data = data;
	}
}
