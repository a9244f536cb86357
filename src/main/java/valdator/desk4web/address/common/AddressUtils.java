package valdator.desk4web.address.common;

import valdator.desk4web.address.beans.AddressPhoneBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collects the phone numbers, e-mail addresses and links of an address (a person's container, an
 * organisation or a department) with those it takes over from the addresses above it. With
 * defaultOnly only the default entries: for phones the default number of each phone type of the
 * option list PhoneTypesOptionList, for e-mail the default address of the type "mail", the default
 * link; else all of them.
 */
public class AddressUtils
{
	public static final String PHONETYPES_OPTIONLIST = "MAIN_MODULE_MANAGEMENT/desk4web/address/control/PhoneTypesOptionList";
	public static final String EMAIL_TYPE = "mail";

	public AddressUtils()
	{
	}

	/**
	 * the phone numbers (D4wAddressPhoneClientBean), in the order of the phone types
	 */
	public ArrayList getAllDefaultPhones(SessionController sessionController, D4wAddressContainerClientBean container, boolean defaultOnly) throws Exception
	{
		ArrayList phones = new ArrayList();
		ArrayList types = getPhoneTypes(sessionController);
		for (int i = 0; i < types.size(); i++)
		{
			addAll(phones, container.getAllD4wAddressPhone((String) types.get(i), defaultOnly));
		}
		return phones;
	}

	public ArrayList getAllDefaultPhones(SessionController sessionController, D4wAddressClientBean address, boolean defaultOnly) throws Exception
	{
		ArrayList phones = new ArrayList();
		ArrayList types = getPhoneTypes(sessionController);
		for (int i = 0; i < types.size(); i++)
		{
			addAll(phones, address.getAllD4wAddressPhone((String) types.get(i), defaultOnly));
		}
		return phones;
	}

	/**
	 * the phone numbers as AddressPhoneBeans for the view masks: bundled by phone type (in the order
	 * of the option list, the type's text from it), the default numbers of a type first, the last
	 * number of each type marked
	 */
	public ArrayList getAllDefaultPhonesBundled(SessionController sessionController, D4wAddressContainerClientBean container, boolean defaultOnly) throws Exception
	{
		return bundle(sessionController, getAllDefaultPhones(sessionController, container, defaultOnly));
	}

	public ArrayList getAllDefaultPhonesBundled(SessionController sessionController, D4wAddressClientBean address, boolean defaultOnly) throws Exception
	{
		return bundle(sessionController, getAllDefaultPhones(sessionController, address, defaultOnly));
	}

	/**
	 * the e-mail addresses (D4wAddressEmailClientBean) of the type "mail"
	 */
	public ArrayList getAllDefaultMailAddresses(SessionController sessionController, D4wAddressContainerClientBean container, boolean defaultOnly) throws Exception
	{
		ArrayList mails = new ArrayList();
		addAll(mails, container.getAllD4wAddressEmail(EMAIL_TYPE, defaultOnly));
		return mails;
	}

	public ArrayList getAllDefaultMailAddresses(SessionController sessionController, D4wAddressClientBean address, boolean defaultOnly) throws Exception
	{
		ArrayList mails = new ArrayList();
		addAll(mails, address.getAllD4wAddressEmail(EMAIL_TYPE, defaultOnly));
		return mails;
	}

	/**
	 * the links (D4wAddressLinkClientBean)
	 */
	public ArrayList getAllDefaultLinks(SessionController sessionController, D4wAddressContainerClientBean container, boolean defaultOnly) throws Exception
	{
		ArrayList links = new ArrayList();
		addAll(links, container.getAllD4wAddressLink(defaultOnly));
		return links;
	}

	public ArrayList getAllDefaultLinks(SessionController sessionController, D4wAddressClientBean address, boolean defaultOnly) throws Exception
	{
		ArrayList links = new ArrayList();
		addAll(links, address.getAllD4wAddressLink(defaultOnly));
		return links;
	}

	private ArrayList getPhoneTypes(SessionController sessionController)
	{
		OptionListHelper optionListHelper = new OptionListHelper(sessionController);
		optionListHelper.setOptionListName(PHONETYPES_OPTIONLIST);
		ArrayList types = optionListHelper.getAllValues();
		return types != null ? types : new ArrayList();
	}

	private ArrayList bundle(SessionController sessionController, ArrayList phones) throws Exception
	{
		OptionListHelper optionListHelper = new OptionListHelper(sessionController);
		optionListHelper.setOptionListName(PHONETYPES_OPTIONLIST);
		ArrayList bundled = new ArrayList();
		ArrayList typeBundle = new ArrayList();
		String type = null;
		for (int i = 0; i < phones.size(); i++)
		{
			D4wAddressPhoneClientBean phone = (D4wAddressPhoneClientBean) phones.get(i);
			if (type != null && !type.equalsIgnoreCase(phone.getType()))
			{
				addBundle(bundled, typeBundle);
				typeBundle = new ArrayList();
			}
			type = phone.getType();
			AddressPhoneBean phoneBean = new AddressPhoneBean();
			String typeText = optionListHelper.getTextByValue(type);
			phoneBean.setPhoneType(typeText != null ? typeText : type);
			phoneBean.setCompleteNumber(phone.getCompleteNumber());
			phoneBean.setDefaultNumber(phone.getDefaultNumber());
			typeBundle.add(phoneBean);
		}
		addBundle(bundled, typeBundle);
		return bundled;
	}

	private void addBundle(ArrayList bundled, ArrayList typeBundle)
	{
		if (typeBundle.size() > 0)
		{
			Collections.sort(typeBundle, new AddressPhoneBundleSortComparator());
			((AddressPhoneBean) typeBundle.get(typeBundle.size() - 1)).setIsLast(true);
			bundled.addAll(typeBundle);
		}
	}

	private void addAll(ArrayList list, Object[] objects)
	{
		if (objects != null)
		{
			for (int i = 0; i < objects.length; i++)
			{
				list.add(objects[i]);
			}
		}
	}
}
