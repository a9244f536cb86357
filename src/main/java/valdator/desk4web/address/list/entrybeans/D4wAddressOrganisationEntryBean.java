package valdator.desk4web.address.list.entrybeans;

import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;

/**
 * A row of an organisation in the address lists: its address data, phone, mobile, e-mail and link.
 */
public class D4wAddressOrganisationEntryBean extends DefaultEntryBean
{
	private D4wAddressDataClientBean addressData = null;
	private String street = null;
	private String zip = null;
	private String city = null;
	private String country = null;
	private String telephone = null;
	private String mobile = null;
	private String email = null;
	private String link = null;
	private String linkSubject = null;

	public D4wAddressOrganisationEntryBean(Object object)
	{
		super(object);
	}

	public D4wAddressDataClientBean getAddressData()
	{
		return this.addressData;
	}

	public void setAddressData(D4wAddressDataClientBean addressData)
	{
		this.addressData = addressData;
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

	public String getCountry()
	{
		return this.country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public String getTelephone()
	{
		return this.telephone;
	}

	public void setTelephone(String telephone)
	{
		this.telephone = telephone;
	}

	public String getMobile()
	{
		return this.mobile;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}

	public String getEmail()
	{
		return this.email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getLink()
	{
		return this.link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public String getLinkSubject()
	{
		return this.linkSubject;
	}

	public void setLinkSubject(String linkSubject)
	{
		this.linkSubject = linkSubject;
	}
}
