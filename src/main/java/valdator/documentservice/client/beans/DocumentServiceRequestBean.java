package valdator.documentservice.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of DocumentService.callDocumentService: the service to run (e.g. "convertDOC2PDF") and
 * the caller's parameters (name and value by position, e.g. inputFile, outputFile).
 */
public class DocumentServiceRequestBean extends DynaGenericRequestBean
{
	private String serviceName;
	private String[] parameterNames;
	private String[] parameterValues;

	public String getServiceName()
	{
		return this.serviceName;
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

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
