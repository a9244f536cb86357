package valdator.desk4web.address.list.entrybeans;

import valdator.roiwebui.list.entrybeans.DefaultEntryBean;

/**
 * A row of a mailing list in a list.
 */
public class D4wAddressMailingListEntryBean extends DefaultEntryBean
{
	public D4wAddressMailingListEntryBean(Object object)
	{
		super(object);
	}
}
