/*
 * JAXB request bean FileRequest with the same area, parameters and data fields as CreateRequest
 * plus an ids array, all next to the inherited configuration string; accessors only store and
 * return references.
 */
package valdator.filingassistant.api.beans.request;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FileRequest")
public class FileRequest extends FilingAssistantRequest
{
	/**
	 * Every field starts non-null, as an empty string or an empty collection, until a setter
	 * replaces it.
	 */
	private String area = "";
	private PropertyMap parameters = new PropertyMap();
	private PropertyArray ids = new PropertyArray();
	private PropertyMap data = new PropertyMap();

	public FileRequest()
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

	public void setIds(PropertyArray ids)
	{
		this.ids = ids;
	}

	public PropertyArray getIds()
	{
		return ids;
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
