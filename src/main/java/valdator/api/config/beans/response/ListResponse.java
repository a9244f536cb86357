/*
 * JAXB response type named ListResponse whose only added field is a property array of handlers,
 * read and written through plain accessors.
 */
package valdator.api.config.beans.response;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="ListResponse")
public class ListResponse extends BaseResponse {
	private PropertyArray handlers;
	public PropertyArray getHandlers() {
		return handlers;
	}
	public void setHandlers(PropertyArray handlers) {
		this.handlers = handlers;
	}
}
