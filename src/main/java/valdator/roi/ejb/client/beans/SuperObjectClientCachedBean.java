/*
 * Keeps detached snapshots of client beans so that a requester can rebuild a client bean without
 * building a new object from scratch. setCachedBean copies a global object bean into the shared
 * GenericCache named ClientBeanCache, keyed by the object id. setCachedBeanTransacted copies a
 * global or internal bean into a per-thread map keyed by the string form of the id. getCachedBean
 * checks the calling thread's map first and then the shared cache, and getGlobalObjectClientBean
 * or getInternalObjectClientBean turns a snapshot back into a live bean. Every cache access goes
 * through getClientBeanCache, which rereads the configured size at most once a minute and returns
 * null while that size is zero or less.
 */
package valdator.roi.ejb.client.beans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.commons.utils.CaseInsensitiveHashMap;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.StartupInitializer;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;
import valdator.roi.ejb.interfaces.remote.SuperObjectRemote;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * A cached former SuperObjectBean. Is put in a cache so that a requester does
 * not have to create a new object.
 */
public class SuperObjectClientCachedBean implements Serializable {
	
	/**
	 * Holds a Hashtable.clone of the source bean's table, and it is cloned again when a bean is
	 * rebuilt. Because the clone is shallow, the entry values are still shared with the source
	 * bean.
	 */
	private Hashtable attributes = new Hashtable();
	private String className = null;
	private Long classId = null;
	private String uuid = null;
	private String ejbName = null;
	private Class classObject = null;
	private Class classObjectEJBHome = null;
	private Long id = null;

	/**
	 * The remote references are transient, so a serialized and restored snapshot has null
	 * references, and both rebuild methods then throw "Missing Remote Ref 2".
	 */
	private transient SuperObjectRemote remoteReference;
	private transient SuperObjectEntityRemote entityRemoteReference;

	/**
	 * The three extended-attribute counters below are compared with this value in
	 * getGlobalObjectClientBean. An extended map is handed on only when its counter equals this
	 * one.
	 */
	private long updateCounter;

	private boolean getNoUpdateCounter;
	private boolean globalObjectOnly;
	private boolean withAttributeXMLContent;

	private Vector vXMLClassNames;
	private String xmlOffset;
	private boolean transacted = false;
	private boolean deleted = false;

	/**
	 * Passed as the size to GenericCache.getInstance on every getClientBeanCache call, and
	 * rewritten by loadCachedSize from the metadb property.
	 */
	public static int cacheSize = 0; // <= 0 = off, otherwise max number of
										// objects to cache
	public static long cacheCheckTime = 0; // last check for cachesize

	/**
	 * This counter and the two like it record the update counter that was current when the
	 * matching extended-attribute map was copied in.
	 */
	private long updateCounterExtendedAttributes;
	private CaseInsensitiveHashMap<Object> extendedAttributes = new CaseInsensitiveHashMap<Object>();

	private long updateCounterExtendedAttributesAll;
	private CaseInsensitiveHashMap<Object> extendedAttributesAll = new CaseInsensitiveHashMap<Object>();

	private long updateCounterExtendedAttributesInheritable;
	private CaseInsensitiveHashMap<Object> extendedAttributesInheritable = new CaseInsensitiveHashMap<Object>();

	/**
	 * The outer key is the thread id string from getTransactionIdent, and the inner key is the
	 * object id as a string. The methods that read or change it here lock on the map itself,
	 * except getWholeTransactionCache, which returns it as is.
	 */
	private static Map<String, Map<String, SuperObjectClientCachedBean>> transactionCache = new HashMap<String, Map<String, SuperObjectClientCachedBean>>();

	public static long cacheHitRateGlobalObjectsCached = 0;
	public static long cacheHitRateGlobalObjectsNotCached = 0;
	public static long cacheHitRateInternalObjectsCached = 0;
	public static long cacheHitRateInternalObjectsNotCached = 0;

	/**
	 * helper function to create a cached bean from a global object bean
	 * 
	 * @param gocb
	 *            the global object bean to copy
	 */
	public static SuperObjectClientCachedBean getFromGlobalObject(GlobalObjectClientBean gocb) {
		// Unlike the internal variant, this also copies the XML flag, the three extended-attribute
		// counters and clones of the three extended maps. Any exception is printed and swallowed,
		// and the bean is returned partly filled. That includes the one thrown when the source has
		// no remote reference, so callers must check getRemoteReference.
		SuperObjectClientCachedBean cBean = new SuperObjectClientCachedBean();
		try {
			cBean.setClassName(gocb.getClassName());
			cBean.setId(gocb.getId());
			cBean.setEjbName(gocb.getJndiNameEJB());
			cBean.setUuid(gocb.getUUID());
			cBean.setClassId(gocb.getClassId());
			cBean.setUpdateCounter(gocb.getMyUpdateCounter());
			cBean.setUpdateCounterExtendedAttributes(gocb.getUpdateCounterExtendedAttributes());
			cBean.setUpdateCounterExtendedAttributesAll(gocb.getUpdateCounterExtendedAttributesAll());
			cBean.setUpdateCounterExtendedAttributesInheritable(gocb.getUpdateCounterExtendedAttributesInheritable());
			cBean.setGetNoUpdateCounter(gocb.getGetNoUpdateCounter());
			cBean.setGlobalObjectOnly(gocb.isGlobalObjectOnly());
			cBean.setWithAttributeXMLContent(gocb.isWithAttributeXMLContent());
			cBean.setvXMLClassNames(gocb.getvXMLClassNames());
			cBean.setXmlOffset(gocb.getXmlOffset());
			cBean.setClassObject(gocb.getClassObjectEJB());
			// Cloning means later changes to the client bean's attribute table do not reach the
			// snapshot.
			cBean.setAttributes(getClonedAttributes(gocb.getAttributes()));
			cBean.setExtendedAttributes(getClonedEAAttributes(gocb.getExtendedAttributesForCache()));
			cBean.setExtendedAttributesAll(getClonedEAAttributes(gocb.getExtendedAttributesAllForCache()));
			cBean.setExtendedAttributesInheritable(getClonedEAAttributes(gocb.getExtendedAttributesInheritableForCache()));
			// The check comes after all other fields are copied, so on failure the returned bean
			// is complete except that both remote references stay null.
			if (gocb.getRemoteReference() == null) {
				throw new Exception("Missing Remote Ref");
			}
			cBean.setRemoteReference(gocb.getRemoteReference());
			cBean.setEntityRemoteReference(gocb.getEntityRemoteReference());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cBean;
	}

	/**
	 * helper function to create a cached bean from an internal object bean
	 * 
	 * @param iocb
	 *            the internal object bean to copy
	 */
	public static SuperObjectClientCachedBean getFromInternalObject(InternalObjectClientBean iocb) {
		// Copies the same core fields as getFromGlobalObject but no extended attributes and no
		// XML-content flag. Those keep their defaults of empty maps, zero counters and false.
		// Failures are likewise printed, and a partly filled bean with a null remote reference is
		// returned.
		SuperObjectClientCachedBean cBean = new SuperObjectClientCachedBean();
		try {
			cBean.setClassName(iocb.getClassName());
			cBean.setId(iocb.getId());
			cBean.setEjbName(iocb.getJndiNameEJB());
			cBean.setUuid(iocb.getUUID());
			cBean.setClassId(iocb.getClassId());
			cBean.setUpdateCounter(iocb.getMyUpdateCounter());
			cBean.setGetNoUpdateCounter(iocb.getGetNoUpdateCounter());
			cBean.setGlobalObjectOnly(iocb.isGlobalObjectOnly());
			cBean.setvXMLClassNames(iocb.getvXMLClassNames());
			cBean.setXmlOffset(iocb.getXmlOffset());
			cBean.setClassObject(iocb.getClassObjectEJB());
			cBean.setAttributes(getClonedAttributes(iocb.getAttributes()));
			if (iocb.getRemoteReference() == null) {
				throw new Exception("Missing Remote Ref");
			}

			cBean.setRemoteReference(iocb.getRemoteReference());
			cBean.setEntityRemoteReference(iocb.getEntityRemoteReference());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cBean;
	}

	public void invalidateAllAttributes() {
	}

	/**
	 * A null table passes through as null, and otherwise the result is a shallow Hashtable copy.
	 */
	private static Hashtable getClonedAttributes(Hashtable attrs) {
		if (attrs == null) {
			return null;
		}
		return (Hashtable) attrs.clone();
	}

	/**
	 * A null map stays null, which is why the addExtendedAttribute methods recreate a map on
	 * demand.
	 */
	private static CaseInsensitiveHashMap<Object> getClonedEAAttributes(CaseInsensitiveHashMap<Object> attrs) {
		if (attrs == null) {
			return null;
		}
		CaseInsensitiveHashMap<Object> copy = attrs.clone();
		return copy;
	}

	/**
	 * returns a new global object bean
	 * 
	 * @param sessionController
	 *            only needed for the global object
	 */
	public GlobalObjectClientBean getGlobalObjectClientBean(SessionController sessionController) throws Exception {
		// Instantiates the class taken from the source bean's getClassObjectEJB. This needs an
		// accessible no-argument constructor, and a null class object fails here with a
		// NullPointerException.
		GlobalObjectClientBean clientBean = (GlobalObjectClientBean) getClassObject().newInstance();

		// Remote references are null after deserialization or after a failed copy, and init is not
		// attempted without one.
		if (remoteReference == null) {
			throw new Exception("Missing Remote Ref 2");
		}
		clientBean.init(remoteReference, entityRemoteReference, sessionController, id);
		clientBean.setClassName(className);
		clientBean.setJndiNameEJB(ejbName);
		clientBean.setClassObjectEJB(classObject);
		clientBean.setClassObjectEJBHome(classObjectEJBHome);
		clientBean.setMyUpdateCounter(updateCounter);
		clientBean.setUpdateCounterExtendedAttributes(updateCounterExtendedAttributes);
		clientBean.setUpdateCounterExtendedAttributesAll(updateCounterExtendedAttributesAll);
		clientBean.setUpdateCounterExtendedAttributesInheritable(updateCounterExtendedAttributesInheritable);
		clientBean.setGetNoUpdateCounter(getNoUpdateCounter);
		clientBean.setGlobalObjectOnly(globalObjectOnly);
		clientBean.setWithAttributeXMLContent(withAttributeXMLContent);
		clientBean.setvXMLClassNames(vXMLClassNames);
		clientBean.setXmlOffset(xmlOffset);
		clientBean.setInitialized(true); // here, this bean is initialized,
											// since we correctly retrieved it
											// from cache
		clientBean.setAttributes(getClonedAttributes(attributes));

		// extended attributes are only handed over if they are up to date
		if (updateCounter == updateCounterExtendedAttributes)
			clientBean.setExtendedAttributesForCache(getClonedEAAttributes(extendedAttributes));
		// Example: with updateCounter 7 and updateCounterExtendedAttributesAll 5, the All map was
		// taken two updates earlier, so the new bean is not given it.
		if (updateCounter == updateCounterExtendedAttributesAll)
			clientBean.setExtendedAttributesAllForCache(getClonedEAAttributes(extendedAttributesAll));
		if (updateCounter == updateCounterExtendedAttributesInheritable)
			clientBean.setExtendedAttributesInheritableForCache(getClonedEAAttributes(extendedAttributesInheritable));

		return clientBean;
	}

	/**
	 * returns a new internal object bean
	 * 
	 * @param sessionController
	 *            only needed for the local object
	 */
	public InternalObjectClientBean getInternalObjectClientBean(SessionController sessionController) throws Exception {
		// Mirrors getGlobalObjectClientBean but hands over only the plain attribute table, never
		// the extended-attribute maps or their counters.
		InternalObjectClientBean clientBean = (InternalObjectClientBean) getClassObject().newInstance();

		if (remoteReference == null) {
			throw new Exception("Missing Remote Ref 2");
		}
		clientBean.init(remoteReference, entityRemoteReference, sessionController, id);
		clientBean.setClassName(className);
		clientBean.setJndiNameEJB(ejbName);
		clientBean.setClassObjectEJB(classObject);
		clientBean.setClassObjectEJBHome(classObjectEJBHome);
		clientBean.setMyUpdateCounter(updateCounter);
		clientBean.setGetNoUpdateCounter(getNoUpdateCounter);
		clientBean.setGlobalObjectOnly(globalObjectOnly);
		clientBean.setWithAttributeXMLContent(withAttributeXMLContent);
		clientBean.setvXMLClassNames(vXMLClassNames);
		clientBean.setXmlOffset(xmlOffset);
		clientBean.setInitialized(true); // here, this bean is initialized,
											// since we correctly retrieved it
											// from cache
		clientBean.setAttributes(getClonedAttributes(attributes));

		return clientBean;
	}

	/**
	 * gets the transaction cache for this thread
	 */
	public static Map<String, SuperObjectClientCachedBean> getTransactionCache() {
		// Returns the calling thread's live map, or null if setCachedBeanTransacted has not yet
		// created one for this thread.
		synchronized (transactionCache) {
			Map<String, SuperObjectClientCachedBean> tCache = transactionCache.get(getTransactionIdent());
			return tCache;
		}
	}

	/**
	 * gets the transaction caches of all threads
	 */
	public static Map<String, Map<String, SuperObjectClientCachedBean>> getWholeTransactionCache() {
		// Exposes the live outer map of all threads without taking its lock.
		return transactionCache;
	}

	/**
	 * tries to read an object from cache return null, if it is not there
	 * helper function for client beans. will not get cached objects, if
	 * initialize has not yet been called
	 * 
	 * @param id
	 *            the id of the object
	 */
	public static SuperObjectClientCachedBean getCachedBean(Long id) {
		// Before StartupInitializer reports initialization, this always misses, even if entries
		// exist.
		if (!StartupInitializer.isInitialized())
			return null;
		// When caching is switched off this is null, and then neither the shared cache nor the
		// thread's map is consulted.
		GenericCache gc = getClientBeanCache();

		if (gc != null) {
			SuperObjectClientCachedBean cachedBean = null;
			// now determine, if the transaction cache has this object
			Map<String, SuperObjectClientCachedBean> tCache = getTransactionCache();
			// A snapshot this thread stored through setCachedBeanTransacted takes precedence over
			// the shared entry. Example: id 42 is looked up under the key "42".
			if (tCache != null)
				cachedBean = tCache.get("" + id);

			if (cachedBean == null) {
				// The shared cache is keyed by the Long itself, not by its string form.
				cachedBean = (SuperObjectClientCachedBean) gc.get(id);
			}

			return cachedBean;
		}
		return null;
	}

	/**
	 * returns a string to identify the current transaction
	 */
	public static String getTransactionIdent() {
		// A transaction is identified by the thread, so entries stay with a thread until
		// invalidateTransactionCache removes them.
		return "" + Thread.currentThread().getId();
	}

	/**
	 * adds a global object client bean to cache
	 * 
	 * @param cb
	 *            the bean to cache
	 */
	public static void setCachedBean(SuperObjectClientBean cb) {
		// Exceptions are swallowed without output, and the bean is simply left uncached.
		GenericCache gc = getClientBeanCache();

		try {
			// Only GlobalObjectClientBean instances are put into the shared cache here; other
			// beans are passed over.
			if (cb instanceof GlobalObjectClientBean) {
				if (gc != null) {
					SuperObjectClientCachedBean cBean = null;
					if (cb instanceof GlobalObjectClientBean) {
						cBean = SuperObjectClientCachedBean.getFromGlobalObject((GlobalObjectClientBean) cb);
					} else if (cb instanceof InternalObjectClientBean) {
						cBean = SuperObjectClientCachedBean.getFromInternalObject((InternalObjectClientBean) cb);
					}

					// A snapshot whose copy failed has no remote reference and is not stored.
					if (cBean != null && cBean.getRemoteReference() != null)
						gc.put(cb.getId(), cBean);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * add a global object client bean to the transaction cache return the
	 * cached bean, or null, if there was a problem
	 * 
	 * @param cb
	 *            the bean to cache
	 */
	public static SuperObjectClientCachedBean setCachedBeanTransacted(SuperObjectClientBean cb) {
		// Even though the snapshot goes into the thread's own map, the shared cache must be
		// enabled; otherwise this returns null.
		GenericCache gc = getClientBeanCache();
		if (gc != null) {
			Map<String, SuperObjectClientCachedBean> tCache = null;
			// Get-or-create happens under one lock so that concurrent puts from other threads do
			// not corrupt the outer HashMap.
			synchronized (transactionCache) {
				// get transaction cache of this thread
				tCache = getTransactionCache();

				if (tCache == null) {
					tCache = new HashMap<String, SuperObjectClientCachedBean>();
					transactionCache.put(getTransactionIdent(), tCache);
				}
			}
			try {
				if (cb instanceof GlobalObjectClientBean) {
					SuperObjectClientCachedBean cBean = SuperObjectClientCachedBean.getFromGlobalObject((GlobalObjectClientBean) cb);
					if (cBean.getRemoteReference() == null)
						return null;
					// Marks the snapshot as coming from a transaction, so it can be told apart
					// from shared-cache entries.
					cBean.setTransacted(true);
					tCache.put("" + cb.getId(), cBean);
					return cBean;
				} else if (cb instanceof InternalObjectClientBean) {
					SuperObjectClientCachedBean cBean = SuperObjectClientCachedBean.getFromInternalObject((InternalObjectClientBean) cb);
					if (cBean.getRemoteReference() == null)
						return null;
					cBean.setTransacted(true);
					tCache.put("" + cb.getId(), cBean);
					return cBean;
				}

			} catch (Exception e) {
			}
			// Reached for beans that are neither global nor internal, and after a swallowed
			// exception.
			return null;
		}
		return null;
	}

	/**
	 * Ends the thread's transaction. Every id this thread stored transactionally is evicted from
	 * the shared cache, then the thread's map is dropped. Example: with ids 5 and 9 in the thread
	 * map, shared entries 5 and 9 are removed and the next getCachedBean for either misses both
	 * caches. When caching is off, nothing is done and the thread map stays.
	 */
	public static void invalidateTransactionCache() {
		GenericCache gc = getClientBeanCache();

		if (gc != null) {
			synchronized (transactionCache) {
				Map<String, SuperObjectClientCachedBean> tCache = getTransactionCache();
				if (tCache != null) {
					for (SuperObjectClientCachedBean cBean : tCache.values()) {
						gc.remove(cBean.getId());
					}
				}
				transactionCache.remove(getTransactionIdent());
			}
		}

	}

	/**
	 * invalidate a cached object
	 * 
	 * @param id
	 *            the id of the object
	 */
	public static void invalidateCachedObject(Long id) {
		// Affects only the shared cache; a snapshot in the calling thread's map still shadows the
		// id.
		GenericCache gc = getClientBeanCache();

		if (gc != null) {
			gc.remove(id);
		}
	}

	/**
	 * invalidate an object from the transaction cache
	 * 
	 * @param id
	 *            the id of the object
	 */
	public static void invalidateCachedObjectInTransaction(Long id) {
		// remove from transaction cache
		synchronized (transactionCache) {
			// get transaction cache of this thread
			Map<String, SuperObjectClientCachedBean> tCache = getTransactionCache();

			// Affects only the calling thread's map; the shared entry for the id is left in place.
			if (tCache != null) {
				tCache.remove("" + id);
			}
		}
	}

	/**
	 * gets the global object client bean cache it will be invalidated, if
	 * cachesize is 0 or less (off)
	 */
	public static GenericCache getClientBeanCache() {
		// The size is refreshed first, so a configuration change takes effect on the next access
		// within about a minute.
		loadCachedSize();
		GenericCache gc = GenericCache.getInstance("ClientBeanCache", cacheSize, Integer.MAX_VALUE, Integer.MAX_VALUE);

		// Example: if the property is set to 0, then after the next reload the cache is cleared
		// and null is returned. Every caller then treats caching as absent.
		if (cacheSize <= 0 && gc != null) {
			gc.invalidateCache();
			gc = null;
		}

		return gc;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Class getClassObjectEJBHome() {
		return classObjectEJBHome;
	}

	public void setClassObjectEJBHome(Class classObjectEJBHome) {
		this.classObjectEJBHome = classObjectEJBHome;
	}

	public Class getClassObject() {
		return classObject;
	}

	public void setClassObject(Class classObject) {
		this.classObject = classObject;
	}

	/**
	 * The map may be null after setExtendedAttributes(null) or a null clone, so it is recreated
	 * before the put; the same holds for the two methods below.
	 */
	public void addExtendedAttribute(String name, AttributeValue value) {
		if (extendedAttributes == null)
			this.extendedAttributes = new CaseInsensitiveHashMap<Object>();
		this.extendedAttributes.put(name, value);
	}

	public void addExtendedAttributesAll(String name, AttributeValue value) {
		if (extendedAttributesAll == null)
			this.extendedAttributesAll = new CaseInsensitiveHashMap<Object>();
		this.extendedAttributesAll.put(name, value);
	}

	public void addExtendedAttributeInheritable(String name, AttributeValue value) {
		if (extendedAttributesInheritable == null)
			this.extendedAttributesInheritable = new CaseInsensitiveHashMap<Object>();
		this.extendedAttributesInheritable.put(name, value);
	}

	/**
	 * Returns the live table, not a copy.
	 */
	public Hashtable getAttributes() {
		return attributes;
	}

	public void setAttributes(Hashtable attributes) {
		this.attributes = attributes;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Long getClassId() {
		return classId;
	}

	public void setClassId(Long classId) {
		this.classId = classId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getEjbName() {
		return ejbName;
	}

	public void setEjbName(String ejbName) {
		this.ejbName = ejbName;
	}

	public CaseInsensitiveHashMap<Object> getExtendedAttributes() {
		return extendedAttributes;
	}

	public void setExtendedAttributes(CaseInsensitiveHashMap<Object> extendedAttributes) {
		this.extendedAttributes = extendedAttributes;
	}

	public CaseInsensitiveHashMap<Object> getExtendedAttributesAll() {
		return extendedAttributesAll;
	}

	public void setExtendedAttributesAll(CaseInsensitiveHashMap<Object> extendedAttributesAll) {
		this.extendedAttributesAll = extendedAttributesAll;
	}

	public CaseInsensitiveHashMap<Object> getExtendedAttributesInheritable() {
		return extendedAttributesInheritable;
	}

	public void setExtendedAttributesInheritable(CaseInsensitiveHashMap<Object> extendedAttributesInheritable) {
		this.extendedAttributesInheritable = extendedAttributesInheritable;
	}

	public SuperObjectRemote getRemoteReference() {
		return remoteReference;
	}

	public void setRemoteReference(SuperObjectRemote remoteReference) {
		this.remoteReference = remoteReference;
	}

	public SuperObjectEntityRemote getEntityRemoteReference() {
		return entityRemoteReference;
	}

	public void setEntityRemoteReference(SuperObjectEntityRemote entityRemoteReference) {
		this.entityRemoteReference = entityRemoteReference;
	}

	public long getUpdateCounter() {
		return updateCounter;
	}

	public void setUpdateCounter(long updateCounter) {
		this.updateCounter = updateCounter;
	}

	public void setUpdateCounterExtendedAttributes(long updateCounter) {
		this.updateCounterExtendedAttributes = updateCounter;
	}

	public void setUpdateCounterExtendedAttributesAll(long updateCounter) {
		this.updateCounterExtendedAttributesAll = updateCounter;
	}

	public void setUpdateCounterExtendedAttributesInheritable(long updateCounter) {
		this.updateCounterExtendedAttributesInheritable = updateCounter;
	}

	public boolean isGetNoUpdateCounter() {
		return getNoUpdateCounter;
	}

	public void setGetNoUpdateCounter(boolean getNoUpdateCounter) {
		this.getNoUpdateCounter = getNoUpdateCounter;
	}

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
	 * Set to true only by setCachedBeanTransacted in this class.
	 */
	public boolean isTransacted() {
		return transacted;
	}

	public void setTransacted(boolean transacted) {
		this.transacted = transacted;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * Loads the cached size from metadatabase. Will check cachesize every 60
	 * seconds
	 */
	public static void loadCachedSize() {
		// cacheCheckTime starts at 0, so the first call always loads. The time is stored before
		// the read, so a failed read still waits a full interval. Example: last check at 950,000
		// ms and now at 1,000,000 ms gives 50,000, which is not over 60,000, so nothing is
		// reloaded.
		try {
			if ((System.currentTimeMillis() - cacheCheckTime) > (60 * 1000)) {
				cacheCheckTime = System.currentTimeMillis();

				SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("SuperObjectCache");
				MetaDb mdb = sc.getMetaDbInstance();
				try {
					// Only the first value of the property is parsed. A missing, empty or
					// non-numeric value throws, the exception is swallowed, and cacheSize keeps
					// its previous value, which starts at 0 (off).
					int tmpCacheSize = Integer.parseInt(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/superobjectcache/CacheSize")[0]);
					// The value is assigned and logged only when it differs, so an unchanged
					// setting prints nothing.
					if (tmpCacheSize != cacheSize) {
						cacheSize = tmpCacheSize;
						System.out.println("Set superobjectcache size: " + cacheSize);
					}
				} catch (Throwable t) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
