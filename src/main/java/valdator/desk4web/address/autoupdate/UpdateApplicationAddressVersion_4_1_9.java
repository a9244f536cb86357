/*
 * Turns plain folders inside each address book found by a class lookup into address folders,
 * walking every book depth first. runUpdate ignores the deploy path and calls update, which finds
 * the books and hands each one to changeFolderObjects. That method replaces a matching folder with
 * a new address folder carrying its name, access list, owner, creator and dates, then relinks
 * parents and children, deletes the old folder and descends into the new one.
 */
package valdator.desk4web.address.autoupdate;

import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressFolderClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressFolderSessionFacade;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_1_9 implements UpdateApplicationModuleInterface
{
	public void runUpdate(final SessionController sessionController, final String deployPath) throws Exception
	{
		update(sessionController);
	}

	public void update(SessionController sessionController) throws Exception
	{
		D4wAddressBookClientBean[] allBooks = null;
		// Looks up objects of the address book class by the name attribute with a null value.
		// Results that are not address books are skipped below.
		SuperObjectClientBean[] socb = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, null, false, sessionController.getClassObject(D4wAddressBookClientBean.CLASS_NAME));
		if (socb != null)
		{
			int len = socb.length;
			if (len > 0)
			{
				for (int i = 0; i < len; i++)
				{
					if ((Object) socb[i] instanceof D4wAddressBookClientBean)
					{
						changeFolderObjects(sessionController,(FolderObjectClientBean) (Object) socb[i] );
					}
				} // end for
			}
		} // end if	
	}

	private void changeFolderObjects(SessionController sessionController, FolderObjectClientBean folder) throws Exception
	{
		if (folder!= null)
		{
			GlobalObjectClientBean[] allItems = folder.getItems();
			if (allItems != null)
			{
				int len = allItems.length;
				for (int i = 0; i < len; i++)
				{
					// Only items whose upper-cased class name equals the folder class constant are
					// replaced. Other folder types reach the else branch and are only descended
					// into.
					if (allItems[i].getClassName().toUpperCase().equals(FolderObjectClientBean.CLASS_NAME))
					{
						FolderObjectClientBean f = (FolderObjectClientBean)allItems[i];
						System.err.println("Change Object : " + f.getAnyFolderPath());
						// The name is kept before setName appends _xx, and the replacement is
						// created under this kept name.
						String name = f.getName();
						f.setName(name + "_xx");

						FolderObjectClientBean[] parents = f.getParents();
						
						D4wAddressFolderSessionFacade facade = new D4wAddressFolderSessionFacade(sessionController);
						facade.setWithTransaction(true);
						facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,name);
						facade.setAccessControlList(f.getAcl());
						facade.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE,f.getOwner());
						facade.setAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE,f.getCreator());
						facade.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE,f.getCreateDate());
						facade.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE,f.getLastModifier());
						facade.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE,f.getLastModifyDate());
						// The replacement is created in the first parent, and parents from index 1
						// on are relinked below. With parents [A, B, C] it is created in A, then B
						// and C gain the new folder and lose the old.
						facade.setDestinationFolder(parents[0]);
						
						D4wAddressFolderClientBean adrFolder = (D4wAddressFolderClientBean) facade.create();
						
						for (int k= 1;  k < parents.length; k++)
						{
							parents[k].addItem(adrFolder);
							parents[k].removeItem(f);
						}
						GlobalObjectClientBean[] fItems = f.getItems();
						if (fItems != null)
						{							
							int lenF = fItems.length;
							for (int x = 0; x < lenF; x++)
							{
								adrFolder.addItem(fItems[x]);
							}
							// Children are added to the new folder before being removed from the
							// old one, so the old folder holds no items when it is deleted.
							f.removeItems(fItems);
						}
						f.delete();
						
						// Recursing into the new folder processes the moved children, so nested
						// plain folders become address folders too.
						changeFolderObjects(sessionController,adrFolder);
					}
					else
					{
						if (allItems[i] instanceof FolderObjectClientBean)
						{
							changeFolderObjects(sessionController,(FolderObjectClientBean) allItems[i]);
						}
					}
				}	
				
			}

		}

	}
}
