package valdator.agceptit.metadb.client.beans;

/**
 * Identifies a property of the MetaDb by its key ("/" separated path); the machine's unique id is
 * passed on for the function FUNCTION_GETALLDRIVE_LOCATIONS.
 */
public class PropertyIdentifierBean
{
	private String propertyKey;
	private String machineUniqueId;

	public String getPropertyKey()
	{
		return this.propertyKey;
	}

	public void setPropertyKey(String propertyKey)
	{
		this.propertyKey = propertyKey;
	}

	public String getMachineUniqueId()
	{
		return this.machineUniqueId;
	}

	public void setMachineUniqueId(String machineUniqueId)
	{
		this.machineUniqueId = machineUniqueId;
	}

	/**
	 * The key, so an identifier can be written into a path, e.g. identifier + "/" + name.
	 */
	public String toString()
	{
		return this.propertyKey;
	}
}
