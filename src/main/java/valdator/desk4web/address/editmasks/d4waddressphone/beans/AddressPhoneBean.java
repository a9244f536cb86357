package valdator.desk4web.address.editmasks.d4waddressphone.beans;

/**
 * One phone number on the phone tab of the address edit mask: the parts of a phone number (as the
 * import splits it) with the id of its phone object.
 */
public class AddressPhoneBean extends valdator.desk4web.address.editmasks.d4waddressimport.beans.AddressPhoneBean
{
	private String phoneId = null;

	public String getPhoneId()
	{
		return this.phoneId;
	}

	public void setPhoneId(String phoneId)
	{
		this.phoneId = phoneId;
	}
}
