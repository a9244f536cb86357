/*
 * JAXB request type named SaveRequest that carries three property maps on top of BaseRequest:
 * parameters, data and meta.
 */
package valdator.api.config.beans.request;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="SaveRequest")
public class SaveRequest extends BaseRequest {
	/**
	 * Two fields are declared on one line, and each has its own accessor pair below; all three
	 * start as null until set.
	 */
	private PropertyMap parameters, data;
	private PropertyMap meta;
	
	public PropertyMap getParameters() {
		return parameters;
	}
	public void setParameters(PropertyMap parameters) {
		this.parameters = parameters;
	}
	public PropertyMap getData() {
		return data;
	}
	public void setData(PropertyMap data) {
		this.data = data;
	}
	public PropertyMap getMeta() {
		return meta;
	}
	public void setMeta(PropertyMap meta) {
		this.meta = meta;
	}
}
