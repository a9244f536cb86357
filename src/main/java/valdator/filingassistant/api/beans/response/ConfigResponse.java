/*
 * JAXB response bean ConfigResponse that returns a configuration name, a base folder with its
 * description, a list of base folders and a config map; it only holds what callers set.
 */
package valdator.filingassistant.api.beans.response;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ConfigResponse")
public class ConfigResponse extends BaseResponse
{
	/**
	 * The three strings default to empty, while baseFolders and config stay null until set, so
	 * readers must handle null for those two.
	 */
	private String configuration = "";
	private String baseFolder = "";
	private PropertyArray baseFolders;
	private String baseFolderDescription = "";
	private PropertyMap config;

	public void setConfiguration(String configuration)
	{
		this.configuration = configuration;
	}

	public String getConfiguration()
	{
		return configuration;
	}

	public void setBaseFolder(String baseFolder)
	{
		this.baseFolder = baseFolder;
	}

	public String getBaseFolder()
	{
		return baseFolder;
	}

	public PropertyArray getBaseFolders()
	{
		return baseFolders;
	}

	public void setBaseFolders(PropertyArray baseFolders)
	{
		this.baseFolders = baseFolders;
	}

	public void setBaseFolderDescription(String baseFolderDescription)
	{
		this.baseFolderDescription = baseFolderDescription;
	}

	public String getBaseFolderDescription()
	{
		return baseFolderDescription;
	}

	public PropertyMap getConfig()
	{
		return config;
	}

	public void setConfig(PropertyMap config)
	{
		this.config = config;
	}
}
