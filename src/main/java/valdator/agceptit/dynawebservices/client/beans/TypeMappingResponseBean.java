package valdator.agceptit.dynawebservices.client.beans;

/**
 * A bean of a provider in a DeploymentDescriptorResponseBean: its name and class.
 */
public class TypeMappingResponseBean
{
	private String beanName;
	private String beanClass;

	public String getBeanName()
	{
		return this.beanName;
	}

	public void setBeanName(String beanName)
	{
		this.beanName = beanName;
	}

	public String getBeanClass()
	{
		return this.beanClass;
	}

	public void setBeanClass(String beanClass)
	{
		this.beanClass = beanClass;
	}
}
