package valdator.agceptit.dynawebservices.client.beans;

/**
 * Request of StaticNgOsService.getText: the keys of the texts wanted.
 */
public class GetTextRequestBean extends DynaGenericRequestBean
{
	private String[] textKeys;

	public String[] getTextKeys()
	{
		return this.textKeys;
	}

	public void setTextKeys(String[] textKeys)
	{
		this.textKeys = textKeys;
	}
}
