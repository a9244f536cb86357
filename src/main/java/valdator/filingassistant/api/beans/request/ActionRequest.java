/*
 * JAXB-mapped request bean, registered as XML type ActionRequest, that carries an action name plus
 * parameter, id and data collections on top of the configuration string inherited from
 * FilingAssistantRequest; it only stores and returns what is set.
 */
package valdator.filingassistant.api.beans.request;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ActionRequest")
public class ActionRequest extends FilingAssistantRequest
{
	private String name;
	/**
	 * The three collections start as empty instances, so their getters return non-null values
	 * unless a setter was given null.
	 */
	private PropertyMap parameters = new PropertyMap();
	private PropertyArray ids = new PropertyArray();
	private PropertyMap data = new PropertyMap();

	public ActionRequest()
	{
		super();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setParameters(PropertyMap parameters)
	{
		this.parameters = parameters;
	}

	public void setIds(PropertyArray ids)
	{
		this.ids = ids;
	}

	public PropertyArray getIds()
	{
		return ids;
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
