package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.CheckUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

/**
 * Relation whose right side is a person; deleting or recycling it removes the person only when
 * this is the person's last relation of this class.
 */
@ObjDoc(groups = { ObjDoc.Group.D4WADDRESS, ObjDoc.Group.RELATION }, description = "Client Bean for the D4wAddressPersonRelation Class")
public class D4wAddressPersonRelationClientBean extends RelationObjectClientBean
	implements Serializable {

	/*******************************************************
	 * ****************** CONSTANTS ***********************
	 * *****************************************************/

	/**
	 * the Name of the class which is controlled with this bean
	 */
	public static String CLASS_NAME = "D4WADDRESSPERSONRELATION";
	/*******************************************************
	 * ********* METHODS FROM GlobalObject ****************
	 * *****************************************************/

	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
		throws Exception {
		return (new D4wAddressPersonRelationClientBeanDefinition(sessionController));
	}

	/*******************************************************
	 * ********* OVERLOADED METHODS ***********************
	 * *****************************************************/

	public void deleteRightObject(SuperObjectClientBeanDefinition def)
		throws Exception {

		// If the right object cannot be read it stays null, and a null person leads to deleting
		// only this relation.
		GlobalObjectClientBean gocb = null;
		try {
			gocb = getRightObject();
		} catch (Exception e) {
			// this can have the effect that the relation is ghost
		}

		// The right object must be a person; any other type fails here with a ClassCastException.
		D4wAddressPersonClientBean person = (D4wAddressPersonClientBean) gocb;
		// The person goes with the relation only when no other person relation points to it;
		// otherwise only this relation is deleted, so other addresses keep the person.
		if (hasPersonOnlyOneRelation(person)) {
			person.delete(def);
		} else {
			delete(def);
		}
	}

	/**
	 * test if the rightside person is connected only through this relation
	 * 
	 * @return true if the person has only one relation of this class
	 */
	public boolean isConnectedObject() throws Exception {
		GlobalObjectClientBean gocb = null;
		try {
			gocb = getRightObject();
		} catch (Exception e) {
			// this can have the effect that the relation is ghost
		}

		D4wAddressPersonClientBean person = (D4wAddressPersonClientBean) gocb;
		if (hasPersonOnlyOneRelation(person)) {
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * it will check, if person has only one relation
	 * 
	 * @param person
	 *            the person
	 * @return true if person has only one (this) relation
	 */
	private boolean hasPersonOnlyOneRelation(D4wAddressPersonClientBean person)
			throws Exception {
	    
		boolean bRet = false;

		if (person != null) {
			RelationObjectClientBean[] rel = person
					.getLeftwardRelations(D4wAddressPersonRelationClientBean.CLASS_NAME);
			// Zero relations also count as only one, while a null array gives false.
			if (rel != null && rel.length <= 1) {
				bRet = true;
			}
		}
		return bRet;
	}

	public void deleteToRecycle(GlobalObjectClientBeanDefinition def,
			int relationOffset) throws Exception {

		GlobalObjectClientBean gocb = null;
		try {
			gocb = getRightObject();
		} catch (Exception e) {
			// this can have the effect that the relation is ghost
		}
		if (gocb != null) {
			// Only a person not yet marked deleted (deletor 0) and without other person relations
			// is sent to the recycling.
			if (gocb.getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE)
					.getLong() == 0) {

				CheckUtils cu = new CheckUtils();
				if (hasPersonOnlyOneRelation((D4wAddressPersonClientBean) gocb)) {
					gocb.deleteToRecycling(def);
				}
			}
		}

	}

	public void deleteToRecycle(GlobalObjectClientBeanDefinition def)
			throws Exception {
		deleteToRecycle(def, 0);
	}

	public void undelete(GlobalObjectClientBeanDefinition def) throws Exception {
		GlobalObjectClientBean gocb = null;
		try {
			gocb = getRightObject();
		} catch (Exception e) {
			// this can have the effect that the relation is ghost
		}
		// The right object is restored only if it can be read; nothing happens otherwise.
		if (gocb != null) {
			gocb.undelete(def);

		}

	}

	// Copying this relation never copies the person.
	public void copyRightObject(SuperObjectClientBeanDefinition def,
			SuperObjectClientBean newLeftObject) throws Exception {
		// / NO COPY
	}

	// Empty on purpose, so no ACL is passed on through this relation.
	public void leaveAcl(AccessControlListObjectClientBean acl,
			SuperObjectClientBeanDefinition def) throws Exception {}
}
