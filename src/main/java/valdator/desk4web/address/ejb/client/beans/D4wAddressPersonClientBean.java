package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Person entry kept as a file object; its addresses are found through leftward person relations,
 * and it refuses copying.
 */
@ObjDoc(groups = { ObjDoc.Group.D4WADDRESS }, description = "Client Bean for the D4wAddressPerson Class")
public class D4wAddressPersonClientBean extends FileObjectClientBean
	implements Serializable {

	/*******************************************************
	 * ****************** CONSTANTS ***********************
	 * *****************************************************/

	/**
	 * the Name of the class which is controlled with this bean
	 */
	public static String CLASS_NAME = "D4WADDRESSPERSON";

	// The attribute name constants are also used by the definition class, so renaming one changes
	// what both read and write.
	public static final java.lang.String GIVENNAME_ATTRIBUTE = "GIVENNAME";

	public static final java.lang.String FAMILYNAME_ATTRIBUTE = "FAMILYNAME";

	public static final java.lang.String MAIDENNAME_ATTRIBUTE = "MAIDENNAME";

	public static final java.lang.String PLACEOFBIRTH_ATTRIBUTE = "PLACEOFBIRTH";

	public static final java.lang.String FAMILYSTATUS_ATTRIBUTE =
		"FAMILYSTATUS";

	public static final java.lang.String TITLE_ATTRIBUTE = "TITLE";

	public static final java.lang.String SEX_ATTRIBUTE = "SEX";

	public static final java.lang.String DATEOFBIRTH_ATTRIBUTE = "DATEOFBIRTH";

	public static final java.lang.String WELCOMEMESSAGE_ATTRIBUTE =
		"WELCOMEMESSAGE";

	public static final java.lang.String SALUTATION_ATTRIBUTE = "SALUTATION";

	/*******************************************************
	 * ********** METHODS FROM GlobalObject ***************
	 * *****************************************************/

	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
		throws Exception {
		return (new D4wAddressPersonClientBeanDefinition(sessionController));
	}

	/*******************************************************
	 * ************** ATTRIBUTE SETTER ********************
	 * *****************************************************/

	/**
	 * Attribute GivenName for persons
	 */
	public void setGivenName(java.lang.String value) throws Exception {
		setAttribute(GIVENNAME_ATTRIBUTE, AttributeValue
			.newAttributeValueObject(value));
	}

	/**
	 * Family name of a person
	 */
	public void setFamilyName(java.lang.String value) throws Exception {
		setAttribute(FAMILYNAME_ATTRIBUTE, AttributeValue
			.newAttributeValueObject(value));
	}

	/**
	 * Maiden name of a woman
	 */
	public void setMaidenName(java.lang.String value) throws Exception {
		setAttribute(MAIDENNAME_ATTRIBUTE, AttributeValue
			.newAttributeValueObject(value));
	}

	/**
	 * Place of birth
	 */
	public void setPlaceOfBirth(java.lang.String value) throws Exception {
		setAttribute(PLACEOFBIRTH_ATTRIBUTE, AttributeValue
			.newAttributeValueObject(value));
	}

	/**
	 * Family status
	 */
	public void setFamilyStatus(java.lang.String value) throws Exception {
		setAttribute(FAMILYSTATUS_ATTRIBUTE, AttributeValue
			.newAttributeValueObject(value));
	}

	/**
	 * Title
	 */
	public void setTitle(java.lang.String value) throws Exception {
		setAttribute(TITLE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * Sex
	 */
	public void setSex(java.lang.String value) throws Exception {
		setAttribute(SEX_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * Date of birth
	 */
	public void setDateOfBirth(java.util.Date value) throws Exception {
		setAttribute(DATEOFBIRTH_ATTRIBUTE, AttributeValue
			.newAttributeValueObject(value));
	}

	/**
	 * WelcomeMessage
	 */
	public void setWelcomeMessage(java.lang.String value) throws Exception {
		setAttribute(WELCOMEMESSAGE_ATTRIBUTE, AttributeValue
			.newAttributeValueObject(value));
	}

	/**
	 * Salutation
	 */
	public void setSalutation(java.lang.String value) throws Exception {
		setAttribute(SALUTATION_ATTRIBUTE, AttributeValue
			.newAttributeValueObject(value));
	}

	/*******************************************************
	 * ********* OWN METHODS ******************************
	 * *****************************************************/

	/**
	 * Attribute GivenName for persons
	 * 
	 * @return GivenName
	 */
	@ObjDocAttribute("the given name")
	public java.lang.String getGivenName() throws Exception {
		return ((getAttribute(GIVENNAME_ATTRIBUTE)).getString());
	}

	/**
	 * Family name of a person
	 * 
	 * @return FamilyName
	 */
	@ObjDocAttribute("the family name")
	public java.lang.String getFamilyName() throws Exception {
		return ((getAttribute(FAMILYNAME_ATTRIBUTE)).getString());
	}

	/**
	 * Maiden name of a woman
	 * 
	 * @return MaidenName
	 */
	@ObjDocAttribute("the maiden name")
	public java.lang.String getMaidenName() throws Exception {
		return ((getAttribute(MAIDENNAME_ATTRIBUTE)).getString());
	}

	/**
	 * DisplayName, the custom name if set, otherwise the full name
	 * 
	 * @return DisplayName
	 */
	@ObjDocAttribute("the display name")
	public java.lang.String getDisplayName() throws Exception {
		// Same rule as for organisations: only a null custom name falls back to the full name.
		String customName = getCustomName();
		if (customName != null) {
			return customName;
		}
		return getFullName();
	}

	/**
	 * FullName of the candidate, consists of title, fanmily name and given name
	 * 
	 * @return FullName
	 */
	@ObjDocAttribute("the full name")
	public java.lang.String getFullName() throws Exception {
		// Example: title "Dr", given name "Anna", family name "Berg" gives "Berg, Dr Anna";
		// without a title it is "Berg, Anna"; with empty title and given name it is just "Berg".
		java.lang.String fn = getGivenName();
		java.lang.String title = getTitle();
		// A null or empty title leaves the given name untouched.
		if (!((title == null) || (title.equals("")))) {
			fn = title + " " + fn;
		}
		// The family name gets a comma only when something follows it; otherwise it stands alone.
		if (!((fn == null) || (fn.equals("")))) {
			fn = getFamilyName() + ", " + fn;
		} else {
			fn = getFamilyName();
		}
		return (fn);
	}

	/**
	 * Place of birth
	 * 
	 * @return PlaceOfBirth
	 */
	@ObjDocAttribute("the place of birth")
	public java.lang.String getPlaceOfBirth() throws Exception {
		return ((getAttribute(PLACEOFBIRTH_ATTRIBUTE)).getString());
	}

	/**
	 * Family status
	 * 
	 * @return FamilyStatus
	 */
	@ObjDocAttribute("the family status")
	public java.lang.String getFamilyStatus() throws Exception {
		return ((getAttribute(FAMILYSTATUS_ATTRIBUTE)).getString());
	}

	/**
	 * Title
	 * 
	 * @return Title
	 */
	@ObjDocAttribute("the title")
	public java.lang.String getTitle() throws Exception {
		return ((getAttribute(TITLE_ATTRIBUTE)).getString());
	}

	/**
	 * Sex
	 * 
	 * @return Sex
	 */
	@ObjDocAttribute("the sex")
	public java.lang.String getSex() throws Exception {
		return ((getAttribute(SEX_ATTRIBUTE)).getString());
	}

	/**
	 * Date of birth
	 * 
	 * @return DateOfBirth
	 */
	@ObjDocAttribute("the date of birth")
	public java.util.Date getDateOfBirth() throws Exception {
		return ((getAttribute(DATEOFBIRTH_ATTRIBUTE)).getDate());
	}

	/**
	 * WelcomeMessage
	 * 
	 * @return WelcomeMessage
	 */
	@ObjDocAttribute("the welcome message")
	public java.lang.String getWelcomeMessage() throws Exception {
		return ((getAttribute(WELCOMEMESSAGE_ATTRIBUTE)).getString());
	}

	/**
	 * Salutation
	 * 
	 * @return Salutation
	 */
	@ObjDocAttribute("the salutation")
	public java.lang.String getSalutation() throws Exception {
		return ((getAttribute(SALUTATION_ATTRIBUTE)).getString());
	}
	
	/**
	 * the address for the person. Alias for getMyContainers()[0]
	 * 
	 * @return my address
	 */
	@ObjDocAttribute("the displayable object")
	public GlobalObjectClientBean getDisplayableObject()
		throws Exception {
		// Uses the first container in the order the relations are returned, so a person in several
		// addresses shows only that one.
		D4wAddressContainerClientBean[] containers = getMyContainers();
		return (containers != null ? containers[0] : null);
	}

	/**
	 * the address for the person. Alias for getMyContainers()[0]
	 * 
	 * @return my address
	 */
	@ObjDocAttribute("the object this object belongs to, returns null, if it is itself")
	public GlobalObjectClientBean getBelongingObject()
		throws Exception {
		// Returns the same object as getDisplayableObject.
		D4wAddressContainerClientBean[] containers = getMyContainers();
		return (containers != null ? containers[0] : null);
	}
	
	/**
	 * relates a directory user to this object<BR>
	 * A null user is ignored; only one user may be related
	 * 
	 * @param user
	 *            user object connected with this one
	 */
	public void setDirectoryUser(DirectoryUserObjectClientBean user)
		throws Exception {
		// A null user is ignored without any error.
		if (user != null) {
			// Only one directory user may be related; a second one raises OnlyOneDirectoryUser
			// with code 10010 and no relation is added.
			if (getDirectoryUser() == null) {
				D4wAddressUserRelationClientBeanDefinition def =
					new D4wAddressUserRelationClientBeanDefinition(
						sessionController);
				addRelationship(user, def);
			} else {
				ExceptionUtils.handleException(
					"Only one DirectoryUser is allowed to be related to an D4wAddressPerson object.",
					"valdator.desk4web.address.remote.exception.OnlyOneDirectoryUser",
					10010);

			}
		}
	}

	// Deletes every user relation, not only the first; with none, nothing happens.
	public void removeDirectoryUser()
		throws Exception {
		RelationObjectClientBean[] rels =
			getRightwardRelations(D4wAddressUserRelationClientBean.CLASS_NAME);
		if (rels != null) {
			int len = rels.length;
			for (int i = 0; i < len; i++) {
				rels[i].delete();
			}
		}
	}

	/**
	 * the directory user related to this object
	 * 
	 * @return the related user or null
	 */
	@ObjDocAttribute("the directory user")
	public DirectoryUserObjectClientBean getDirectoryUser()
		throws Exception {

		// Get actual user
		DirectoryUserObjectClientBean user = null;
		// Only the first related object is used as the user.
		GlobalObjectClientBean[] gocbs =
			getRightwardRelationObjects(D4wAddressUserRelationClientBean.CLASS_NAME);
		if (gocbs != null) {
			user = (DirectoryUserObjectClientBean) gocbs[0];
		}
		return (user);
	}
	
	/**
	 * Return the containers this Person belongs to 
	 * @return
	 * @throws Exception
	 */
	public D4wAddressContainerClientBean[] getMyContainers() throws Exception {
			
		// Stays null, never an empty array, when no container is related.
		D4wAddressContainerClientBean [] container = null;
		GlobalObjectClientBean [] relObjects = getLeftwardRelationObjects(D4wAddressPersonRelationClientBean.CLASS_NAME);
		
		if(relObjects != null) {
			 
			int len = relObjects.length;
			if(len > 0) { 
				Vector v = new Vector();
				for(int i=0; i<len; i++) {
					// Null entries and related objects of other classes are dropped, so only
					// address containers remain.
					if(relObjects[i] != null && relObjects[i] instanceof D4wAddressContainerClientBean) { 
						v.addElement(relObjects[i]); 
					}
				}
				
				len = v.size(); 
				if(len > 0) { 
					container = new D4wAddressContainerClientBean[len]; 
					for(int i=0; i<len; i++) {
						container[i] = (D4wAddressContainerClientBean)v.elementAt(i);
					}
				}
			}
		}
		return container;
	}
	
	
	/**
     * generate a XML from this Object, that is parseable for the Textindex
     * @return a XML string with information to this object for the textindex
     */
    @ObjDocAttribute("generate a XML from this " +
    		"Object, that is parseable for the Textindex<br />" +
    		"globalObjectOnly = true Only this object = false and SubObjects")
     public String getParseableForIndexXml() throws Exception{
         // The index XML holds only the header and an empty marker element, so none of the
         // person's attributes go into the text index.
         StringBuffer sb = new StringBuffer();
         RoiProperties rp = new RoiProperties();
         
         sb.append(rp.getXMLHeaderForParsedXML());
         sb.append("\n");
         
         // no indexinformation here
         sb.append("<NOTEXTINDEXINFORMATION>");
         sb.append("</NOTEXTINDEXINFORMATION>");
         sb.append("\n");
     
         return sb.toString();
     }


    /**
     * Collects the parents of all containers of this person, without duplicates.
     * @return the parents or null if the person has no containers
     * @throws Exception
     */
    public FolderObjectClientBean[] getParents() throws Exception {
    	D4wAddressContainerClientBean[] myContainers = getMyContainers();
    	// Keyed by parent id so a parent shared by several containers appears once; the list keeps
    	// first-seen order.
    	Hashtable myContainersHash = new Hashtable();
    	List parentList = new ArrayList();
    	if (myContainers!=null && myContainers.length>0) {
    		int len = myContainers.length;
			for(int i=0; i<len; i++) {
				FolderObjectClientBean[] folderObjectClientBeans = myContainers[i].getParents();
				if (folderObjectClientBeans!=null && folderObjectClientBeans.length>0) {
					for (int j=0;j<folderObjectClientBeans.length;j++) {
						if (!myContainersHash.containsKey(folderObjectClientBeans[j].getId())) {
							parentList.add(folderObjectClientBeans[j]);
							myContainersHash.put(folderObjectClientBeans[j].getId(),folderObjectClientBeans[j]);
						}
					}
				}
			}
			// Gives an empty array when containers exist but none has parents; null only when
			// there are no containers.
			return (FolderObjectClientBean[])parentList.toArray(new FolderObjectClientBean[0]);
    	}
    	return null;
    }

	/*******************************************************
	 * ************** INDEX INFORMATION *******************
	 * *****************************************************/

	public boolean fillIndexAttributes() {
	    return false;
	}
	
	/*******************************************************
	 * ****************** OBJECT OPERATIONS ***************
	 * *****************************************************/

	/**
	 * the class should check for allowed characters in its name and its
	 * attributes. If this is ok, this function should return false
	 * 
	 * @return weather it is allowed
	 */
	public boolean checkForNotAllowedChars() {
		return false;
	}

	/**
	 * Should a concatenation of ACLS+User+Rights be always saved in the index, so it can be used to improve search.
	 * @return
	 */
	public boolean takeAclInfoIntoIndex() {
		return false;
	}
	
	/**
	 * the class should not make a copy
	 * 
	 * @param def
	 *            the copy definition
	 * @return when it makes a copy, the copy object
	 */
	public SuperObjectClientBean copy(SuperObjectClientBeanDefinition def)
		throws Exception {
		// Copying always raises NotAllowed with code 20.
		ExceptionUtils
			.handleException(
				"'copy' is not allowed in D4wAddressPerson.",
				"valdator.roi.remote.exception.NotAllowed",
				20);
		// Reached only if handleException returns instead of throwing.
		return (null);
	}
	
	/**
	 * the class should make history or not
	 * @return 
	 */
	public boolean shouldMakeHistory() {
		// Always false, so no history is kept for persons.
		return false;
	}

}
