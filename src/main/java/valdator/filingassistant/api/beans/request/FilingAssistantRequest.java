/*
 * Shared JAXB base for the request beans shown here, adding a configuration string to BaseRequest.
 */
package valdator.filingassistant.api.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FilingAssistantRequest")
public class FilingAssistantRequest extends BaseRequest
{
	/**
	 * Starts as an empty string rather than null.
	 */
	private String configuration = "";

	public void setConfiguration(String configuration)
	{
		this.configuration = configuration;
	}

	public String getConfiguration()
	{
		return configuration;
	}
}
