package valdator.roi.sessionfacade.beans;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueNull;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates or changes one global object in one call: the caller sets the attributes, system
 * options, extended attributes, the destination folder (for a new object) or the object to change
 * (setGlobalObject), then calls create() or update(). With setWithTransaction(true) all of it runs
 * in one transaction. A name holding "$$ID$$" gets the id of the new object with
 * setNameWithId(true).
 */
public class GlobalObjectSessionFacade {

	protected SessionController sessionController;
	/** the facade the subclasses hand their definition to (this facade) */
	protected GlobalObjectSessionFacade gosfc;
	protected StringUtils su = new StringUtils();

	private GlobalObjectClientBeanDefinition globalObjectClientBeanDefinition;
	private GlobalObjectClientBean globalObject = null;
	private FolderObjectClientBean destinationFolder = null;
	// a document the new object becomes a part of (instead of a folder)
	private GlobalObjectClientBean destinationDocument = null;
	private boolean withTransaction = false;
	private boolean nameWithId = false;
	private boolean classnameFromDestinationFolder = false;
	// attribute name -> java value or AttributeValue, in the order they were set
	private Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	private Hashtable systemOptions = new Hashtable();
	// extended attributes: name -> value (null: remove), for direct and inheritable ones
	private Map<String, Object> extendedAttributes = new LinkedHashMap<String, Object>();
	private Map<String, Object> extendedAttributesInheritable = new LinkedHashMap<String, Object>();
	private AccessControlListObjectClientBean[] scopeAcls = null;
	private String[] addAttachments = null;
	private String[] removeAttachments = null;

	public GlobalObjectSessionFacade(SessionController sessionController) throws Exception {
		this.sessionController = sessionController;
		this.gosfc = this;
		this.globalObjectClientBeanDefinition = new GlobalObjectClientBeanDefinition(sessionController);
	}

	// ---------------------------------------------------------------------------------------------
	// settings
	// ---------------------------------------------------------------------------------------------

	public void setGlobalObjectClientBeanDefinition(GlobalObjectClientBeanDefinition definition) {
		this.globalObjectClientBeanDefinition = definition;
	}

	/**
	 * the definition the object is created with (after create it holds the id).
	 */
	public GlobalObjectClientBeanDefinition getGlobalObjectClientBeanDefinition() {
		return globalObjectClientBeanDefinition;
	}

	/**
	 * the object update() changes.
	 */
	public void setGlobalObject(GlobalObjectClientBean globalObject) {
		this.globalObject = globalObject;
	}

	public void setGlobalObject(Long id) throws Exception {
		this.globalObject = id == null ? null : sessionController.getGlobalObjectById(id);
	}

	/**
	 * the object update() changes, by its id (or path).
	 */
	public void setGlobalObject(String idOrPath) throws Exception {
		this.globalObject = idOrPath == null ? null : sessionController.findGlobalObjectByPathOrId(idOrPath);
	}

	public GlobalObjectClientBean getGlobalObject() {
		return globalObject;
	}

	/**
	 * true while no object is set (create).
	 */
	public boolean isNew() {
		return globalObject == null;
	}

	/**
	 * the folder the new object is put into.
	 */
	public void setDestinationFolder(FolderObjectClientBean folder) {
		this.destinationFolder = folder;
	}

	/**
	 * the object the new object is put below: a folder, or a document holding other objects as
	 * its parts (e.g. an appointment with the entries of its users): the new object gets the
	 * document's ACL (unless one is set) and is allocated to it (ALLOCATIONRELATIONOBJECT), so it
	 * is deleted with it.
	 */
	public void setDestinationFolder(GlobalObjectClientBean destination) {
		if (destination instanceof FolderObjectClientBean) {
			setDestinationFolder((FolderObjectClientBean) destination);
		} else {
			this.destinationFolder = null;
			this.destinationDocument = destination;
		}
	}

	public void setDestinationFolder(Long folderId) throws Exception {
		this.destinationFolder = folderId == null ? null : (FolderObjectClientBean) sessionController.getGlobalObjectById(folderId);
	}

	public FolderObjectClientBean getDestinationFolder() {
		return destinationFolder;
	}

	/**
	 * true: the destination folder decides the class of the new object.
	 */
	public void setClassnameFromDestinationFolder(boolean classnameFromDestinationFolder) {
		this.classnameFromDestinationFolder = classnameFromDestinationFolder;
	}

	public boolean getClassnameFromDestinationFolder() {
		return classnameFromDestinationFolder;
	}

	public void setWithTransaction(boolean withTransaction) {
		this.withTransaction = withTransaction;
	}

	public void setNameWithId(boolean nameWithId) {
		this.nameWithId = nameWithId;
	}

	/**
	 * sets an attribute (a java value, a client bean or an AttributeValue; null clears it).
	 */
	public void setAttribute(String name, Object value) throws Exception {
		setAttributeInternal(name, value);
	}

	protected void setAttributeInternal(String name, Object value) throws Exception {
		attributes.put(name.toUpperCase(), value);
	}

	protected Object getAttributeInternal(String name) {
		return attributes.get(name.toUpperCase());
	}

	public void setSystemOption(String name, Object value) {
		if (value == null) {
			systemOptions.remove(name);
		} else {
			systemOptions.put(name, value);
		}
	}

	public void setAccessControlList(AccessControlListObjectClientBean acl) throws Exception {
		setAttributeInternal(GlobalObjectClientBean.ACL_ATTRIBUTE, acl);
	}

	public void setScopeACLs(AccessControlListObjectClientBean[] acls) {
		this.scopeAcls = acls;
	}

	/**
	 * sets an extended attribute (inheritable: also for the items of a folder).
	 */
	public void setExtendedAttribute(String name, Object value, boolean inheritable) {
		(inheritable ? extendedAttributesInheritable : extendedAttributes).put(name, value);
	}

	public void removeExtendedAttribute(String name) {
		extendedAttributes.put(name, null);
	}

	/**
	 * the ids (or paths) of the objects to attach and to detach.
	 */
	public void setAttachments(String[] addAttachments, String[] removeAttachments) {
		this.addAttachments = addAttachments;
		this.removeAttachments = removeAttachments;
	}

	// ---------------------------------------------------------------------------------------------
	// transactions
	// ---------------------------------------------------------------------------------------------

	/**
	 * a new transaction handler when the facade runs in its own transaction, else null.
	 */
	protected RoiTransactionHandler getRoiTransactionHandler() throws Exception {
		return withTransaction ? new RoiTransactionHandler() : null;
	}

	protected void beginTransaction(RoiTransactionHandler rth) throws Exception {
		if (rth != null) {
			rth.begin();
		}
	}

	/**
	 * commits; returns null (nothing left to abort).
	 */
	protected RoiTransactionHandler completeTransaction(RoiTransactionHandler rth) throws Exception {
		if (rth != null) {
			rth.end();
		}
		return null;
	}

	/**
	 * rolls back when the transaction was not completed; returns null.
	 */
	protected RoiTransactionHandler abortTransaction(RoiTransactionHandler rth) {
		if (rth != null) {
			try {
				rth.abort();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// create and update
	// ---------------------------------------------------------------------------------------------

	/**
	 * puts the attributes and system options of the facade into the definition.
	 */
	protected void fillDefinition(SuperObjectClientBeanDefinition def) throws Exception {
		for (Map.Entry<String, Object> entry : attributes.entrySet()) {
			Object value = entry.getValue();
			def.setAttribute(entry.getKey(), value == null ? new AttributeValueNull() : AttributeValue.newAttributeValueObject(value));
		}
		def.setAllSystemOption(systemOptions);
		if (scopeAcls != null && def instanceof GlobalObjectClientBeanDefinition) {
			((GlobalObjectClientBeanDefinition) def).setScopeAcls(scopeAcls);
		}
	}

	/**
	 * the definition of the new object: the one of the facade, or the one the destination folder
	 * gives for the class.
	 */
	protected GlobalObjectClientBeanDefinition getCreateDefinition() throws Exception {
		GlobalObjectClientBeanDefinition def = globalObjectClientBeanDefinition;
		if (classnameFromDestinationFolder && destinationFolder != null) {
			ClassObjectClientBean co = sessionController.getClassObject(def.getClassId());
			SuperObjectClientBeanDefinition folderDef = destinationFolder.getCreateDefinition(sessionController, co, null, def);
			if (folderDef != null) {
				def = (GlobalObjectClientBeanDefinition) folderDef;
				globalObjectClientBeanDefinition = def;
			}
		}
		return def;
	}

	public GlobalObjectClientBean create() throws Exception {
		RoiTransactionHandler rth = null;
		GlobalObjectClientBean gocb = null;
		try {
			rth = getRoiTransactionHandler();
			beginTransaction(rth);
			GlobalObjectClientBeanDefinition def = getCreateDefinition();
			fillDefinition(def);
			if (nameWithId) {
				AttributeValue avName = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
				if (avName != null && avName.getString() != null && avName.getString().indexOf("$$ID$$") >= 0) {
					Long id = sessionController.getSequenceId();
					def.setId(id);
					def.setName(su.strReplace(avName.getString(), "$$ID$$", "" + id.longValue()));
				}
			}
			if (destinationFolder != null) {
				def.setAddToFolderOption(destinationFolder);
			}
			if (destinationDocument != null && def.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE) == null) {
				def.setAcl(destinationDocument.getAcl());
			}
			gocb = sessionController.createGlobalObject(def);
			if (destinationDocument != null) {
				destinationDocument.addRelationship(gocb, new AllocationRelationObjectClientBeanDefinition(sessionController));
			}
			globalObject = gocb;
			afterStore(gocb);
			rth = completeTransaction(rth);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		} finally {
			rth = abortTransaction(rth);
		}
		return gocb;
	}

	public GlobalObjectClientBean update() throws Exception {
		RoiTransactionHandler rth = null;
		try {
			rth = getRoiTransactionHandler();
			beginTransaction(rth);
			if (globalObject == null) {
				ExceptionUtils.handleException("No object to update", "valdator.roi.remote.exception.ObjectNotFound", 100);
			}
			GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) globalObject.getNewDefinition(sessionController);
			fillDefinition(def);
			if (nameWithId) {
				AttributeValue avName = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
				if (avName != null && avName.getString() != null) {
					def.setName(su.strReplace(avName.getString(), "$$ID$$", "" + globalObject.getId().longValue()));
				}
			}
			if (def.hasAttributes() || !def.getAllSystemOption().isEmpty()) {
				globalObject.update(def);
			}
			afterStore(globalObject);
			rth = completeTransaction(rth);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		} finally {
			rth = abortTransaction(rth);
		}
		return globalObject;
	}

	/**
	 * what is stored after the object's attributes: extended attributes and attachments
	 * (subclasses add the content and the like).
	 */
	protected void afterStore(GlobalObjectClientBean gocb) throws Exception {
		if (!extendedAttributes.isEmpty()) {
			gocb.setExtendedAttributes(extendedAttributes, false, true);
		}
		if (!extendedAttributesInheritable.isEmpty()) {
			gocb.setExtendedAttributes(extendedAttributesInheritable, true, true);
		}
		if (addAttachments != null && addAttachments.length > 0) {
			gocb.setAttachments(toObjects(addAttachments));
		}
		if (removeAttachments != null && removeAttachments.length > 0) {
			gocb.removeAttachments(toObjects(removeAttachments));
		}
	}

	/**
	 * the objects with the ids or paths.
	 */
	protected GlobalObjectClientBean[] toObjects(String[] idsOrPaths) throws Exception {
		List<GlobalObjectClientBean> list = new ArrayList<GlobalObjectClientBean>();
		for (String idOrPath : idsOrPaths) {
			if (idOrPath == null || idOrPath.length() == 0) {
				continue;
			}
			GlobalObjectClientBean go = sessionController.findGlobalObjectByPathOrId(idOrPath);
			if (go != null) {
				list.add(go);
			}
		}
		return list.toArray(new GlobalObjectClientBean[list.size()]);
	}
}
