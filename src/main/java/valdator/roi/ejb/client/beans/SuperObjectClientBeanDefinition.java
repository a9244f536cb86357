package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * What to create or change on an object of a class: attribute values grouped by the class that
 * owns the attribute (the table its column is in), and system options that steer the server and
 * the callbacks (e.g. "addToFolder", "makeNoHistory"). A null value removes an attribute or an
 * option from the definition.
 */
public class SuperObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	protected SessionController sessionController;
	private String className;
	private Long classId;
	private Long id;
	// class id -> (attribute name -> AttributeValue)
	private Hashtable attributes = new Hashtable();
	private Hashtable systemOptions = new Hashtable();
	private Hashtable attributesBeforUpdate = null;

	public SuperObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, SuperObjectClientBean.CLASS_NAME);
	}

	public SuperObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		this.sessionController = sessionController;
		this.className = className;
		ClassObjectClientBean co = sessionController.getClassObject(className);
		if (co == null) {
			throw new Exception("Class not found: " + className);
		}
		this.classId = co.getId();
	}

	public SessionController getSessionController() {
		return sessionController;
	}

	public String getClassName() {
		return className;
	}

	public Long getClassId() {
		return classId;
	}

	/**
	 * the class the object gets (a subclass of the class of the definition).
	 */
	public void setClassId(Long classId) {
		this.classId = classId;
	}

	/**
	 * the id of the object (set by the server when it creates the object).
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// ---------------------------------------------------------------------------------------------
	// attributes
	// ---------------------------------------------------------------------------------------------

	/**
	 * sets the value of an attribute of the class or one of its super classes; null removes it.
	 */
	public void setAttribute(String name, AttributeValue value) throws Exception {
		name = name.toUpperCase();
		removeAttribute(name);
		if (value == null) {
			return;
		}
		Long attrClassId = sessionController.findClassIdByAttribute(name, classId);
		if (attrClassId == null) {
			if (name.equals(SuperObjectClientBean.ID_ATTRIBUTE) || name.equals(SuperObjectClientBean.CLASSID_ATTRIBUTE)) {
				attrClassId = classId;
			} else {
				throw new Exception("Attribute " + name + " not found in class " + className + " (" + classId + ")");
			}
		}
		Hashtable group = (Hashtable) attributes.get(attrClassId);
		if (group == null) {
			group = new Hashtable();
			attributes.put(attrClassId, group);
		}
		group.put(name, value);
	}

	public void removeAttribute(String name) {
		name = name.toUpperCase();
		Enumeration e = attributes.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			Hashtable group = (Hashtable) attributes.get(key);
			group.remove(name);
			if (group.isEmpty()) {
				attributes.remove(key);
			}
		}
	}

	/**
	 * the value set for an attribute, null when it is not set.
	 */
	public AttributeValue getAttribute(String name) {
		name = name.toUpperCase();
		Enumeration e = attributes.elements();
		while (e.hasMoreElements()) {
			Hashtable group = (Hashtable) e.nextElement();
			AttributeValue av = (AttributeValue) group.get(name);
			if (av != null) {
				return av;
			}
		}
		return null;
	}

	/**
	 * the attribute values: class id (Long) -> Hashtable(attribute name -> AttributeValue).
	 */
	public Hashtable getAttributes() {
		return attributes;
	}

	public boolean hasAttributes() {
		return !attributes.isEmpty();
	}

	/**
	 * the value the object had before the update (set by the server before it runs the update).
	 */
	public AttributeValue getAttributeBeforUpdate(String name) {
		if (attributesBeforUpdate == null) {
			return null;
		}
		return (AttributeValue) attributesBeforUpdate.get(name.toUpperCase());
	}

	public void setAttributesBeforUpdate(Hashtable attributesBeforUpdate) {
		this.attributesBeforUpdate = attributesBeforUpdate == null ? null : (Hashtable) attributesBeforUpdate.clone();
	}

	// ---------------------------------------------------------------------------------------------
	// system options
	// ---------------------------------------------------------------------------------------------

	public void setSystemOption(String name, Object value) {
		if (value == null) {
			systemOptions.remove(name);
		} else {
			systemOptions.put(name, value);
		}
	}

	public Object getSystemOption(String name) {
		return systemOptions.get(name);
	}

	public Hashtable getAllSystemOption() {
		return systemOptions;
	}

	public void setAllSystemOption(Hashtable options) {
		if (options != null) {
			systemOptions.putAll(options);
		}
	}
}
