/*
 * Builds one row of an address export list for an organisation, filling the entry bean's name,
 * email, street, zip, city, address book and folder id. fillEntryBean caches the session
 * controller, the organisation's address data and an AddressUtils in fields, then calls each fill
 * method in turn. Each fill method reads the inherited listEntryBean, computes its value only
 * while that value is still unset, and writes an empty string when anything fails. The email,
 * street, zip and city fillers reload their cached inputs if they are null, so they also work when
 * called on their own.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressExportEntryBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ExportListD4wAddressOrganisationDisplayController extends DefaultDisplayController
{
	/**
	 * Set by fillEntryBean on every call, so it holds the session of the latest row; fillEmail
	 * reads it again from the login when it is still null.
	 */
	private SessionController sessionController = null;
	/**
	 * Address data of the organisation last passed to fillEntryBean, shared by fillStreet, fillZip
	 * and fillCity.
	 */
	private D4wAddressDataClientBean addressData = null;
	private AddressUtils addressUtils = null;

	@Override
	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
	{
		// Runs before the fill calls, which read the inherited listEntryBean rather than the
		// entryBean parameter.
		super.fillEntryBean(webContext, entryBean);
		RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
		sessionController = login.getSessionController();

		D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();
		addressData = organisationObject.getD4wAddressData();
		addressUtils = new AddressUtils();

		// Each fill method skips work once its field is non-null, and a failure stores an empty
		// string, so a failed field counts as filled and is not retried.
		fillName();
		fillEmail();
		fillStreet();
		fillZip();
		fillCity();
		fillAddressbook();
		fillFolderId();
	}

	@Override
	public synchronized void fillName()
	{
		try
		{
			// On an exception the name becomes empty but the filled flag stays false, so a later
			// call tries again.
			if (!listEntryBean.getIsNameFilled())
			{
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) listEntryBean.getObject();
				listEntryBean.setName(organisationObject.getDisplayName());
				listEntryBean.setIsNameFilled(true);
			}
		}
		catch (Exception e)
		{
			listEntryBean.setName("");
		}
	}

	public synchronized void fillEmail()
	{
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;

		if (entryBean.getEmail() == null)
		{
			try
			{
				if (sessionController == null)
				{
					RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
					sessionController = login.getSessionController();
				}
				if (addressUtils == null)
				{
					addressUtils = new AddressUtils();
				}

				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();
				// Takes the first of the default mail addresses; an empty list makes get(0) throw,
				// which leaves the email empty.
				ArrayList phones = addressUtils.getAllDefaultMailAddresses(sessionController, organisationObject.getD4wAddressContainer(), true);
				entryBean.setEmail(((D4wAddressEmailClientBean) phones.get(0)).getMailAddress());
			}
			catch (Exception e)
			{
				entryBean.setEmail("");
			}
		}
	}

	public synchronized void fillStreet()
	{
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;

		if (entryBean.getStreet() == null)
		{
			try
			{
				if (addressData == null)
				{
					D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();
					addressData = organisationObject.getD4wAddressData();
				}
				// Null parts become empty before joining, and trim removes the spare space, so
				// "Main Street" and "12" give "Main Street 12", a null street with "12" gives
				// "12", and both null give "".
				entryBean.setStreet(((addressData.getStreet1() != null ? addressData.getStreet1() : "") + " " + (addressData.getHouseNumber1() != null ? addressData.getHouseNumber1() : "")).trim());
			}
			catch (Exception e)
			{
				entryBean.setStreet("");
			}
		}
	}

	public synchronized void fillZip()
	{
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;

		if (entryBean.getZip() == null)
		{
			try
			{
				if (addressData == null)
				{
					D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();
					addressData = organisationObject.getD4wAddressData();
				}
				entryBean.setZip(addressData.getZip());
			}
			catch (Exception e)
			{
				entryBean.setZip("");
			}
		}
	}

	public synchronized void fillCity()
	{
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;

		if (entryBean.getCity() == null)
		{
			try
			{
				if (addressData == null)
				{
					D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();
					addressData = organisationObject.getD4wAddressData();
				}
				entryBean.setCity(addressData.getCity());
			}
			catch (Exception e)
			{
				entryBean.setCity("");
			}
		}
	}

	public synchronized void fillAddressbook()
	{
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;

		if (entryBean.getAddressbook() == null)
		{
			try
			{
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) entryBean.getObject();
				boolean addressbookFound = false;
				// Each table value is one folder path as a Vector; the inner loop walks a path
				// from its last element to its first and stops at the first address book, and the
				// outer loop stops once any path has yielded one. Hashtable enumeration order is
				// unspecified, so with several paths the book found can depend on that order.
				Hashtable allFolders = organisationObject.getAllFolderPathObjects();
				Enumeration folderEnum = allFolders.elements();
				while (folderEnum.hasMoreElements())
				{
					Vector allFolderObjects = (Vector) folderEnum.nextElement();
					if (allFolderObjects != null)
					{
						int len = allFolderObjects.size();
						for (int i = len - 1; i >= 0; i--)
						{
							GlobalObjectClientBean parentFolder = (GlobalObjectClientBean) allFolderObjects.elementAt(i);
							if (parentFolder instanceof D4wAddressBookClientBean)
							{
								entryBean.setAddressbook(((D4wAddressBookClientBean) parentFolder).getName());
								addressbookFound = true;
								break;
							}
						}
					}
					if (addressbookFound)
					{
						break;
					}
				}
				if (!addressbookFound)
				{
					// Set to empty so the field counts as filled when no path holds an address
					// book.
					entryBean.setAddressbook("");
				}
			}
			catch (Exception e)
			{
				entryBean.setAddressbook("");
			}
		}
	}

	public synchronized void fillFolderId()
	{
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;

		if (entryBean.getFolderId() == null)
		{
			try
			{
				D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) listEntryBean.getObject();
				// Uses the id of the first parent; an empty parents array makes the index throw
				// and the folder id empty.
				entryBean.setFolderId("" + organisationObject.getParents()[0].getId());
			}
			catch (Exception e)
			{
				entryBean.setFolderId("");
			}
		}
	}

}
