/*
 * Response for the script endpoint: it carries the script's result converted to a Property, and
 * stays null until setData is called.
 */
package valdator.api.parse.beans.response;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

/**
 * DTO with response data
 */
@XmlType(name = "JsResponse")
public class JsResponse extends BaseResponse {
	private Property data;

	public void setData(Property data) {
		this.data = data;
	}

	public Property getData() {
		return data;
	}
}
