/*
 * JAXB request type named LoadRequest that adds one property map of parameters to BaseRequest,
 * exposed through a plain getter and setter.
 */
package valdator.api.config.beans.request;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="LoadRequest")
public class LoadRequest extends BaseRequest {
	private PropertyMap parameters;
	
	public PropertyMap getParameters() {
		return parameters;
	}
	public void setParameters(PropertyMap parameters) {
		this.parameters = parameters;
	}
}
