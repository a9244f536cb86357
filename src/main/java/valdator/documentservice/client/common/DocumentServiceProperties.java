package valdator.documentservice.client.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of the document service's own MetaDb session (DocumentServiceUtils,
 * DocumentServiceClientUtils), read from DocumentService.properties next to this class; each can
 * be overridden by a system property of the same name.
 */
public class DocumentServiceProperties
{
	private Properties properties = new Properties();

	public DocumentServiceProperties()
	{
		try
		{
			InputStream in = DocumentServiceProperties.class.getResourceAsStream("DocumentService.properties");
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
	 * @return the user the document service's MetaDb session logs in with
	 */
	public String getMetaDbUser()
	{
		return getProperty("valdator.documentservice.MetaDbUser");
	}

	/**
	 * @return the password of that user
	 */
	public String getMetaDbPassword()
	{
		return getProperty("valdator.documentservice.MetaDbPassword");
	}
}
