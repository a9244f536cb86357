/*
 * Client-side bean for an address container that merges its own attributes and relations with data
 * taken from its address parents and its related person. Address info and address are stored as
 * attributes. Person, data, links, images, emails, phones and notes are reached through rightward
 * relations of specific relation classes, and the "All" variants also add what each
 * D4wAddressClientBean parent returns. Department and organisation are looked up lazily, either
 * from the address attribute or by walking parents depth-first, and are kept in fields. Index
 * attributes, XML, display name, extended attributes, attachments and notes all combine the
 * container's values with those of the related person.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.AttachmentsRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttachmentRelationBean;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@ObjDoc(groups=ObjDoc.Group.D4WADDRESS, description="Client Bean for the D4wAddressContainer Class")
public class D4wAddressContainerClientBean extends GlobalObjectClientBean implements Serializable {
	/**
	 * Class name used as the prefix of names generated in copy, where the id is appended after an
	 * underscore.
	 */
	public static String CLASS_NAME = "D4WADDRESSCONTAINER";
	/* attributes */
	public static final String D4WADDRESSINFO_ATTRIBUTE = "D4WADDRESSINFO";
	public static final String D4WADDRESS_ATTRIBUTE = "D4WADDRESS";
	
	/**
	 * Results of the department and organisation lookup. They are filled by
	 * fillDepartmentAndOrganisation and read directly by fillIndexAttributes and getXml after
	 * those methods call getDepartment.
	 */
	private D4wAddressOrganisationClientBean organisation = null;
	private D4wAddressDepartmentClientBean department = null;

	/**
	 * Guards the lookup in getOrganisation and getDepartment. It becomes true only when the
	 * address attribute itself is an organisation, so in every other case each getter call runs
	 * the lookup again. Fields already found keep their values, because the walk only fills fields
	 * that are still null.
	 */
	private boolean isDepartmentAndOrganisationFilled = false;
	
	/* Methods */
	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		// copy calls this to obtain a fresh definition for the duplicated container.
		return new D4wAddressContainerClientBeanDefinition(sessionController);
	}
	
	/**
	 * The setters wrap the bean in an AttributeValue under the fixed attribute key, and the
	 * matching getters resolve that key back to a global object.
	 */
	public void setD4wAddressInfo(D4wAddressInfoClientBean value) throws Exception {
		setAttribute(D4WADDRESSINFO_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	public void setD4wAddress(D4wAddressClientBean value) throws Exception {
		setAttribute(D4WADDRESS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	
	@ObjDocAttribute("the desk4web adress info")
	public D4wAddressInfoClientBean getD4wAddressInfo() throws Exception {
		// Resolves the stored attribute to its global object through this bean's session
		// controller, then casts it to the info bean type.
		return (D4wAddressInfoClientBean)getAttribute(D4WADDRESSINFO_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}
	@ObjDocAttribute("the desk4web address")
	public D4wAddressClientBean getD4wAddress() throws Exception {
		return (D4wAddressClientBean)getAttribute(D4WADDRESS_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}

	@ObjDocAttribute("the desk4web address of a person")
	public D4wAddressPersonClientBean getD4wAddressPerson() throws Exception {
		D4wAddressPersonClientBean person = null;
		// Takes the first non-null related object that is a person bean and ignores any later
		// match. It returns null when the relation array is null or holds no person. Many
		// overrides below rely on this to merge person data.
		GlobalObjectClientBean[] relObjects = getRightwardRelationObjects(D4wAddressPersonRelationClientBean.CLASS_NAME);
		if (relObjects != null) {
			int len = relObjects.length;
			for (int i=0;i<len;i++) {
				if (relObjects[i] != null && relObjects[i] instanceof D4wAddressPersonClientBean) {
					person = (D4wAddressPersonClientBean)relObjects[i];
					break;
				}
			}
		}
		return person;
	}
	
	@ObjDocAttribute("the desk4web address data")
	public D4wAddressDataClientBean getD4wAddressData() throws Exception {
		// The container's own data comes first and is marked writable by getMyD4wAddressData. Only
		// when none exists is data taken from the first address parent that has some, and that
		// inherited object is marked read-only.
		D4wAddressDataClientBean data = getMyD4wAddressData();
		if (data == null) {
			SuperObjectClientBean[] allParents = getSpecificParents(D4wAddressClientBean.CLASS_NAME);
			if (allParents != null) {
				int len = allParents.length;
				for (int i=0;i<len;i++) {
					// Parents of other classes and null entries are skipped, and a parent that
					// yields no data lets the loop try the next one.
					if (allParents[i] != null && allParents[i] instanceof D4wAddressClientBean) {
						D4wAddressClientBean address = (D4wAddressClientBean)allParents[i];
						data = address.getD4wAddressData();
						if (data != null) {
							data.setReadOnly(true);
							break;
						}
					}
				}
			}
		}
		return data;
	}
	
	@ObjDocAttribute("my desk4web address data")
	public D4wAddressDataClientBean getMyD4wAddressData() throws Exception { 
		D4wAddressDataClientBean data = null;
		GlobalObjectClientBean[] relObjects = getRightwardRelationObjects(D4wAddressDataRelationClientBean.CLASS_NAME);
		if (relObjects != null) {
			int len = relObjects.length;
			for (int i=0;i<len;i++) {
				if (relObjects[i] != null && relObjects[i] instanceof D4wAddressDataClientBean) {
					data = (D4wAddressDataClientBean)relObjects[i];
					// Own data is explicitly made writable, which balances the read-only flag set
					// on data taken from a parent.
					data.setReadOnly(false);
					break;
				}
			}
		}
		return data;
	}
	
	public D4wAddressLinkClientBean[] getAllD4wAddressLink(boolean defaultOnly) throws Exception {
		D4wAddressLinkClientBean[] link = getMyD4wAddressLink(defaultOnly);
		// Collects own links first and parent links after them, so the returned array keeps that
		// order.
		Vector v = new Vector();
		fillArrayToVector(link, v);
		// With defaultOnly, a default link found here ends the search. Otherwise the links of
		// every address parent are appended after the container's own. Example: defaultOnly false,
		// two own links and one from a single parent give an array of three. With defaultOnly
		// true, an own default link gives just that one link.
		if (!defaultOnly || (defaultOnly && link == null)) { // only search for more if necessary
			link = null;
			SuperObjectClientBean[] allParents = getSpecificParents(D4wAddressClientBean.CLASS_NAME);
			if (allParents != null) {
				int len = allParents.length;
				for (int i=0;i<len;i++) {
					if (allParents[i] != null && allParents[i] instanceof D4wAddressClientBean) {
						D4wAddressClientBean address = (D4wAddressClientBean)allParents[i];
						link = address.getAllD4wAddressLink(defaultOnly);
						fillArrayToVector(link, v);
						// In default mode, the first parent that yields a non-null array wins, so
						// later parents are not asked.
						if (link != null && defaultOnly) {
							break;
						}
					}
				}
			}
		}
		// An empty vector converts to null, so callers get null rather than an empty array when
		// nothing was found.
		return createD4wAddressLinkArrayFromVector(v);
	}
	
	public D4wAddressLinkClientBean[] getMyD4wAddressLink(boolean defaultOnly) throws Exception { 
		D4wAddressLinkClientBean[] link = null;
		// In default mode only the first link flagged as default is taken. The result is null both
		// when there are no relations and when nothing matched, and the null test in
		// getAllD4wAddressLink depends on that.
		GlobalObjectClientBean[] relObjects = getRightwardRelationObjects(D4wAddressLinkRelationClientBean.CLASS_NAME);
		if (relObjects != null) {
			Vector v = new Vector();
			int len = relObjects.length;
			for (int i=0;i<len;i++) {
				if (relObjects[i] != null && (relObjects[i]) instanceof D4wAddressLinkClientBean) {
					if (!defaultOnly) { // fill all links to vector
						v.addElement(relObjects[i]);
					}	else if (((D4wAddressLinkClientBean)relObjects[i]).getDefaultLink()){ // fill default link to vector
						v.addElement(relObjects[i]);
						break;
					}
				}
			}
			link = createD4wAddressLinkArrayFromVector(v);
		}
		return link;
	}
	/**
	 * Applies the same filtering as getMyD4wAddressLink to image relation targets, keyed on the
	 * default-image flag. No variant here also searches parents.
	 */
	public D4wAddressImageClientBean[] getMyD4wAddressImage(boolean defaultOnly) throws Exception { 
		D4wAddressImageClientBean[] image = null;
		GlobalObjectClientBean[] relObjects = getRightwardRelationObjects(D4wAddressImageRelationClientBean.CLASS_NAME);
		if (relObjects != null) {
			Vector v = new Vector();
			int len = relObjects.length;
			for (int i=0;i<len;i++) {
				if (relObjects[i] != null && (relObjects[i]) instanceof D4wAddressImageClientBean) {
					if (!defaultOnly) { // fill all image to vector
						v.addElement(relObjects[i]);
					}	else if (((D4wAddressImageClientBean)relObjects[i]).getDefaultImage()){ // fill default image to vector
						v.addElement(relObjects[i]);
						break;
					}
				}
			}
			image = createD4wAddressImageArrayFromVector(v);
		}
		return image;
	}
	
	public D4wAddressEmailClientBean[] getAllD4wAddressEmail(String emailType, boolean defaultOnly) throws Exception {
		D4wAddressEmailClientBean[] email = getMyD4wAddressEmail(emailType, defaultOnly);
		Vector v = new Vector();
		fillArrayToVector(email, v);
		// Mirrors getAllD4wAddressLink, and emailType is passed unchanged to each parent.
		if (!defaultOnly || (defaultOnly && email == null)) { // only search for more if necessary
			email = null;
			SuperObjectClientBean[] allParents = getSpecificParents(D4wAddressClientBean.CLASS_NAME);
			if (allParents != null) {
				int len = allParents.length;
				for (int i=0;i<len;i++) {
					if (allParents[i] != null && allParents[i] instanceof D4wAddressClientBean) {
						D4wAddressClientBean address = (D4wAddressClientBean)allParents[i];
						// Each parent applies the same type and default filtering before its
						// results are appended.
						email = address.getAllD4wAddressEmail(emailType, defaultOnly);
						fillArrayToVector(email, v);
						if (email != null && defaultOnly) {
							break;
						}
					}
				}
			}
		}
		return createD4wAddressEmailArrayFromVector(v);
	}
	
	public D4wAddressEmailClientBean[] getMyD4wAddressEmail(String emailType, boolean defaultOnly) throws Exception { 
		D4wAddressEmailClientBean[] email = null;
		GlobalObjectClientBean[] relObjects = getRightwardRelationObjects(D4wAddressEmailRelationClientBean.CLASS_NAME);
		if (relObjects != null) {
			Vector v = new Vector();
			int len = relObjects.length;
			for (int i=0;i<len;i++) {
				if (relObjects[i] != null && relObjects[i] instanceof D4wAddressEmailClientBean) {
					// A null emailType disables both the type filter and defaultOnly, so every
					// related email is returned. A non-null type is compared case-insensitively,
					// for example "work" matches "WORK". In default mode, the first matching
					// default address ends the scan.
					if (emailType != null) {
						if (emailType.equalsIgnoreCase(((D4wAddressEmailClientBean)relObjects[i]).getType())) {
							if (!defaultOnly) { // fill all emails to vector
								v.addElement(relObjects[i]);
							}	else if (((D4wAddressEmailClientBean)relObjects[i]).getDefaultMailAddress()){ // fill default email to vector
								v.addElement(relObjects[i]);
								break;
							}
						}
					}
					else {
						v.addElement(relObjects[i]); // fill all emails to vector
					}
				}
			}
			email = createD4wAddressEmailArrayFromVector(v);
		}
		return email;
	}

	public D4wAddressPhoneClientBean[] getAllD4wAddressPhone(String phoneType, boolean defaultOnly) throws Exception {
		D4wAddressPhoneClientBean[] phone = getMyD4wAddressPhone(phoneType, defaultOnly);
		Vector v = new Vector();
		fillArrayToVector(phone, v);
		// Same parent search as for emails. A default number found on the container stops it, and
		// otherwise every parent is asked.
		if (!defaultOnly || (defaultOnly && phone == null)) { // only search for more if necessary
			phone = null;
			SuperObjectClientBean[] allParents = getSpecificParents(D4wAddressClientBean.CLASS_NAME);
			if (allParents != null) {
				int len = allParents.length;
				for (int i=0;i<len;i++) {
					if (allParents[i] != null && allParents[i] instanceof D4wAddressClientBean) {
						D4wAddressClientBean address = (D4wAddressClientBean)allParents[i];
						phone = address.getAllD4wAddressPhone(phoneType, defaultOnly);
						fillArrayToVector(phone, v);
						if (phone != null && defaultOnly) {
							break;
						}
					}
				}
			}
		}
		return createD4wAddressPhoneArrayFromVector(v);
	}
	public D4wAddressPhoneClientBean[] getMyD4wAddressPhone(String phoneType, boolean defaultOnly) throws Exception { 
		D4wAddressPhoneClientBean[] phone = null;
		GlobalObjectClientBean[] relObjects = getRightwardRelationObjects(D4wAddressPhoneRelationClientBean.CLASS_NAME);
		if (relObjects != null) {
			Vector v = new Vector();
			int len = relObjects.length;
			for (int i=0;i<len;i++) {
				if (relObjects[i] != null && relObjects[i] instanceof D4wAddressPhoneClientBean) {
					// A null phoneType ignores defaultOnly and returns every related phone. A
					// given type matches case-insensitively, and default mode keeps only the first
					// matching default number.
					if (phoneType != null) {
						if (phoneType.equalsIgnoreCase(((D4wAddressPhoneClientBean)relObjects[i]).getType())) {
							if (!defaultOnly) { // fill all phones to vector
								v.addElement(relObjects[i]);
							}	else if (((D4wAddressPhoneClientBean)relObjects[i]).getDefaultNumber()){ // fill default phone to vector
								v.addElement(relObjects[i]);
								break;
							}
						}
					}
					else {
						v.addElement(relObjects[i]); // fill all phones to vector
					}
				}
			}
			phone = createD4wAddressPhoneArrayFromVector(v);
		}
		return phone;
	}

	@SuppressWarnings("deprecation")
	public D4wAddressNoteClientBean[] getMyD4wAddressNote() throws Exception {
		D4wAddressNoteClientBean[] note = null;
		// a failing conversion leaves the result null
		try {
			JavaUtil ju = new JavaUtil();
			// The raw targets of the note relation class are converted to a typed note array by
			// JavaUtil.convertArray.
			note = (D4wAddressNoteClientBean[])ju.convertArray(getRightwardRelationObjects(D4wAddressNoteRelationClientBean.CLASS_NAME), 
						D4wAddressNoteClientBean.class.getName());
		} catch (Exception e) {}
			
		return note;
	}

	public void setD4wAddressNote(D4wAddressNoteClientBean note) throws Exception {
		// Adds the note through a new note-relation definition bound to this session controller.
		// Nothing here checks for notes that are already related.
		D4wAddressNoteRelationClientBeanDefinition relDef = new D4wAddressNoteRelationClientBeanDefinition(sessionController);
		addRelationship(note, relDef);
	}
	
	/**
	 * Returns null for a null or empty vector, and otherwise an array in vector order. An element
	 * of another type fails the cast with ClassCastException. The three helpers below follow the
	 * same rules for their own types.
	 */
	public static D4wAddressPhoneClientBean[] createD4wAddressPhoneArrayFromVector(Vector v) throws Exception {
		D4wAddressPhoneClientBean[] phone = null;
		if (v != null) {
			int len = v.size();
			if (len > 0) {
				phone = new D4wAddressPhoneClientBean[len];
				for (int i=0;i<len;i++) {
					phone[i] = (D4wAddressPhoneClientBean)v.elementAt(i);
				}
			}
		}
		return phone;
	}
	
	public static D4wAddressEmailClientBean[] createD4wAddressEmailArrayFromVector(Vector v) throws Exception {
		D4wAddressEmailClientBean[] email = null;
		if (v != null) {
			int len = v.size();
			if (len > 0) {
				email = new D4wAddressEmailClientBean[len];
				for (int i=0;i<len;i++) {
					email[i] = (D4wAddressEmailClientBean)v.elementAt(i);
				}
			}
		}
		return email;
	}
	
	public static D4wAddressLinkClientBean[] createD4wAddressLinkArrayFromVector(Vector v) throws Exception {
		D4wAddressLinkClientBean[] link = null;
		if (v != null) {
			int len = v.size();
			if (len > 0) {
				link = new D4wAddressLinkClientBean[len];
				for (int i=0;i<len;i++) {
					link[i] = (D4wAddressLinkClientBean)v.elementAt(i);
				}
			}
		}
		return link;
	}

	public static D4wAddressImageClientBean[] createD4wAddressImageArrayFromVector(Vector v) throws Exception {
		D4wAddressImageClientBean[] image = null;
		if (v != null) {
			int len = v.size();
			if (len > 0) {
				image = new D4wAddressImageClientBean[len];
				for (int i=0;i<len;i++) {
					image[i] = (D4wAddressImageClientBean)v.elementAt(i);
				}
			}
		}
		return image;
	}
	/**
	 * Appends elements in array order, null elements included. A null array adds nothing, but a
	 * non-null array with a null vector throws NullPointerException.
	 */
	public static void fillArrayToVector(Object[] o, Vector v) throws Exception {
		if (o != null) {
			int len = o.length;
			for (int i=0;i<len;i++) {
				v.addElement(o[i]);
			}
		}
	}
	
	@ObjDocAttribute("the organisation")
	public D4wAddressOrganisationClientBean getOrganisation() throws Exception {
		// The lookup runs only while the flag is false. See the field comment for when it stays
		// false.
		if (!isDepartmentAndOrganisationFilled) {
			fillDepartmentAndOrganisation();
		}
		return organisation;
	}

	@ObjDocAttribute("the department")
	public D4wAddressDepartmentClientBean getDepartment() throws Exception {
		if (!isDepartmentAndOrganisationFilled) {
			fillDepartmentAndOrganisation();
		}
		return department;
	}
	
	private void fillDepartmentAndOrganisation() throws Exception {
		// The address attribute decides the starting point. Without one, the walk starts from this
		// container's own address parents.
		D4wAddressClientBean addressClientBean = getD4wAddress();
		if (addressClientBean == null) {
			fillDepartmentAndOrganisationFromParent(this);
		} else {
			// A department address sets the department, and its parents are then walked for the
			// organisation. An organisation address sets only the organisation, leaves department
			// null and sets the flag. Any other address type sets nothing.
			if (addressClientBean instanceof D4wAddressDepartmentClientBean) {
				department = (D4wAddressDepartmentClientBean) addressClientBean;
				fillDepartmentAndOrganisationFromParent(department);
			} else if (addressClientBean instanceof D4wAddressOrganisationClientBean) {
				isDepartmentAndOrganisationFilled = true;
				organisation = (D4wAddressOrganisationClientBean) addressClientBean;
			}
		}
		
	}
	
	// THE OLD ONE
	@SuppressWarnings("unused")
	private void fillDepartmentAndOrganisationFromParentOld(
			GlobalObjectClientBean clentBean) throws Exception {
		Hashtable allFolders = clentBean.getAllFolderPathObjects();
		Enumeration folderEnum = allFolders.elements();
		
		isDepartmentAndOrganisationFilled = true;
		while (folderEnum.hasMoreElements()) {
			Vector allFolderObjects = (Vector)folderEnum.nextElement();
			if (allFolderObjects != null) {
				int len = allFolderObjects.size();
				for (int i=len-1;i>=0;i--) {
					GlobalObjectClientBean parentFolder = (GlobalObjectClientBean)allFolderObjects.elementAt(i);
					if (department == null && parentFolder instanceof D4wAddressDepartmentClientBean) {
						department = (D4wAddressDepartmentClientBean)parentFolder;
					}
					if (organisation == null && parentFolder instanceof D4wAddressOrganisationClientBean) {
						organisation = (D4wAddressOrganisationClientBean)parentFolder;
						break;
					}
				}
			}
		}
	}
	
	private void fillDepartmentAndOrganisationFromParent(
			GlobalObjectClientBean clientBean) throws Exception {
		// Fetches only the parents of the address class and hands them to the array overload.
		SuperObjectClientBean[] parents = clientBean
				.getSpecificParents(D4wAddressClientBean.CLASS_NAME);

		fillDepartmentAndOrganisationFromParent(parents);

	}
	
	private void fillDepartmentAndOrganisationFromParent(SuperObjectClientBean[] parents) throws Exception {
		// Depth-first walk. Each parent fills whichever field is still null, and while either
		// field is missing the walk descends into that parent's parents before moving to the next
		// sibling. Example: the container's parent is department D, whose parent is organisation
		// O. D sets the department, the recursion into D finds O, and the remaining siblings then
		// change nothing. The first match in this order wins.
		if (parents != null && (department == null || organisation == null)) {
			for (SuperObjectClientBean parent : parents) {
				if (department == null
						&& parent instanceof D4wAddressDepartmentClientBean) {
					department = (D4wAddressDepartmentClientBean) parent;
				}
				if (organisation == null
						&& parent instanceof D4wAddressOrganisationClientBean) {
					organisation = (D4wAddressOrganisationClientBean) parent;
				}
				if (organisation == null || department == null) {
					fillDepartmentAndOrganisationFromParent((GlobalObjectClientBean)parent);
				}
			}
		}
	}

	
	/**
	 * 
	 * this method is for index or extended tooltip. The hashmap
	 * will contain "touples strings with attribute values". For example: nameAtr -> xxx;
	 * In this method all relationalobjects can be walked through too. This method 
	 * get the objects which are related to this main.
	 * 
	 * @param attributes
	 * @param mainObject
	 * @throws Exception
	 */
	@Override
	public void fillIndexAttributes( Map<String, AttributeInfo> attributes, GlobalObjectClientBean mainObject) throws Exception {
		super.fillIndexAttributes(attributes,mainObject);
		
		// Called only for its side effect of running the lazy lookup, which fills both fields read
		// below.
		this.getDepartment();		
		if (department != null)
		AttributeInfo.put(attributes, "addressdepartment", AttributeInfo.getFromObject(this.department.getName()));
		
		if (organisation != null)
			AttributeInfo.put(attributes, "addressorganisation", AttributeInfo.getFromObject(this.organisation.getName()));
		
		// Data may be inherited read-only from a parent. Data, info and person each add their own
		// entries into the same map.
		D4wAddressDataClientBean data = getD4wAddressData();
		if (data != null) data.fillIndexAttributes(attributes,mainObject);
		
		D4wAddressInfoClientBean info = getD4wAddressInfo();
		if (info != null) info.fillIndexAttributes(attributes,mainObject);
		
		D4wAddressPersonClientBean person = getD4wAddressPerson();
		if (person != null) person.fillIndexAttributes(attributes,mainObject);
		
		// A null type with defaultOnly false collects every email of the container and of all its
		// address parents, so the list holds one address per email bean in that order.
		D4wAddressEmailClientBean[] emails = getAllD4wAddressEmail(null, false);
		if (emails != null) {
			List<String> mailAdrs = new ArrayList<String>();
			for (D4wAddressEmailClientBean mail : emails) {
				mailAdrs.add(mail.getMailAddress());
			}
			AttributeInfo.put(attributes, "mailaddresses", AttributeInfo.getFromObject(mailAdrs));
		}
		
		// Phones are gathered the same way, and each contributes its full number.
		D4wAddressPhoneClientBean[] phones = getAllD4wAddressPhone(null, false);
		if (phones != null) {
			List<String> phoneArr = new ArrayList<String>();
			for (D4wAddressPhoneClientBean phone : phones) {
				phoneArr.add(phone.getFullNumber());
			}
			AttributeInfo.put(attributes, "fullnumbers", AttributeInfo.getFromObject(phoneArr));
		}
	}
	
	/**
	 * 
	 * @return String (xml Data)
	 * @throws Exception
	 */
	@Override
	@ObjDocAttribute("the address data as xml")
	public String getXml() throws Exception {
		StringBuffer sb = new StringBuffer();
		// The inherited XML comes first, then one section per related item in a fixed order.
		sb.append(super.getXml(false));
		
		this.getDepartment();
		
		// Each section tag is written even when its content is missing, so the element set is the
		// same for every container. Department and organisation names are wrapped in CDATA.
		sb.append("<ADDRESSDEPARTMENT>\n");
		if (department != null)
			sb.append("<![CDATA["+this.department.getName()+"]]>");
		
		sb.append("</ADDRESSDEPARTMENT>\n");
		
		sb.append("<ADDRESSORGANISATION>\n");
		if (organisation != null)
			sb.append("<![CDATA["+this.organisation.getName()+"]]>");
		
		sb.append("</ADDRESSORGANISATION>\n");
		
		D4wAddressDataClientBean data = getD4wAddressData();
		sb.append("<ADDRESSDATA>\n");
		// xmlForTextindex is an inherited flag passed to each child so it renders either normal or
		// text-index XML.
		if (data != null) sb.append(data.getXmlNormalOrIndex(xmlForTextindex));
		sb.append("</ADDRESSDATA>\n");
		
		D4wAddressInfoClientBean info = getD4wAddressInfo();
		sb.append("<ADDRESSINFO>\n");
		if (info != null) sb.append(info.getXmlNormalOrIndex(xmlForTextindex));
		sb.append("</ADDRESSINFO>\n");
		
		D4wAddressPersonClientBean person = getD4wAddressPerson();
		sb.append("<ADDRESSPERSON>\n");
		if (person != null) sb.append(person.getXmlNormalOrIndex(xmlForTextindex));
		sb.append("</ADDRESSPERSON>\n");
		
		// Same collection as in fillIndexAttributes: every email of the container and its address
		// parents.
		D4wAddressEmailClientBean[] emails = getAllD4wAddressEmail(null, false);
		sb.append("<ADDRESSEMAIL>\n");
		if (emails != null) {
			int len = emails.length;
			for (int i=0;i<len;i++) {
				sb.append(emails[i].getXmlNormalOrIndex(xmlForTextindex));
			}
		}
		sb.append("</ADDRESSEMAIL>\n");
		
		D4wAddressPhoneClientBean[] phones = getAllD4wAddressPhone(null, false);
		sb.append("<ADDRESSPHONE>\n");
		if (phones != null) {
			int len = phones.length;
			for (int i=0;i<len;i++) {
				sb.append(phones[i].getXmlNormalOrIndex(xmlForTextindex));
			}
		}
		sb.append("</ADDRESSPHONE>\n");

		if (!globalObjectOnly) {
		}
		// getXMLEndTag supplies the closing markup after all sections.
		sb.append(getXMLEndTag(sessionController));
		return sb.toString();
	}
	
	/**
	 * overrides the method in GlobalObjectBean to make a correct copy od the container
	 * personRelation will also be copied. 
 	 * This method makes a copy of the global object.
	 * 
	 * @return the copied container.
	 * @throws Exception
	 */
	public SuperObjectClientBean copy(SuperObjectClientBeanDefinition superObjectClientBeanDefinition)
			throws Exception {
		
		// Besides the folder option, id and name, the only thing the shown steps carry over is the
		// person relation. Attributes such as address info are not set on the new definition.
		D4wAddressContainerClientBeanDefinition def = 
			(D4wAddressContainerClientBeanDefinition)this.getNewDefinition(sessionController);
		
		// The target folder comes from the caller's addToFolder system option. A value of another
		// type fails the cast.
		def.setAddToFolderOption((FolderObjectClientBean) superObjectClientBeanDefinition.getSystemOption("addToFolder"));
		// Create the id for the object and set attributes
		Long id = sessionController.getSequenceId();
		def.setId(id);
		def.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, AttributeValue
				.newAttributeValueObject(CLASS_NAME + "_" + id.longValue()));
		// create the copy of the container
		D4wAddressContainerClientBean container = (D4wAddressContainerClientBean) sessionController
				.createGlobalObject(def);
		// relate the person to the copy of the container
		container
				.addRelationship(getD4wAddressPerson(),
						new D4wAddressPersonRelationClientBeanDefinition(
								sessionController));

		return container;
	}
	
	@Override
	@ObjDocAttribute("the name of the Object")
	public String getDisplayName() throws Exception {
		// A custom name overrides everything. Otherwise a related person gives "family, given", so
		// family name F and given name G give "F, G". A null or empty given name yields the family
		// name alone. Without a person, the inherited display name is used.
		String customName = getCustomName();
		if (customName != null) return customName;

		D4wAddressPersonClientBean person = getD4wAddressPerson();
		if (person != null) {
			String gn = person.getGivenName();
			String fn = person.getFamilyName();
			String name = "";
			if (gn != null && gn.length() > 0) name = fn +", "+gn;
			else name = fn;
			return name;
		} else {
			return super.getDisplayName();
		}
	}

	@Override
	public String getExtendedAttributesXml() throws Exception {
		String attrXml1 = super.getExtendedAttributesXml();
		String attrXml2 = null;
		GlobalObjectClientBean person = getD4wAddressPerson();
		if (person != null) attrXml2 = person.getExtendedAttributesXml();

		// The person's XML comes before the container's. When only one exists it is returned
		// alone, and null is returned when neither does.
		if (attrXml1 != null && attrXml2 != null) return attrXml2 + attrXml1;
		else if (attrXml1 != null) return attrXml1;
		else return attrXml2;
	}
	
	@Override
	public Hashtable getAllExtendedAttributesAll() throws Exception {
		Hashtable extAttr1 = super.getAllExtendedAttributesAll();
		Hashtable extAttr2 = null;

		GlobalObjectClientBean person = getD4wAddressPerson();
		if (person != null) extAttr2 = person.getAllExtendedAttributesAll();
		
		// Person entries are added only for keys the container lacks, so the container's values
		// win on collisions. The table returned by the superclass is extended and returned.
		if (extAttr1 != null && extAttr2 != null) {
			Enumeration enumer = extAttr2.keys();
			while (enumer.hasMoreElements()) {
				Object key = enumer.nextElement();
				Object value = extAttr2.get(key);
				if (!extAttr1.containsKey(key)) extAttr1.put(key, value);
			}
			return extAttr1;
		}
		else if (extAttr1 != null) return extAttr1;
		else return extAttr2;
	}

	@Override
	public GlobalObjectClientBean[] getAllAttachments() throws Exception {
		GlobalObjectClientBean[] attas1 = super.getAllAttachments();
		GlobalObjectClientBean[] attas2 = null;
		
		
		GlobalObjectClientBean person = getD4wAddressPerson();
		// Person attachments come through the attachments relation class. Both arrays are merged
		// by id, so an attachment present on both appears once, with the container's instance
		// kept.
		if (person != null) attas2 = person.getAllocationFromType(AttachmentsRelationObjectClientBean.CLASS_NAME);
		Hashtable attaHash = new Hashtable();
		
		if (attas1 != null) {
			int len = attas1.length;
			for (int i=0;i<len;i++) {
				if (!attaHash.containsKey(attas1[i].getId())) attaHash.put(attas1[i].getId(), attas1[i]);
			}
		}
		if (attas2 != null) {
			int len = attas2.length;
			for (int i=0;i<len;i++) {
				if (!attaHash.containsKey(attas2[i].getId())) attaHash.put(attas2[i].getId(), attas2[i]);
			}
		}
		int attaLen = attaHash.size();
		GlobalObjectClientBean[] attasAll = null;
		// The result follows Hashtable enumeration order, not container-then-person order. Null is
		// returned when neither side has attachments.
		if (attaLen > 0) {
			attasAll = new GlobalObjectClientBean[attaLen];
			Enumeration attaEnum = attaHash.elements();
			int i=0;
			while (attaEnum.hasMoreElements()) {
				attasAll[i] = (GlobalObjectClientBean)attaEnum.nextElement();
				i++;
			}
		}
		return attasAll;
	}
	
	@Override
	public AttachmentRelationBean[] getAttachmentsRelations(boolean isAttachedTo) throws Exception {
		AttachmentRelationBean[] attachmentRelationBeans = null;
		
		// With isAttachedTo true, the superclass result is returned unchanged. Otherwise the
		// rightward attachment relations of the container and the person are merged.
		if (isAttachedTo) return super.getAttachmentsRelations(true);
		
		RelationObjectClientBean[] containerRelations = 
			getRightwardRelations(AttachmentsRelationObjectClientBean.CLASS_NAME);
		RelationObjectClientBean[] personRelations = null;

		GlobalObjectClientBean person = getD4wAddressPerson();
		if (person != null) personRelations =
			person.getRightwardRelations(AttachmentsRelationObjectClientBean.CLASS_NAME);

		List relationList = new ArrayList();
		Hashtable relHash = new Hashtable();
		
		int len1 = 0;
		if (containerRelations != null) {
			len1 = containerRelations.length;
			for (int i=0;i<len1;i++) {
				// A relation whose right object cannot be read is skipped silently. All container
				// relations are kept even when two share a target id. The map only filters person
				// relations, dropping those whose target is already present.
				try {
					RelationObjectClientBean relObject = containerRelations[i];
					Long id = relObject.getRightObject().getId();
					relationList.add(relObject);
					relHash.put(id, relObject);
				} catch (Exception e) {}
			}
		}
		int len2 = 0;
		if (personRelations != null) {
			len2 = personRelations.length;
			for (int i=0;i<len2;i++) {
				try {
					RelationObjectClientBean relObject = personRelations[i];
					Long id = relObject.getRightObject().getId();
					if (!relHash.containsKey(id)) {
						relationList.add(relObject);
						relHash.put(id, relObject);
					}
				} catch (Exception e) {}
			}
		}
		
		// The list holds container relations first, then new person relations. Each entry pairs
		// the relation's right object with the relation itself.
		int len = relationList.size();
		if (len > 0) {
			attachmentRelationBeans = new AttachmentRelationBean[len];
			for (int i=0;i<len;i++) {			
				attachmentRelationBeans[i] = new AttachmentRelationBean(
				((RelationObjectClientBean)relationList.get(i)).getRightObject(), 
				(RelationObjectClientBean)relationList.get(i));
			}		
		}
		return attachmentRelationBeans;
	}
	
	@Override
	public boolean hasAttachments() throws Exception {
		// True if the container has attachments. Otherwise the answer comes from the related
		// person, and it is false when there is no person.
		if (super.hasAttachments()) return true;
		GlobalObjectClientBean person = getD4wAddressPerson();
		if (person != null) return person.hasAttachments();
		else return false;
	}
	
	@Override
	public NoteObjectClientBean[] getNotes()  throws Exception {
		NoteObjectClientBean[] containerNotes = super.getNotes();
		NoteObjectClientBean[] personNotes = null;
		GlobalObjectClientBean person = getD4wAddressPerson();
		if (person != null) personNotes = person.getNotes();

		// Notes are merged by id, with container notes first in list order. Person notes whose id
		// was already seen are dropped, and null stands for no notes at all.
		Hashtable notesHash = new Hashtable();
		List notesList = new ArrayList();
		if (containerNotes != null && containerNotes.length > 0) {
			int len = containerNotes.length;
			for (int i=0;i<len;i++) {
				Long id = containerNotes[i].getId();
				notesList.add(containerNotes[i]);
				notesHash.put(id, containerNotes[i]) ;
			}
		}
		if (personNotes != null && personNotes.length > 0) {
			int len = personNotes.length;
			for (int i=0;i<len;i++) {
				Long id = personNotes[i].getId();
				if (!notesHash.containsKey(id)) {
					notesList.add(personNotes[i]);
					notesHash.put(id, personNotes[i]) ;
				}
			}
		}
		if (notesList.size() > 0) return (NoteObjectClientBean[])notesList.toArray(new NoteObjectClientBean[0]);
		return null;
	}
	
	public boolean checkForNotAllowedChars() {
		// Reports false for every container, whatever it holds.
		return false;
	}
}
