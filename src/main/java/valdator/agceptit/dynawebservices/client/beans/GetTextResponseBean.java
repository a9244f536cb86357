package valdator.agceptit.dynawebservices.client.beans;

/**
 * Response of StaticNgOsService.getText: the texts in the language of the session, in the order of the keys.
 */
public class GetTextResponseBean extends DynaGenericResponseBean
{
	private String[] texts;

	public String[] getTexts()
	{
		return this.texts;
	}

	public void setTexts(String[] texts)
	{
		this.texts = texts;
	}
}
