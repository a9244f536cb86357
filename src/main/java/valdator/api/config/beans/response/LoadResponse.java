/*
 * JAXB response type named LoadResponse that adds a single property map of data to BaseResponse.
 */
package valdator.api.config.beans.response;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="LoadResponse")
public class LoadResponse extends BaseResponse {
	private PropertyMap data;
	public PropertyMap getData() {
		return data;
	}
	public void setData(PropertyMap data) {
		this.data = data;
	}
}
