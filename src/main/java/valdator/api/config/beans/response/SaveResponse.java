/*
 * JAXB response type named SaveResponse; unlike LoadResponse, its data is a property array, not a
 * map.
 */
package valdator.api.config.beans.response;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="SaveResponse")
public class SaveResponse extends BaseResponse {
	private PropertyArray data;
	public PropertyArray getData() {
		return data;
	}
	public void setData(PropertyArray data) {
		this.data = data;
	}
}
