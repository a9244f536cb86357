package valdator.desk4web.address.editmasks.d4waddressformletter.beans;

/**
 * A printer form letters can be printed on.
 */
public class PrinterBean
{
	private String name = null;

	public PrinterBean(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
