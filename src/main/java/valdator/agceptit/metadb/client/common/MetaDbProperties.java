package valdator.agceptit.metadb.client.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The MetaDb settings of this JVM, read from MetaDb.properties next to this class; each setting
 * can be overridden by a system property of the same name, e.g.
 * -Dvaldator.agceptit.metadb.JavaInterface=valdator.agceptit.metadb.client.test.MetaDbTestAccessorImpl
 */
public class MetaDbProperties
{
	/**
	 * The accessor class MetaDb uses when its environment names none.
	 */
	public static final String JAVA_INTERFACE = "valdator.agceptit.metadb.JavaInterface";

	private Properties properties = new Properties();

	public MetaDbProperties() throws IOException
	{
		InputStream in = MetaDbProperties.class.getResourceAsStream("MetaDb.properties");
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

	private String getProperty(String name)
	{
		return System.getProperty(name, this.properties.getProperty(name));
	}

	/**
	 * @return the name of the MetaDbAccessorInterface class to use
	 */
	public String getMetaDbJavaInterface()
	{
		return getProperty(JAVA_INTERFACE);
	}
}
