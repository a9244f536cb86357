/*
 * Builds one row of an address export list for a person's address container, filling email,
 * address fields, address book, organisation, department and folder id. fillEntryBean caches the
 * session controller, the container's person and address data and an AddressUtils in fields, sets
 * the master-data and attachment flags, then calls the fill methods. Each fill method reads the
 * inherited listEntryBean, computes only while its value is unset and stores an empty string on
 * failure. A single walk over the container's folder paths in fillAddressbook sets the address
 * book, organisation and department fields together.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressExportEntryBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ExportListD4wAddressPersonDisplayController extends DefaultDisplayController
{
	private SessionController sessionController = null;
	/**
	 * Person of the container last passed to fillEntryBean; used only there for the master-data
	 * and attachment flags.
	 */
	private D4wAddressPersonClientBean addressPerson = null;
	/**
	 * Shared by fillStreet, fillZip and fillCity, which load it from the entry's container when it
	 * is null.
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

		D4wAddressExportEntryBean exportEntry = (D4wAddressExportEntryBean) entryBean;

		D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) entryBean.getObject();
		addressPerson = containerObject.getD4wAddressPerson();
		addressData = containerObject.getD4wAddressData();
		addressUtils = new AddressUtils();

		try
		{
			// A person held in more than one container is marked as linked master data; any
			// exception here, such as a null container array, leaves the flag as it was.
			if (addressPerson.getMyContainers().length > 1)
			{
				exportEntry.setIsMasterDataLinked(true);
			}
		}
		catch (Exception e)
		{
		}

		((DefaultEntryBean) entryBean).setHasAttachments(addressPerson.hasAttachments());
		fillEmail();
		fillStreet();
		fillZip();
		fillCity();
		fillAddressbook();
		// fillOrganisation and fillDepartment delegate to fillAddressbook; once the address book
		// value is non-null, both return without work.
		fillOrganisation();
		fillDepartment();
		fillFolderId();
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

				D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) entryBean.getObject();
				// Takes the first default mail address of the container; an empty list makes
				// get(0) throw and the email empty.
				ArrayList phones = addressUtils.getAllDefaultMailAddresses(sessionController, containerObject, true);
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
					D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) entryBean.getObject();
					addressData = containerObject.getD4wAddressData();
				}
				// Null parts become empty before joining and trim removes the spare space, so
				// "Main Street" with a null house number gives "Main Street".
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
					D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) entryBean.getObject();
					addressData = containerObject.getD4wAddressData();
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
					D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) entryBean.getObject();
					addressData = containerObject.getD4wAddressData();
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
				D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) entryBean.getObject();
				boolean addressbookFound = false;
				boolean departmentFound = false;
				boolean orgaFound = false;
				// Each table value is a folder path Vector, walked from last element to first
				// until an address book ends it. For the path [book, org, dept, x] the walk meets
				// dept at index 2 (folder id from org), org at index 1 (folder id from book), then
				// book at index 0 and stops.
				Hashtable allFolders = containerObject.getAllFolderPathObjects();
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
							// Only the first department met is kept, which in a backward walk is
							// the one nearest the end of the path.
							if (!departmentFound && parentFolder instanceof D4wAddressDepartmentClientBean)
							{
								entryBean.setDepartment(parentFolder.getName());
								entryBean.setDepartmentId("" + parentFolder.getId());
								// The folder id is the id of the element just before the
								// department in the path; a match at index 0 makes elementAt(-1)
								// throw, and the catch block then empties every field.
								entryBean.setDepartmentFolderId("" + (((GlobalObjectClientBean) allFolderObjects.elementAt(i - 1)).getId()));
								departmentFound = true;
							}
							// A later match overwrites the organisation, so the one met last in
							// the walk wins.
							if (parentFolder instanceof D4wAddressOrganisationClientBean)
							{
								entryBean.setOrganisation(((D4wAddressOrganisationClientBean) parentFolder).getName());
								entryBean.setOrganisationId("" + parentFolder.getId());
								entryBean.setOrganisationFolderId("" + ((GlobalObjectClientBean) allFolderObjects.elementAt(i - 1)).getId());
								orgaFound = true;
							}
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
					entryBean.setAddressbook("");
				}
				// Paths without a match leave these fields null; setting them empty marks them
				// filled.
				if (!orgaFound)
				{
					entryBean.setOrganisation("");
					entryBean.setOrganisationId("");
					entryBean.setOrganisationFolderId("");
				}
				if (!departmentFound)
				{
					entryBean.setDepartment("");
					entryBean.setDepartmentId("");
					entryBean.setDepartmentFolderId("");
				}
			}
			catch (Exception e)
			{
				// Any exception resets all seven fields, discarding values already set during the
				// walk.
				entryBean.setAddressbook("");
				entryBean.setOrganisation("");
				entryBean.setOrganisationId("");
				entryBean.setOrganisationFolderId("");
				entryBean.setDepartment("");
				entryBean.setDepartmentId("");
				entryBean.setDepartmentFolderId("");
			}
		}
	}

	public synchronized void fillOrganisation()
	{
		fillAddressbook();
	}

	public synchronized void fillDepartment()
	{
		fillAddressbook();
	}

	public synchronized void fillFolderId()
	{
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;

		if (entryBean.getFolderId() == null)
		{
			try
			{
				D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) entryBean.getObject();
				// Uses the id of the first parent; an empty parents array makes the index throw
				// and the folder id empty.
				entryBean.setFolderId("" + containerObject.getParents()[0].getId());
			}
			catch (Exception e)
			{
				entryBean.setFolderId("");
			}
		}
	}

}
