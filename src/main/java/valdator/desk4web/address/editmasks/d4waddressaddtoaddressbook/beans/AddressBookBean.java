package valdator.desk4web.address.editmasks.d4waddressaddtoaddressbook.beans;

/**
 * An address book the user may add an address to.
 */
public class AddressBookBean
{
	private Long id = null;
	private String name = null;

	public Long getId()
	{
		return this.id;
	}

	public void setId(Long id)
	{
		this.id = id;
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
