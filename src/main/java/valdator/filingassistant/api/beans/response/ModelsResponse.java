/*
 * JAXB response bean wrapping a single Property of models, which is null until setModels stores
 * one.
 */
package valdator.filingassistant.api.beans.response;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ModelsResponse")
public class ModelsResponse extends BaseResponse
{
	private Property models;

	public void setModels(Property models)
	{
		this.models = models;
	}

	public Property getModels()
	{
		return models;
	}
}
