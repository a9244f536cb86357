package valdator.agceptit.dynawebservices.client.beans;

/**
 * Request of StaticNgOsService.getDeploymentDescriptor: the name of the provider.
 */
public class DeploymentDescriptorRequestBean extends DynaGenericRequestBean
{
	private String serviceName;

	public String getServiceName()
	{
		return this.serviceName;
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}
}
