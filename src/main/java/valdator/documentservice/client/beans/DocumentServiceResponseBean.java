package valdator.documentservice.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of DocumentService.callDocumentService: the service's return parameters (name and
 * value by position, e.g. outputFile, failed).
 */
public class DocumentServiceResponseBean extends DynaGenericResponseBean
{
	private String[] parameterNames;
	private String[] parameterValues;

	public String[] getParameterNames()
	{
		return this.parameterNames;
	}

	public void setParameterNames(String[] parameterNames)
	{
		this.parameterNames = parameterNames;
	}

	public String[] getParameterValues()
	{
		return this.parameterValues;
	}

	public void setParameterValues(String[] parameterValues)
	{
		this.parameterValues = parameterValues;
	}
}
