package valdator.agceptit.dynawebservices.client.metadb.beans;

/**
 * An entry of the MetaDb as a web service sends it, with its values.
 */
public class MetaDbPropertyEntryBean extends MetaDbPropertyElementBean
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
