/*
 * JAXB request type ConfigRequest that adds nothing to FilingAssistantRequest's configuration
 * field.
 */
package valdator.filingassistant.api.beans.request;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ConfigRequest")
public class ConfigRequest extends FilingAssistantRequest
{
	public ConfigRequest()
	{
		super();
	}
}
