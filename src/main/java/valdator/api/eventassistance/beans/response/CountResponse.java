package valdator.api.eventassistance.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CountResponse")
public class CountResponse extends BaseResponse {
	@ApiDocModelParam(desc = "the number of entries")
	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
