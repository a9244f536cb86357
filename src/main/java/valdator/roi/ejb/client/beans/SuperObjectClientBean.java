package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueBlob;
import valdator.roi.ejb.common.AttributeValueNull;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;
import valdator.roi.ejb.interfaces.remote.SuperObjectRemote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Root of all client beans. A client bean is one object of the database (a row in every table of
 * its class chain), as the server hands it out: it holds the attribute values of the object
 * (keyed by the upper case attribute name, plus ID and CLASSID), the remote reference of the
 * session bean of its class (which does the work on the database) and the entity remote of its
 * rows. Setting an attribute writes it at once through update; after an update the attributes
 * are read again from the entity when they are next asked for.
 */
public class SuperObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "SUPEROBJECT";
	public static String ID_ATTRIBUTE = "ID";
	public static String CLASSID_ATTRIBUTE = "CLASSID";

	protected SessionController sessionController;
	protected Long id;
	protected transient SuperObjectRemote remoteReference;
	protected transient SuperObjectEntityRemote entityRemoteReference;

	private Hashtable attributes = new Hashtable();
	private boolean initialized = false;
	private boolean reloadNeeded = false;

	private String className;
	private String jndiNameEJB;
	private Class classObjectEJB;
	private Class classObjectEJBHome;

	private long myUpdateCounter = 0;
	private boolean getNoUpdateCounter = false;

	// XML generation
	protected boolean globalObjectOnly = true;
	protected boolean withAttributeXMLContent = false;
	protected boolean xmlForIndex = false;
	// the same, under the name the XML of the address container reads (it hands it to its parts)
	protected boolean xmlForTextindex = false;
	protected Vector vXMLClassNames;
	protected String xmlOffset = "";
	private boolean takeAclInfoIntoIndex = true;
	private boolean takeAncestorsIntoIndex = true;

	/**
	 * binds the bean to its object: the session bean of its class, the entity of its rows, the
	 * session and the id.
	 */
	public void init(SuperObjectRemote remoteReference, SuperObjectEntityRemote entityRemoteReference,
			SessionController sessionController, Long id) throws Exception {
		this.remoteReference = remoteReference;
		this.entityRemoteReference = entityRemoteReference;
		this.sessionController = sessionController;
		this.id = id;
	}

	public SuperObjectRemote getRemoteReference() {
		return remoteReference;
	}

	public SuperObjectEntityRemote getEntityRemoteReference() {
		return entityRemoteReference;
	}

	public SessionController getSessionController() {
		return sessionController;
	}

	public Long getId() {
		return id;
	}

	/**
	 * the id as text.
	 */
	public String getID() {
		return id == null ? null : id.toString();
	}

	public String getUUID() throws Exception {
		return getAttribute("UUID").getString();
	}

	public Long getClassId() throws Exception {
		long classId = getAttribute(CLASSID_ATTRIBUTE).getLong();
		return classId == 0 ? null : new Long(classId);
	}

	/**
	 * the name of the class of the object; when it was not handed over, the name of the class
	 * object with the class id.
	 */
	public String getClassName() {
		if (className == null) {
			try {
				Long classId = getClassId();
				if (classId != null && sessionController != null) {
					className = sessionController.getClassNameFromClassId(classId);
				}
			} catch (Exception e) {
				// not known yet
			}
		}
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getJndiNameEJB() {
		return jndiNameEJB;
	}

	public void setJndiNameEJB(String jndiNameEJB) {
		this.jndiNameEJB = jndiNameEJB;
	}

	public Class getClassObjectEJB() {
		return classObjectEJB == null ? getClass() : classObjectEJB;
	}

	public void setClassObjectEJB(Class classObjectEJB) {
		this.classObjectEJB = classObjectEJB;
	}

	public Class getClassObjectEJBHome() {
		return classObjectEJBHome;
	}

	public void setClassObjectEJBHome(Class classObjectEJBHome) {
		this.classObjectEJBHome = classObjectEJBHome;
	}

	// ---------------------------------------------------------------------------------------------
	// attributes
	// ---------------------------------------------------------------------------------------------

	/**
	 * the value of an attribute (case insensitive); AttributeValueNull when the object has no
	 * value for it.
	 */
	public AttributeValue getAttribute(String name) throws Exception {
		checkInitialized();
		AttributeValue av = (AttributeValue) attributes.get(name.toUpperCase());
		if (av == null) {
			av = new AttributeValueNull();
		}
		return av;
	}

	/**
	 * sets one attribute and stores it at once (through update).
	 */
	public void setAttribute(String name, AttributeValue value) throws Exception {
		SuperObjectClientBeanDefinition def = getNewDefinition(sessionController);
		def.setAttribute(name, value == null ? new AttributeValueNull() : value);
		update(def);
	}

	/**
	 * sets an attribute of this bean only, nothing is stored (used when the bean is filled).
	 */
	public void setAttributeInternal(String name, AttributeValue value) {
		if (value == null) {
			attributes.remove(name.toUpperCase());
		} else {
			attributes.put(name.toUpperCase(), value);
		}
		initialized = true;
	}

	public Hashtable getAttributes() throws Exception {
		checkInitialized();
		return attributes;
	}

	public void setAttributes(Hashtable attributes) {
		this.attributes = new Hashtable();
		if (attributes != null) {
			Enumeration keys = attributes.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				this.attributes.put(key.toUpperCase(), attributes.get(key));
			}
		}
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
		if (initialized) {
			reloadNeeded = false;
		}
	}

	/**
	 * reads the attributes from the entity of the object when they are not there (bean made from
	 * an id only) or when an update made them stale.
	 */
	protected void checkInitialized() throws Exception {
		if (!initialized && entityRemoteReference != null) {
			if (reloadNeeded) {
				entityRemoteReference.reload(sessionController);
			}
			setAttributes(entityRemoteReference.getAttributeObjectHash());
			initialized = true;
			reloadNeeded = false;
		}
	}

	/**
	 * forgets the attribute values; they are read again when next asked for.
	 */
	protected void invalidateAllAttributes() throws Exception {
		if (entityRemoteReference != null) {
			initialized = false;
			reloadNeeded = true;
		}
		myUpdateCounter++;
	}

	/**
	 * true when the rows of the object are still there.
	 */
	public boolean isExisting() {
		try {
			if (entityRemoteReference != null) {
				entityRemoteReference.reload(sessionController);
			}
			return getAttribute(ID_ATTRIBUTE).getLong() != 0 || id != null && entityRemoteReference == null;
		} catch (Exception e) {
			return false;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// update counter (which version of the attributes this bean has)
	// ---------------------------------------------------------------------------------------------

	public long getMyUpdateCounter() {
		return myUpdateCounter;
	}

	public void setMyUpdateCounter(long myUpdateCounter) {
		this.myUpdateCounter = myUpdateCounter;
	}

	/**
	 * the update counter of the object: the one of the shared cache when the object is cached and
	 * the counter is wanted, else the one of this bean.
	 */
	public long getUpdateCounter() throws Exception {
		if (!getNoUpdateCounter) {
			SuperObjectClientCachedBean cachedBean = getCachedBean();
			if (cachedBean != null && cachedBean.getUpdateCounter() > myUpdateCounter) {
				myUpdateCounter = cachedBean.getUpdateCounter();
				invalidateAllAttributesOnly();
			}
		}
		return myUpdateCounter;
	}

	private void invalidateAllAttributesOnly() {
		if (entityRemoteReference != null) {
			initialized = false;
			reloadNeeded = true;
		}
	}

	public boolean getGetNoUpdateCounter() {
		return getNoUpdateCounter;
	}

	public void setGetNoUpdateCounter(boolean getNoUpdateCounter) {
		this.getNoUpdateCounter = getNoUpdateCounter;
	}

	/**
	 * the entry of this object in the shared client bean cache, null when not cached.
	 */
	public SuperObjectClientCachedBean getCachedBean() {
		if (id == null) {
			return null;
		}
		return SuperObjectClientCachedBean.getCachedBean(id);
	}

	// ---------------------------------------------------------------------------------------------
	// definitions and storing
	// ---------------------------------------------------------------------------------------------

	/**
	 * an empty definition of the class of this bean (to create or update objects).
	 */
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new SuperObjectClientBeanDefinition(sessionController, getClassName());
	}

	/**
	 * a definition holding all attribute values of this object (without id and class id), e.g. to
	 * copy it.
	 */
	public SuperObjectClientBeanDefinition getDefinition(SessionController sessionController) throws Exception {
		SuperObjectClientBeanDefinition def = getNewDefinition(sessionController);
		Long classId = getClassId();
		if (classId != null) {
			def.setClassId(classId);
		}
		Hashtable attrs = getAttributes();
		Enumeration keys = attrs.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key.equals(ID_ATTRIBUTE) || key.equals(CLASSID_ATTRIBUTE)) {
				continue;
			}
			if (sessionController.findClassIdByAttribute(key, def.getClassId()) != null) {
				def.setAttribute(key, (AttributeValue) attrs.get(key));
			}
		}
		return def;
	}

	/**
	 * stores the attributes of the definition into the object.
	 */
	public void update(SuperObjectClientBeanDefinition def) throws Exception {
		try (Transaction t = new Transaction()) {
			if (def == null) {
				def = getNewDefinition(sessionController);
			}
			getRemoteReference().update(sessionController, this, def);
			t.commit();
		} finally {
			SuperObjectClientCachedBean.invalidateCachedObject(getId());
			SuperObjectClientCachedBean.invalidateCachedObjectInTransaction(getId());
			invalidateAllAttributes();
		}
	}

	/**
	 * makes a copy of the object; the definition holds the attributes that differ in the copy.
	 */
	public SuperObjectClientBean copy(SuperObjectClientBeanDefinition def) throws Exception {
		if (def == null) {
			def = getNewDefinition(sessionController);
		}
		return getRemoteReference().copy(sessionController, this, def);
	}

	public void delete() throws Exception {
		delete(null);
	}

	public void delete(SuperObjectClientBeanDefinition def) throws Exception {
		try (Transaction t = new Transaction()) {
			if (def == null) {
				def = getNewDefinition(sessionController);
			}
			getRemoteReference().delete(sessionController, this, def, entityRemoteReference);
			t.commit();
		} finally {
			SuperObjectClientCachedBean.invalidateCachedObject(getId());
			SuperObjectClientCachedBean.invalidateCachedObjectInTransaction(getId());
		}
	}

	/**
	 * the same object for another session.
	 */
	public SuperObjectClientBean clone(SessionController sessionController) throws Exception {
		SuperObjectClientBean clon = (SuperObjectClientBean) getClass().newInstance();
		clon.init(remoteReference, entityRemoteReference, sessionController, id);
		clon.className = className;
		clon.jndiNameEJB = jndiNameEJB;
		clon.classObjectEJB = classObjectEJB;
		clon.classObjectEJBHome = classObjectEJBHome;
		clon.myUpdateCounter = myUpdateCounter;
		clon.getNoUpdateCounter = getNoUpdateCounter;
		checkInitialized();
		clon.attributes = (Hashtable) attributes.clone();
		clon.initialized = initialized;
		return clon;
	}

	/**
	 * kind of audit entry for changes of this object (AuditUtil.ACTION_EXT_*).
	 */
	public int makeAuditEntry() {
		return AuditUtil.ACTION_EXT_NORMAL;
	}

	/**
	 * whether update events are sent for this object (a class may turn them off, e.g. the audit
	 * entries).
	 */
	public boolean sendUpdateEvents() {
		return true;
	}

	// ---------------------------------------------------------------------------------------------
	// classes
	// ---------------------------------------------------------------------------------------------

	/**
	 * the class objects of the object, from its own class up to the root class.
	 */
	public Vector getClassChain() throws Exception {
		Vector v = new Vector();
		ClassObjectClientBean co = sessionController.getClassObject(getClassId());
		int guard = 0;
		while (co != null && guard++ < 1000) {
			v.addElement(co);
			ClassObjectClientBean sup = co.getSuperClass(sessionController);
			if (sup == null || sup.getId().equals(co.getId())) {
				break;
			}
			co = sup;
		}
		return v;
	}

	/**
	 * the names of the class of the object and of all its super classes.
	 */
	public List<String> getInstanceOf() throws Exception {
		List<String> names = new ArrayList<String>();
		Vector chain = getClassChain();
		for (int i = 0; i < chain.size(); i++) {
			names.add(((ClassObjectClientBean) chain.elementAt(i)).getName());
		}
		return names;
	}

	// ---------------------------------------------------------------------------------------------
	// XML and index
	// ---------------------------------------------------------------------------------------------

	public boolean isGlobalObjectOnly() {
		return globalObjectOnly;
	}

	public void setGlobalObjectOnly(boolean globalObjectOnly) {
		this.globalObjectOnly = globalObjectOnly;
	}

	public boolean isWithAttributeXMLContent() {
		return withAttributeXMLContent;
	}

	public void setWithAttributeXMLContent(boolean withAttributeXMLContent) {
		this.withAttributeXMLContent = withAttributeXMLContent;
	}

	public Vector getvXMLClassNames() {
		return vXMLClassNames;
	}

	public void setvXMLClassNames(Vector vXMLClassNames) {
		this.vXMLClassNames = vXMLClassNames;
	}

	public String getXmlOffset() {
		return xmlOffset;
	}

	public void setXmlOffset(String xmlOffset) {
		this.xmlOffset = xmlOffset;
	}

	/**
	 * the start tag of the object; in the XML for the text index the tags of its super classes
	 * (root class first) enclose it, which the index keeps as the object's ancestors.
	 */
	protected String getXMLStartTag(SessionController sessionController) throws Exception {
		StringBuffer sb = new StringBuffer();
		List<String> classes = xmlForTextindex ? getInstanceOf() : new ArrayList<String>();
		for (int i = classes.size() - 1; i > 0; i--) {
			sb.append(xmlOffset + "<" + classes.get(i) + ">\n");
		}
		return sb.append(xmlOffset + "<" + getClassName() + " ID=\"" + getId() + "\">\n").toString();
	}

	protected String getXMLEndTag(SessionController sessionController) throws Exception {
		StringBuffer sb = new StringBuffer(xmlOffset + "</" + getClassName() + ">\n");
		List<String> classes = xmlForTextindex ? getInstanceOf() : new ArrayList<String>();
		for (int i = 1; i < classes.size(); i++) {
			sb.append(xmlOffset + "</" + classes.get(i) + ">\n");
		}
		return sb.toString();
	}

	public String getXml() throws Exception {
		return getXml(true);
	}

	/**
	 * the object as XML: the start tag, the attributes (getMyAttributesAsXML) and the end tag.
	 */
	public String getXml(boolean withEndTag) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(getXMLStartTag(sessionController));
		sb.append(getMyAttributesAsXML());
		if (withEndTag) {
			sb.append(getXMLEndTag(sessionController));
		}
		return sb.toString();
	}

	/**
	 * one element per attribute of each class of the object (root class first), each as its value
	 * writes it; the ACL only when it is taken into the index.
	 */
	public String getMyAttributesAsXML() throws Exception {
		if (vXMLClassNames == null) {
			vXMLClassNames = getClassChain();
		}
		StringBuffer sb = new StringBuffer();
		int len = vXMLClassNames.size();
		for (int i = len - 1; i >= 0; i--) {
			ClassObjectClientBean cocb = (ClassObjectClientBean) vXMLClassNames.elementAt(i);
			Hashtable myAttributes = sessionController.getAllAttributesFromClassId(cocb.getId());
			Enumeration attrEnum = myAttributes.keys();
			while (attrEnum.hasMoreElements()) {
				String key = attrEnum.nextElement().toString();
				if (!takeAclInfoIntoIndex() && key.equalsIgnoreCase(GlobalObjectClientBean.ACL_ATTRIBUTE)) {
					continue;
				}
				AttributeValue av = getAttribute(key);
				if (av instanceof AttributeValueBlob) {
					continue;
				}
				sb.append(av.getXMLTag(sessionController, key, globalObjectOnly));
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * whether the ACL of the object is written into its XML for the index.
	 */
	public boolean takeAclInfoIntoIndex() {
		return takeAclInfoIntoIndex;
	}

	public void setTakeAclInfoIntoIndex(boolean takeAclInfoIntoIndex) {
		this.takeAclInfoIntoIndex = takeAclInfoIntoIndex;
	}

	/**
	 * whether the folders of the object are taken into the index.
	 */
	public boolean takeAncestorsIntoIndex() {
		return takeAncestorsIntoIndex;
	}

	public void setTakeAncestorsIntoIndex(boolean takeAncestorsIntoIndex) {
		this.takeAncestorsIntoIndex = takeAncestorsIntoIndex;
	}

	/**
	 * the XML of the object for the text index, with its header.
	 */
	public String getParseableForIndexXml() throws Exception {
		return getParseableXml(true);
	}

	/**
	 * the XML of the object with its header; forIndex: the XML for the text index.
	 */
	public String getParseableXml(boolean forIndex) throws Exception {
		StringBuffer sb = new StringBuffer();
		RoiProperties rp = new RoiProperties();
		sb.append(rp.getXMLHeaderForParsedXML());
		sb.append("\n");
		sb.append(getXmlNormalOrIndex(forIndex));
		return sb.toString();
	}

	/**
	 * the XML of the object (getXml()), made for the text index when forIndex is true.
	 */
	public String getXmlNormalOrIndex(boolean forIndex) throws Exception {
		boolean xmlForIndexBefore = xmlForIndex;
		boolean xmlForTextindexBefore = xmlForTextindex;
		xmlForIndex = forIndex;
		xmlForTextindex = forIndex;
		try {
			return getXml();
		} finally {
			xmlForIndex = xmlForIndexBefore;
			xmlForTextindex = xmlForTextindexBefore;
		}
	}

	/**
	 * the attributes of the object for the search index (lower case names; references as ids).
	 */
	public void fillIndexAttributes(Map<String, AttributeInfo> attributes, GlobalObjectClientBean mainObject)
			throws Exception {
		if (!fillIndexAttributes()) {
			return;
		}
		Hashtable attrs = getAttributes();
		Enumeration keys = attrs.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			AttributeValue av = (AttributeValue) attrs.get(key);
			if (av == null || av instanceof AttributeValueBlob || av.getObject() == null) {
				continue;
			}
			AttributeInfo.put(attributes, key, av.getObject(), av);
		}
		AttributeInfo.put(attributes, "instanceof", getInstanceOf());
	}

	/**
	 * whether the attributes of the object go into the search index.
	 */
	public boolean fillIndexAttributes() {
		return true;
	}

	/**
	 * the index attributes as JSON.
	 */
	public String getIndexJson() throws Exception {
		Map<String, AttributeInfo> attributes = new HashMap<String, AttributeInfo>();
		fillIndexAttributes(attributes, null);
		JSONObject json = new JSONObject();
		for (Map.Entry<String, AttributeInfo> entry : attributes.entrySet()) {
			json.put(entry.getKey(), toJson(entry.getValue().value));
		}
		return json.toJSONString();
	}

	private static Object toJson(Object value) {
		if (value instanceof Date) {
			return new Long(((Date) value).getTime());
		}
		if (value instanceof Collection) {
			JSONArray arr = new JSONArray();
			for (Object o : (Collection<?>) value) {
				arr.add(toJson(o));
			}
			return arr;
		}
		return value;
	}

	// ---------------------------------------------------------------------------------------------

	public boolean equals(Object o) {
		if (!(o instanceof SuperObjectClientBean)) {
			return false;
		}
		Long otherId = ((SuperObjectClientBean) o).getId();
		return id != null && otherId != null && id.longValue() == otherId.longValue();
	}

	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
