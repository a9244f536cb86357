package valdator.desk4web.address.list.entrybeans;

import valdator.roiwebui.list.entrybeans.DefaultEntryBean;

/**
 * A row of the address export lists: the address with its address book, organisation and department (names, ids, folders) and its address data.
 */
public class D4wAddressExportEntryBean extends DefaultEntryBean
{
	private String addressbook = null;
	private String organisation = null;
	private String organisationId = null;
	private String organisationFolderId = null;
	private String department = null;
	private String departmentId = null;
	private String departmentFolderId = null;
	private String folderId = null;
	private String startFolderId = null;
	private String street = null;
	private String zip = null;
	private String city = null;
	private String email = null;
	private boolean isMasterDataLinked = false;

	public D4wAddressExportEntryBean(Object object)
	{
		super(object);
	}

	public String getAddressbook()
	{
		return this.addressbook;
	}

	public void setAddressbook(String addressbook)
	{
		this.addressbook = addressbook;
	}

	public String getOrganisation()
	{
		return this.organisation;
	}

	public void setOrganisation(String organisation)
	{
		this.organisation = organisation;
	}

	public String getOrganisationId()
	{
		return this.organisationId;
	}

	public void setOrganisationId(String organisationId)
	{
		this.organisationId = organisationId;
	}

	public String getOrganisationFolderId()
	{
		return this.organisationFolderId;
	}

	public void setOrganisationFolderId(String organisationFolderId)
	{
		this.organisationFolderId = organisationFolderId;
	}

	public String getDepartment()
	{
		return this.department;
	}

	public void setDepartment(String department)
	{
		this.department = department;
	}

	public String getDepartmentId()
	{
		return this.departmentId;
	}

	public void setDepartmentId(String departmentId)
	{
		this.departmentId = departmentId;
	}

	public String getDepartmentFolderId()
	{
		return this.departmentFolderId;
	}

	public void setDepartmentFolderId(String departmentFolderId)
	{
		this.departmentFolderId = departmentFolderId;
	}

	public String getFolderId()
	{
		return this.folderId;
	}

	public void setFolderId(String folderId)
	{
		this.folderId = folderId;
	}

	public String getStartFolderId()
	{
		return this.startFolderId;
	}

	public void setStartFolderId(String startFolderId)
	{
		this.startFolderId = startFolderId;
	}

	public String getStreet()
	{
		return this.street;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}

	public String getZip()
	{
		return this.zip;
	}

	public void setZip(String zip)
	{
		this.zip = zip;
	}

	public String getCity()
	{
		return this.city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getEmail()
	{
		return this.email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public boolean getIsMasterDataLinked()
	{
		return this.isMasterDataLinked;
	}

	public void setIsMasterDataLinked(boolean isMasterDataLinked)
	{
		this.isMasterDataLinked = isMasterDataLinked;
	}
}
