/*
 * JAXB response bean ActionResponse carrying a result string and a refresh array, both initialised
 * to empty values so an unset response still has non-null fields.
 */
package valdator.filingassistant.api.beans.response;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ActionResponse")
public class ActionResponse extends BaseResponse
{
	private String result = "";
	private PropertyArray refresh = new PropertyArray();

	public String getResult()
	{
		return result;
	}

	public void setResult(String result)
	{
		this.result = result;
	}

	public PropertyArray getRefresh()
	{
		return refresh;
	}

	public void setRefresh(PropertyArray refresh)
	{
		this.refresh = refresh;
	}
}
