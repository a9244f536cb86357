/*
 * JAXB response bean holding one Property of areas, which stays null until setAreas is called.
 */
package valdator.filingassistant.api.beans.response;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AreasResponse")
public class AreasResponse extends BaseResponse
{
	private Property areas;

	public void setAreas(Property areas)
	{
		this.areas = areas;
	}

	public Property getAreas()
	{
		return areas;
	}
}
