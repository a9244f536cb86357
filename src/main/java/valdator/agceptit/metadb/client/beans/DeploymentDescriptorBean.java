package valdator.agceptit.metadb.client.beans;

/**
 * The deployment descriptor of a web service provider as kept in the MetaDb under
 * MAIN_MODULE_MANAGEMENT/dynawebservices/providers/&lt;id&gt;: its class, its methods and its beans.
 */
public class DeploymentDescriptorBean
{
	private String providerClass;
	private String[] methods;
	private TypeMappingBean[] typeMappings;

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

	public TypeMappingBean[] getTypeMappings()
	{
		return this.typeMappings;
	}

	public void setTypeMappings(TypeMappingBean[] typeMappings)
	{
		this.typeMappings = typeMappings;
	}
}
