/*
 * JAXB request bean CreateRequest holding an area string and parameter and data maps alongside the
 * inherited configuration; values are only stored and returned.
 */
package valdator.filingassistant.api.beans.request;

import valdator.api.common.beans.common.PropertyMap;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CreateRequest")
public class CreateRequest extends FilingAssistantRequest
{
	/**
	 * Area starts as an empty string and both maps as empty instances, so unset fields are not
	 * null.
	 */
	private String area = "";
	private PropertyMap parameters = new PropertyMap();
	private PropertyMap data = new PropertyMap();

	public CreateRequest()
	{
		super();
	}

	public void setArea(String area)
	{
		this.area = area;
	}

	public String getArea()
	{
		return area;
	}

	public void setParameters(PropertyMap parameters)
	{
		this.parameters = parameters;
	}

	public PropertyMap getParameters()
	{
		return parameters;
	}

	public void setData(PropertyMap data)
	{
		this.data = data;
	}

	public PropertyMap getData()
	{
		return data;
	}
}
