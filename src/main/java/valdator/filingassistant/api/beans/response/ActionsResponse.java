/*
 * JAXB response bean wrapping a single Property of actions; unlike the string and array fields of
 * the other beans, it starts as null.
 */
package valdator.filingassistant.api.beans.response;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ActionsResponse")
public class ActionsResponse extends BaseResponse
{
	private Property actions;

	public Property getActions()
	{
		return actions;
	}

	public void setActions(Property actions)
	{
		this.actions = actions;
	}
}
