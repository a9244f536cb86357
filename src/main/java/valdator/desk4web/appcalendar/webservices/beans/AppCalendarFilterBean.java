package valdator.desk4web.appcalendar.webservices.beans;

/**
 * A filter of the appointments shown (used when active): by users, by appointment types (unless all types), by internal types (0 appointment, 1 and 2 tasks).
 */
public class AppCalendarFilterBean
{
	private boolean isActive = false;
	private boolean filterUsers = false;
	private String[] users = null;
	private boolean filterAppTypes = false;
	private boolean appTypesAll = false;
	private int[] appTypes = null;
	private int[] internalTypes = null;

	public boolean getIsActive()
	{
		return this.isActive;
	}

	public void setIsActive(boolean isActive)
	{
		this.isActive = isActive;
	}

	public boolean getFilterUsers()
	{
		return this.filterUsers;
	}

	public void setFilterUsers(boolean filterUsers)
	{
		this.filterUsers = filterUsers;
	}

	public String[] getUsers()
	{
		return this.users;
	}

	public void setUsers(String[] users)
	{
		this.users = users;
	}

	public boolean getFilterAppTypes()
	{
		return this.filterAppTypes;
	}

	public void setFilterAppTypes(boolean filterAppTypes)
	{
		this.filterAppTypes = filterAppTypes;
	}

	public boolean getAppTypesAll()
	{
		return this.appTypesAll;
	}

	public void setAppTypesAll(boolean appTypesAll)
	{
		this.appTypesAll = appTypesAll;
	}

	public int[] getAppTypes()
	{
		return this.appTypes;
	}

	public void setAppTypes(int[] appTypes)
	{
		this.appTypes = appTypes;
	}

	public int[] getInternalTypes()
	{
		return this.internalTypes;
	}

	public void setInternalTypes(int[] internalTypes)
	{
		this.internalTypes = internalTypes;
	}
}
