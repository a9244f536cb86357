package valdator.desk4web.address.editmasks.d4waddressexport.beans;

/**
 * An attribute designer offered on the export search mask: its configuration and its title.
 */
public class EADesignerForExportSearchBean
{
	private String eaDesignerConfig = null;
	private String header = null;

	public EADesignerForExportSearchBean(String eaDesignerConfig, String header)
	{
		this.eaDesignerConfig = eaDesignerConfig;
		this.header = header;
	}

	public String getEaDesignerConfig()
	{
		return this.eaDesignerConfig;
	}

	public void setEaDesignerConfig(String eaDesignerConfig)
	{
		this.eaDesignerConfig = eaDesignerConfig;
	}

	public String getHeader()
	{
		return this.header;
	}

	public void setHeader(String header)
	{
		this.header = header;
	}
}
