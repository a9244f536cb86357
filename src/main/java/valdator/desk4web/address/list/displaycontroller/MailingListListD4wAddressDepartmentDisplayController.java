/*
 * Builds one row of a mailing list list for a department, filling email, address fields, address
 * book, organisation, department, folder id and, through fillSymbol, the row icon. fillEntryBean
 * caches the department's address data and an AddressUtils in fields, then calls the fill methods
 * in turn. Each fill method reads the inherited listEntryBean, computes only while its value is
 * unset and stores an empty string on failure. The icon depends on the mailing-list relation that
 * links the department to the folder the row is shown in.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListRelationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressExportEntryBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MailingListListD4wAddressDepartmentDisplayController extends DefaultDisplayController
{
	/**
	 * Address data of the department last passed to fillEntryBean, shared by fillStreet, fillZip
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

		D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();
		// Unlike the export controllers, the fill methods below do not reload these cached values
		// when they are null; a null value throws inside their try blocks and the field becomes
		// empty.
		addressData = departmentObject.getD4wAddressData();
		addressUtils = new AddressUtils();

		fillEmail();
		fillStreet();
		fillZip();
		fillCity();
		fillAddressbook();
		fillOrganisation();
		fillDepartment();
		fillFolderId();
	}

	/* Für die MailingListListen */
	protected void fillSymbol() throws Exception
	{
		// Exceptions from reading the department, the parent folder or the relations propagate to
		// the caller; only a failed read of a relation's left object is absorbed.
		D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) listEntryBean.getObject();
		String smallIcon = null;
		// The resource key is "valdator.roiwebui.listicons." plus the upper-cased class name, with
		// "_USECHILDS" appended when the relation's getUseChilds is true.
		String praefix = departmentObject.getClassName().toUpperCase();
		// The entry's parent object is taken as the folder whose id each relation's left object is
		// compared with.
		int folderId = ((FolderObjectClientBean) listEntryBean.getParentObject()).getId().intValue();
		RelationObjectClientBean[] mailingLists = departmentObject.getLeftwardRelations(D4wAddressMailingListRelationClientBean.CLASS_NAME);
		int len = mailingLists.length;

		for (int i = 0; i < len; i++)
		{
			// -1 marks a relation whose left object could not be read, and the check below skips
			// such relations.
			long leftObjectId = -1;
			try
			{
				leftObjectId = mailingLists[i].getLeftObject().getId();
			}
			catch (Exception e)
			{}
			// The first relation whose left object is this folder chooses the icon and ends the
			// loop.
			if (leftObjectId != -1 && leftObjectId == folderId)
			{
				WebResourcesProperties wrp = WebResourcesProperties.getInstance();
				if (((D4wAddressMailingListRelationClientBean) (Object) mailingLists[i]).getUseChilds())
				{
					// useChilds true
					smallIcon = wrp.getText(null, "valdator.roiwebui.listicons." + praefix + "_USECHILDS");
				}
				else
				{
					// useChilds false
					smallIcon = wrp.getText(null, "valdator.roiwebui.listicons." + praefix);
				}
				break;
			}
		}
		// With no matching relation, smallIcon stays null and the symbol is set to null.
		listEntryBean.setSymbol(smallIcon);
	}

	public synchronized void fillEmail()
	{
		D4wAddressExportEntryBean entryBean = (D4wAddressExportEntryBean) listEntryBean;

		if (entryBean.getEmail() == null)
		{
			try
			{
				D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();
				// Uses the department's own session controller, then the first default mail
				// address; an empty list makes get(0) throw and the email empty.
				ArrayList phones = addressUtils.getAllDefaultMailAddresses(departmentObject.getSessionController(), departmentObject, true);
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
				// Null parts become empty before joining and trim removes the spare space, so a
				// null street with "12" gives "12".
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
				D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();
				boolean addressbookFound = false;
				boolean departmentFound = false;
				boolean orgaFound = false;
				// Each table value is a folder path Vector, walked from last element to first
				// until an address book ends it. For [book, org, dept] the walk meets dept at
				// index 2 (folder id from org), org at index 1 (folder id from book), then book at
				// index 0 and stops.
				Hashtable allFolders = departmentObject.getAllFolderPathObjects();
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
							// Only the first department met is kept; a match at index 0 makes
							// elementAt(-1) throw, and the catch block empties every field.
							if (!departmentFound && parentFolder instanceof D4wAddressDepartmentClientBean)
							{
								entryBean.setDepartment(((D4wAddressDepartmentClientBean) parentFolder).getName());
								entryBean.setDepartmentId("" + parentFolder.getId());
								entryBean.setDepartmentFolderId("" + (((GlobalObjectClientBean) allFolderObjects.elementAt(i - 1)).getId()));
								departmentFound = true;
							}
							// A later organisation overwrites an earlier one, so the one met last
							// in the walk wins.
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
				// Unmatched groups are set empty here so they count as filled.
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
				D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) entryBean.getObject();
				// Uses the id of the first parent; an empty parents array makes the index throw
				// and the folder id empty.
				entryBean.setFolderId("" + departmentObject.getParents()[0].getId());
			}
			catch (Exception e)
			{
				entryBean.setFolderId("");
			}
		}
	}

}
