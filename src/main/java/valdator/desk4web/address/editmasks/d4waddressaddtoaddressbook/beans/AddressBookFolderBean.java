package valdator.desk4web.address.editmasks.d4waddressaddtoaddressbook.beans;

/**
 * A folder of an address book, with its path as display name.
 */
public class AddressBookFolderBean
{
	private Long id = null;
	private String displayName = null;

	public Long getId()
	{
		return this.id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getDisplayName()
	{
		return this.displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
}
