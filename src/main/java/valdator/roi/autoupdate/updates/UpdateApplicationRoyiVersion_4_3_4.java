/*
 * Walks the whole folder tree from the root and records, on each ACL, a first-associated relation
 * to every object whose ACL differs from that of its containing folder.
 * createAclFirstAssociatedRelationObjects links the root folder to its own ACL.
 * findFirstAssociatedAcl then recurses through folder items, comparing each item's ACL with its
 * folder's. setRelationToAcl adds a relation only when none exists, so a rerun adds nothing new.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FirstAssociatedRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_3_4 implements UpdateApplicationModuleInterface
{
// ---------------------------------------------------------------------------------------
// Fuer ROI Intallation :
//   Java-Klasse : valdator.roi.autoupdate.updates.UpdateApplicationRoyiVersion_4_3_4
// ---------------------------------------------------------------------------------------

	@Override
    public void runUpdate( SessionController sessionController, String deployPath ) throws Exception
	{
		createAclFirstAssociatedRelationObjects( sessionController );
	}

	public void createAclFirstAssociatedRelationObjects( SessionController sessionController ) throws Exception
	{
		FolderObjectClientBean startFolder = sessionController.getRootFolder();
		AccessControlListObjectClientBean startAcl = startFolder.getAcl();

		System.err.println( "FirstAssociatedAcl ACL : " + startAcl.getName() + " - " + startFolder.getAnyFolderPath() + "     (" + startFolder.getId() + ")" );
		// The root has no containing folder to compare against, so it is linked to its ACL
		// unconditionally.
		setRelationToAcl( sessionController, startFolder, startAcl );

		findFirstAssociatedAcl( sessionController, startFolder, startAcl );
	}

	private void setRelationToAcl( SessionController sessionController, GlobalObjectClientBean obj, AccessControlListObjectClientBean acl ) throws Exception
	{
		FirstAssociatedRelationObjectClientBean rel = acl.getFirstAssociatedRelationObject( obj );
		if ( rel == null )
		{
			acl.addFirstAssociatedRelationObject( obj );
		}
		else
		{
			System.err.println( "     ---> Relation schon vorhanden" );
		}
	}

	/**
	 * Ermittelt die Acls der direkten Kinder eines Ordners. Die Acls, die von der Acl seines Eltern-Ordners
	 * abweichen, werden ausgegeben und der First Associated Relation hinzugefuegt.
	 * Unterordner werden rekursiv durchlaufen.
	 */
	private void findFirstAssociatedAcl( SessionController sessionController, FolderObjectClientBean startFolder, AccessControlListObjectClientBean lastAcl ) throws Exception
	{
		GlobalObjectClientBean[] items = startFolder.getItems();
		if ( items != null )
		{
			int len = items.length;
			for (int i = 0; i < len; i++)
			{
				checkFirstAssociatedAcl( sessionController, items[i], lastAcl );

				// The recursion passes the subfolder's own ACL, so its children are compared with
				// it: with the root on ACL 10, a subfolder on 10 is skipped, and an item inside
				// that subfolder on ACL 12 gets a relation to ACL 12.
				if ( items[i] instanceof FolderObjectClientBean )
					findFirstAssociatedAcl( sessionController, (FolderObjectClientBean) items[i], items[i].getAcl() );
			}
		}
	}

	private void checkFirstAssociatedAcl( SessionController sessionController, GlobalObjectClientBean obj, AccessControlListObjectClientBean lastAcl ) throws Exception
	{
		AccessControlListObjectClientBean acl = obj.getAcl();

		// Ids are compared as primitive longs, so equal ids held in different Long objects count
		// as the same ACL.
		if( lastAcl.getId().longValue() != acl.getId().longValue() )
		{
			System.err.println( "FirstAssociatedAcl ACL : " + acl.getName() + " - " + obj.getAnyFolderPath() + "     (" + obj.getId() + ")" );
			setRelationToAcl( sessionController, obj, acl );
		}
	}
}
