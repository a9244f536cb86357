package valdator.agceptit.dynawebservices.client.beans;

/**
 * Response of StaticNgOsService.getDeploymentDescriptor: the provider's class, methods and beans.
 */
public class DeploymentDescriptorResponseBean extends DynaGenericResponseBean
{
	private String providerClass;
	private String[] methods;
	private TypeMappingResponseBean[] typeMappings;

	public String getProviderClass()
	{
		return this.providerClass;
	}

	public void setProviderClass(String providerClass)
	{
		this.providerClass = providerClass;
	}

	public String[] getMethods()
	{
		return this.methods;
	}

	public void setMethods(String[] methods)
	{
		this.methods = methods;
	}

	public TypeMappingResponseBean[] getTypeMappings()
	{
		return this.typeMappings;
	}

	public void setTypeMappings(TypeMappingResponseBean[] typeMappings)
	{
		this.typeMappings = typeMappings;
	}
}
