package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

/**
 * Relation from a mailing list (left) to one member (right), carrying the USECHILDS flag.
 */
@ObjDoc (groups = {ObjDoc.Group.D4WADDRESS, ObjDoc.Group.RELATION},
	     description = "Client Bean for the D4wAddressMailingListRelation Class" )
public class D4wAddressMailingListRelationClientBean extends RelationObjectClientBean implements Serializable
{
	public static String CLASS_NAME = "D4WADDRESSMAILINGLISTRELATION";
	public static final String USECHILDS_ATTRIBUTE = "USECHILDS";

	//generate a new definition
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new D4wAddressMailingListRelationClientBeanDefinition(sessionController);
	}
	
	// Attributes
	public void setUseChilds(boolean value) throws Exception{
		setAttribute(USECHILDS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	@ObjDocAttribute(value = "return if use childs")
	public boolean getUseChilds() throws Exception{
		return getAttribute(USECHILDS_ATTRIBUTE).getBoolean();
	}

	// Moving to the recycle bin and undeleting do nothing for this relation.
	public void deleteToRecycle(GlobalObjectClientBeanDefinition def) throws Exception {

	}

	public void undelete(GlobalObjectClientBeanDefinition def) throws Exception {

	}

	//********** implementation from RelationObject
	public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception
	{

	}

	public void deleteRightObject(SuperObjectClientBeanDefinition def)throws Exception
	{
		// Calls delete on this relation, not on the right object, so the member object itself is
		// not deleted.
		delete(def);
	}

	/**
	 * This method gets called from the framework, if the
	 * left side object gets copied.
	 * If the left side object is a Container this method is only
	 * called if the copy was a 'deep copy', means that the objects
	 * under the container gets copied as well.<br/>
	 * The implementation of the database gets called, if the RelationObject
	 * uses values as the relation. That means, the left side object must
	 * be a child of the container and the right side object also.
	 * The logs will be written, if the Operation should be logged.
	 * This method must be implemented, at least to call the implentation
	 * of the database.
	 * @param def
	 * @param newLeftObject - the new left side object of the relation
	 * @exception throws an Exception if the Operation should be aborted
	 */
	public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject)
		throws Exception {
		// Adds the same right object to the new list with this relation's USECHILDS. A new left
		// object that is not a mailing list gets no relation.
		if (newLeftObject instanceof D4wAddressMailingListClientBean){
			((D4wAddressMailingListClientBean)newLeftObject).addListItem(getRightObject(), getUseChilds());
		}

	}

}
