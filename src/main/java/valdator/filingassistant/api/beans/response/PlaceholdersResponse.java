/*
 * JAXB response bean wrapping one Property of placeholders; the field is null until
 * setPlaceholders is called.
 */
package valdator.filingassistant.api.beans.response;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PlaceholdersResponse")
public class PlaceholdersResponse extends BaseResponse
{
	private Property placeholders;

	public void setPlaceholders(Property placeholders)
	{
		this.placeholders = placeholders;
	}

	public Property getPlaceholders()
	{
		return placeholders;
	}
}
