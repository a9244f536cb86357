package valdator.agceptit.metadb.client.beans;

/**
 * An entry of the MetaDb: a leaf holding its values.
 */
public class PropertyEntryBean extends PropertyElementBean
{
	private String[] value;

	public String[] getValue()
	{
		return this.value;
	}

	public void setValue(String[] value)
	{
		this.value = value;
	}
}
