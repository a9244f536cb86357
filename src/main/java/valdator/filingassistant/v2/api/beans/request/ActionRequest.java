package valdator.filingassistant.v2.api.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ActionRequest")
public class ActionRequest extends BaseRequest {
	@ApiDocParam(desc = "name of the action", required = false)
	private String name;

	@ApiDocParam(desc = "id of the folder", required = false)
	private String folder;

	@ApiDocParam(desc = "ids of the objects", required = false)
	private PropertyArray ids;

	@ApiDocParam(desc = "data of the action", required = false)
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

	public PropertyArray getIds() {
		return ids;
	}

	public void setIds(PropertyArray ids) {
		this.ids = ids;
	}

	public PropertyMap getData() {
		return data;
	}

	public void setData(PropertyMap data) {
		this.data = data;
	}
}
