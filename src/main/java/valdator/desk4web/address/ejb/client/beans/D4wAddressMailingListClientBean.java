package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

/**
 * Folder used as a mailing list. Its members are the right objects of
 * D4WADDRESSMAILINGLISTRELATION relations that have this list on the left.
 */
@ObjDoc (
	groups = ObjDoc.Group.D4WADDRESS,
	description = "Client Bean for the D4wAddressMailingList Class"
	)
public class D4wAddressMailingListClientBean extends FolderObjectClientBean implements Serializable
{
	public static String CLASS_NAME = "D4WADDRESSMAILINGLIST";

	//generate a new definition
	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new D4wAddressMailingListClientBeanDefinition(sessionController);
	}
	
	
	/**
	 * add an item to the list
	 * @param item the item to add to list
	 * @return relation or null
	 * @throws Exception
	 */
	public RelationObjectClientBean addListItem(GlobalObjectClientBean item) throws Exception {
		// Members added this way do not include their children.
		return addListItem(item, false);
	}
	
	/**
	 * add an item to the list
	 * @param item the item to add to list
	 * @param useChilds whether or not to use the childs
	 * @return relation or null
	 * @throws Exception
	 */
	public RelationObjectClientBean addListItem(GlobalObjectClientBean item
			, boolean useChilds) throws Exception {
		
		D4wAddressMailingListRelationClientBeanDefinition mlDef = 
			new D4wAddressMailingListRelationClientBeanDefinition(sessionController);
		// useChilds is stored on the relation, so each membership records whether the member's
		// children belong to the list.
		mlDef.setUseChilds(useChilds);
		
		return addRelationship(item, mlDef);
		
	}
	
	public RelationObjectClientBean[] addListItems(GlobalObjectClientBean[] items) throws Exception {
		return addListItems(items, false);
	}
	
	public RelationObjectClientBean[] addListItems(GlobalObjectClientBean[] items, boolean useChilds) throws Exception {
		RelationObjectClientBean rel[] = null;
		// A null array returns null and creates no relations. All items share one definition, so
		// they all get the same useChilds value.
		if (items!=null){
			D4wAddressMailingListRelationClientBeanDefinition mlDef = 
				new D4wAddressMailingListRelationClientBeanDefinition(sessionController);
			mlDef.setUseChilds(useChilds);
			rel = addRelationship(items, mlDef);
		}
		return rel;
	}

	/**
	 * remove an item from the list
	 * @param item the item to remove
	 * @throws Exception
	 */
	public void removeListItem(GlobalObjectClientBean item) throws Exception {
		// find the relation object from the bean to remove
		removeRelationship(getRelations(
				D4wAddressMailingListRelationClientBean.CLASS_NAME,
				RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
				RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE,
				item));
	}
	
	/**
	 * remove all of items
	 * @param items the array of items to remove
	 * @throws Exception
	 */
	public void removeListItems(GlobalObjectClientBean[] items) throws Exception {
		if (items!=null){
			int len = items.length;
			for (int i=0 ; i<len ; i++){
				// Items are removed one at a time. If a removal throws, the items removed before
				// it stay removed.
				removeListItem(items[i]);
			}
		}
	}

	/**
	 * remove all items from the list
	 * @throws Exception
	 */
	public void removeAllListItems() throws Exception {
		// No right object is given, so only this list on the left restricts the relations removed.
		removeRelationship(getRelations(
				D4wAddressMailingListRelationClientBean.CLASS_NAME,
				RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
				null,
				null));
	}
	
	/**
	 * get all list items
	 * @return array with items
	 * @throws Exception
	 */
	public GlobalObjectClientBean[] getListItems() throws Exception {
		// The list items are the right objects of this list's list relations.
		return getRightwardRelationObjects(
				D4wAddressMailingListRelationClientBean.CLASS_NAME);
	}
}
