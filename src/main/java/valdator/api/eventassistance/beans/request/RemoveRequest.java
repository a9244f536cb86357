package valdator.api.eventassistance.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "RemoveRequest")
public class RemoveRequest extends BaseRequest {

	@ApiDocParam(desc = "Id of the to be removed note.")
	private List<String> eaIdList = new ArrayList<String>();

	public List<String> getEaIdList() {
		return eaIdList;
	}

	public void setEaIdList(List<String> eaIdList) {
		this.eaIdList = eaIdList;
	}
}
