package valdator.agceptit.dynawebservices.client.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of a dynamic web service client, read from DynaWebservicesClient.properties next to
 * this class; each can be overridden by a system property of the same name, e.g.
 * -Dvaldator.agceptit.dynawebservices.WebServiceUrl=http://host:8080/dynawebservices/call
 */
public class DynaWebservicesClientProperties
{
	private Properties properties = new Properties();

	public DynaWebservicesClientProperties()
	{
		try
		{
			InputStream in = DynaWebservicesClientProperties.class.getResourceAsStream("DynaWebservicesClient.properties");
			if (in != null)
			{
				try
				{
					this.properties.load(in);
				}
				finally
				{
					in.close();
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace(System.err);
		}
	}

	private String getProperty(String name)
	{
		return System.getProperty(name, this.properties.getProperty(name));
	}

	/**
	 * @return the URL of the SOAP router the static calls go to
	 */
	public String getWebServiceUrl()
	{
		return getProperty("valdator.agceptit.dynawebservices.WebServiceUrl");
	}

	/**
	 * @return the user the MetaDb session of the SOAP router's config manager logs in with
	 */
	public String getMetaDbConfigManagerUser()
	{
		return getProperty("valdator.agceptit.dynawebservices.MetaDbConfigManagerUser");
	}

	/**
	 * @return the password of the config manager's user
	 */
	public String getMetaDbConfigManagerPassword()
	{
		return getProperty("valdator.agceptit.dynawebservices.MetaDbConfigManagerPassword");
	}
}
