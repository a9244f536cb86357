package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A class of the object model (row of CLASSOBJECT): its super class, its table, its client bean,
 * callback and EJB.
 */
public class ClassObjectClientBean extends DataBaseObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "CLASSOBJECT";
	public static String SUPERCLASS_ATTRIBUTE = "SUPERCLASS";
	public static String ABSTRACT_ATTRIBUTE = "ABSTRACT";
	public static String FINAL_ATTRIBUTE = "FINAL";
	public static String UNIQUENAME_ATTRIBUTE = "UNIQUENAME";
	public static String DESCRIPTION_ATTRIBUTE = "DESCRIPTION";
	public static String DATABASEOBJECTNAME_ATTRIBUTE = "DATABASEOBJECTNAME";
	public static String CLIENTBEANCLASS_ATTRIBUTE = "CLIENTBEANCLASS";
	public static String CALLBACKCLASSPATH_ATTRIBUTE = "CALLBACKCLASSPATH";
	public static String SELECTORCLASSPATH_ATTRIBUTE = "SELECTORCLASSPATH";
	public static String EJBHOMECLASS_ATTRIBUTE = "EJBHOMECLASS";
	public static String JNDINAMEEJB_ATTRIBUTE = "JNDINAMEEJB";
	public static String JNDINAMEHOME_ATTRIBUTE = "JNDINAMEHOME";
	public static String JNDINAMEENTITYHOME_ATTRIBUTE = "JNDINAMEENTITYHOME";

	/**
	 * the super class; the root class (no super class or itself) returns itself.
	 */
	public ClassObjectClientBean getSuperClass(SessionController sessionController) throws Exception {
		// the root class is its own super class (callers walk up until the id repeats)
		long superId = getAttribute(SUPERCLASS_ATTRIBUTE).getLong();
		if (superId == 0 || (getId() != null && superId == getId().longValue())) {
			return this;
		}
		ClassObjectClientBean sup = sessionController.getClassObject(new Long(superId));
		return sup != null ? sup : this;
	}

	/**
	 * the attributes this class adds (name -> AttributeObjectClientBean).
	 */
	public Hashtable getEffectiveAttributes() throws Exception {
		return sessionController.getAllAttributesFromClassId(getId());
	}

	public String getClientBeanClass() throws Exception {
		return getAttribute(CLIENTBEANCLASS_ATTRIBUTE).getString();
	}

	public String getCallBackClassPath() throws Exception {
		return getAttribute(CALLBACKCLASSPATH_ATTRIBUTE).getString();
	}

	public String getUniqueName() throws Exception {
		return getAttribute(UNIQUENAME_ATTRIBUTE).getString();
	}

	/**
	 * the table of the attributes of this class.
	 */
	public String getDataBaseObjectName() throws Exception {
		return getAttribute(DATABASEOBJECTNAME_ATTRIBUTE).getString();
	}

	public String getJndiNameEjb() throws Exception {
		return getAttribute(JNDINAMEEJB_ATTRIBUTE).getString();
	}

	public boolean getAbstract() throws Exception {
		return getAttribute(ABSTRACT_ATTRIBUTE).getBoolean();
	}
}
