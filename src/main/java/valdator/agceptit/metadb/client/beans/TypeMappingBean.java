package valdator.agceptit.metadb.client.beans;

/**
 * A bean a web service provider sends or receives: its name in the MetaDb
 * (MAIN_MODULE_MANAGEMENT/dynawebservices/providers/&lt;id&gt;/beans/&lt;name&gt;) and its class.
 */
public class TypeMappingBean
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
