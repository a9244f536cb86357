package valdator.agceptit.dynawebservices.client.beans;

/**
 * Response of StaticNgOsService.getVersion: the version of the server.
 */
public class GetVersionResponseBean extends DynaGenericResponseBean
{
	private String version;

	public String getVersion()
	{
		return this.version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}
}
