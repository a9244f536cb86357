/*
 * Writes audit entries for object changes inside the current transaction. createAuditEntry runs
 * several checks (synchronization, session audit state, main object, related objects, content
 * quota) to decide whether to log, then fills a definition for a new audit object. An AuditBean
 * cached per object id in the transaction cache remembers what earlier calls logged in the same
 * transaction. Repeating the same action on one object therefore rewrites the found head entry
 * instead of adding one, while a changed action creates a new entry. Every created entry passes
 * through putToTransCache, which collects ids for AuditCommitTransactionHandler.
 * createChangeAuditEntry records a UUID change, and getAttributes flattens the per-class attribute
 * maps.
 */
package valdator.agorumcoreaudit.ejb.common;

import valdator.agorumcoreaudit.ejb.client.beans.ValdatorCoreAuditClientBean;
import valdator.agorumcoreaudit.ejb.client.beans.ValdatorCoreAuditClientBeanDefinition;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.roi.ejb.audit.AuditHelperInterface;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.ContentQuotaObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueArray;
import valdator.roi.ejb.common.AttributeValueBoolean;
import valdator.roi.ejb.common.AttributeValueDate;
import valdator.roi.ejb.common.AttributeValueInteger;
import valdator.roi.ejb.common.AttributeValueLong;
import valdator.roi.ejb.common.AttributeValueString;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AuditHelper implements AuditHelperInterface
{
    /**
     * Delegates with a null uuid, so no UUID attribute is set on the new audit object.
     */
    @Override
    public void createAuditEntry(SuperObjectClientBean object, DirectoryUserObjectClientBean actionUser, int action, Map<Long, Map<String, Object>> attributes) throws Exception
    {
        createAuditEntry(object, actionUser, action, attributes, null);
    }
    
    /**
     * Method for creating new audit entry, when an object was changed
     * 
     * @param object
     * @param actionUser
     * @param fromUuid
     * @param toUuid
     * @param auditUuid
     * @return
     * @throws Exception
     */
    @Override
    public ValdatorCoreAuditClientBean createChangeAuditEntry(SuperObjectClientBean object, DirectoryUserObjectClientBean actionUser, String fromUuid, String toUuid, String auditUuid) throws Exception
    {
        // Create the attributes
        ValdatorCoreAuditClientBeanDefinition def = new ValdatorCoreAuditClientBeanDefinition(actionUser.getSessionController());
        // Action
        def.setAction(AuditUtil.ACTION_UUID_CHANGE);
        // Actiondate
        def.setActionDate(new Date());
        // CommitId
        def.setCommitId(RoiTransactionHandler.getTransactionInternalId());
        // Info
        def.setInfo(actionUser.getSessionController().getModulInfo());
        // ObjectUuid
        def.setObjectUuid(object.getUUID());
        // Objectclassname
        def.setObjectClassName(object.getClassName().toUpperCase());
        // ReferenceObject
        def.setReferenceObject(object.getId());
        // UserUuid
        def.setUserUuid(actionUser.getUUID());
        // ObjectName
        if (object instanceof GlobalObjectClientBean)
        {
            // Only global objects get an object name; other kinds leave it unset.
            GlobalObjectClientBean globalObject = (GlobalObjectClientBean) object;
            def.setObjectName(globalObject.getName());
        }
        // isHead
        def.setIsHead(true); // head by default -> will be reset when new change is created
                             // LeftObjectUuid
        def.setLeftObjectUuid(fromUuid);
        // RightObjectUuid
        def.setRightObjectUuid(toUuid);
        
        // A non-null auditUuid becomes the audit object's own UUID attribute; null leaves it
        // unset.
        if (auditUuid != null)
        {
            def.setAttribute(InternalObjectClientBean.UUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(auditUuid));
        }
        
        // The definition is built on the action user's controller but created through the object's
        // own controller, not an admin one.
        ValdatorCoreAuditClientBean audit = (ValdatorCoreAuditClientBean) object.getSessionController().createInternalObject(def);
        
        Map<String, Object> transCache = RoiTransactionHandler.getTransactionCache();
        // Unlike createAuditEntry, this method neither looks up nor clears a previous head entry.
        putToTransCache(transCache, audit.getId(), audit);
        
        return audit;
    }
    
    /**
     * Method for generating a new audit entry
     * 
     * @param object
     * @param actionUser
     * @param action
     * @param attributes
     * @param uuid
     * @throws Exception
     */
    @Override
    public void createAuditEntry(SuperObjectClientBean object, DirectoryUserObjectClientBean actionUser, int action, Map<Long, Map<String, Object>> attributes, String uuid) throws Exception
    {
        // Nothing is logged while the session synchronizes, unless that session forces auditing.
        if (object.getSessionController().isInSychronization() && !object.getSessionController().forceAudit())
        {
            return;
        }
        
        SessionController scUser = object.getSessionController();
        // This admin controller, bound to the user's session, runs the lookups and creates the
        // audit objects below.
        SessionController scAdmin = SessionControllerAdmin.getSessionControllerAdmin(object.getSessionController(), "AuditHelper");
        
        int auditState = scUser.getAuditState();
        // The session-wide audit state can switch logging off for everything done in the session.
        // Otherwise the state is later added to the stored action code.
        if(auditState == AuditUtil.ACTION_EXT_NOT_ENTRY) {
        	return;
        }
        
        // For a non-admin session the object is reloaded through the admin controller. Later calls
        // such as getMainObj, getLeftObject and getName then run on that copy. Objects of other
        // kinds keep the user's copy.
        if (!scUser.isAdminEnabled())
        {
            if (object instanceof GlobalObjectClientBean) {
                object = scAdmin.getGlobalObjectById(object.getId());
            } else if (object instanceof InternalObjectClientBean) {
                object = scAdmin.getInternalObjectById(object.getId()); 
            }
        }
        
        boolean makeEntry = true;
        // Check if entry should get logged
        Long mainObjId = null;
        if (object instanceof GlobalObjectClientBean)
        {
            mainObjId = ((GlobalObjectClientBean) object).getMainObjectId();
            // A positive main object id means the object inherits its main object's opt-out. If
            // loading the main object fails, the error is printed and logging goes on.
            if (mainObjId > 0)
            {
                // Mainobject of reference has auditentry deactivated, so don't make audit entry
                GlobalObjectClientBean mo = null;
                try {
                    mo = ((GlobalObjectClientBean) object).getMainObj();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (mo != null && mo.makeAuditEntry() == AuditUtil.ACTION_EXT_NOT_ENTRY)
                {
                    makeEntry = false;
                }
            }
        }
        
        // In case of relationobjects, check if reference objects are allowed to make audit entries
        GlobalObjectClientBean lo = null, ro = null;
        if (makeEntry && object instanceof RelationObjectClientBean)
        {
            RelationObjectClientBean rocb = (RelationObjectClientBean) object;
            // If either side fails to load, it stays null. That skips its opt-out check here and
            // leaves its UUID out of the entry below.
            try { lo = rocb.getLeftObject(); } catch(Exception ex) {}
            try { ro = rocb.getRightObject(); } catch(Exception ex) {}
            if ((lo != null && lo.makeAuditEntry() == AuditUtil.ACTION_EXT_NOT_ENTRY) || (ro != null && ro.makeAuditEntry() == AuditUtil.ACTION_EXT_NOT_ENTRY))
            {
                // One of the related objects have deactivated audit entry
                makeEntry = false;
            }
            
        }
        
        // An update of a content quota object is skipped when its attribute map for the content
        // quota class exists but lacks the allocated-storage attribute. It is logged when that
        // attribute is included or when the class has no entry in the map.
        if (makeEntry && object instanceof ContentQuotaObjectClientBean && action == AuditUtil.ACTION_UPDATE && attributes != null)
        {
            // If a content given gets updated it will change its attribute history,
            // but this has only to be logged, in case a change to allocated storage has been made
            
            Long id = scAdmin.getClassObject(ContentQuotaObjectClientBean.CLASS_NAME).getId();
            Map<String, Object> classAttributes = attributes.get(id);
            if (classAttributes != null && !classAttributes.containsKey(ContentQuotaObjectClientBean.ALLOCATEDSTORAGE_ATTRIBUTE))
            {
                makeEntry = false;
            }
        }
        
        Map<String, Object> transCache = RoiTransactionHandler.getTransactionCache();
        // The key is per object id, so all calls for one object in one transaction share one
        // AuditBean. checkPre marks that an earlier call in this transaction already reached the
        // logging step for this object.
        String cacheKey = "AuditHelper_" + object.getId(); 
        AuditBean auditBean = null;
        boolean checkPre = false;
        if (transCache != null && transCache.containsKey(cacheKey))
        {
            auditBean = (AuditBean) transCache.get(cacheKey);
            checkPre = true;
        }
        
        // The object's own audit setting is checked last. The same value is added to the action
        // when the session state is normal.
        if (makeEntry && object.makeAuditEntry() != AuditUtil.ACTION_EXT_NOT_ENTRY)
        {
            // Without an active transaction only a warning stack trace is printed and the entry is
            // still written. With no transaction cache, nothing is cached and putToTransCache sets
            // the commit head directly.
            if (!RoiTransactionHandler.isTransactionActive())
            {
                try
                {
                    throw new Exception("Warning, making audit entry without transaction: " + RoiTransactionHandler.getTransactionId());
                }
                catch (Exception e)
                {
                    e.printStackTrace(); 
                }
            }
            // Get the attribute map
            PropertyMap pMap = null;
            try {
                // A conversion error is printed and leaves pMap null, so the entry is written
                // without an attributes blob.
                pMap = getAttributes(attributes);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            
            // A new bean is cached at once, so the next call for this object in this transaction
            // takes the checkPre path.
            if (auditBean == null)
            {
                auditBean = new AuditBean();
                if (transCache != null)
                {
                    transCache.put(cacheKey, auditBean);
                }
            }
            
            boolean entryHasChanged = false;
            boolean createNewEntry = false;
            
            // Check for existing audit entry, if action is update
            ValdatorCoreAuditClientBean previousEntry = null;
            // Only updates look for an earlier entry: audit objects whose reference object is this
            // object's id and whose head flag is true.
            if (action == AuditUtil.ACTION_UPDATE)
            {
                // Not a new object, so get last entry
                ClassObjectClientBean co = scAdmin.getClassObject(ValdatorCoreAuditClientBean.CLASS_NAME);
                SuperObjectClientBean[] result = scAdmin.getSuperObjectByAttributes(scAdmin, co, new String[] { ValdatorCoreAuditClientBean.REFERENCEOBJECT_ATTRIBUTE, ValdatorCoreAuditClientBean.ISHEAD_ATTRIBUTE }, new Object[] { object.getId(), true }, new int[] { 0, 0 }, new boolean[] { false, false }, new int[] { 1, 1 }, null, null);
                if (result != null)
                {
                    // If several entries match, the last one returned is kept.
                    for (SuperObjectClientBean obj : result)
                    {
                        // Should only find one entry
                        previousEntry = (ValdatorCoreAuditClientBean) obj;
                    }
                }
            }
            
            // Create the attributes
            ValdatorCoreAuditClientBeanDefinition def = new ValdatorCoreAuditClientBeanDefinition(scAdmin);
            
            if (uuid != null)
            {
                def.setAttribute(InternalObjectClientBean.UUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(uuid));
            }
            
            // CommitId
            auditBean.commitId = RoiTransactionHandler.getTransactionInternalId();
            def.setAttribute(ValdatorCoreAuditClientBean.COMMITID_ATTRIBUTE, new AttributeValueLong(auditBean.commitId));
            
            // Reference object
            auditBean.referenceObject = object.getId();
            def.setAttribute(ValdatorCoreAuditClientBean.REFERENCEOBJECT_ATTRIBUTE, new AttributeValueLong(auditBean.referenceObject));
            
            // Object UUID
            auditBean.objectUuid = object.getUUID();
            def.setAttribute(ValdatorCoreAuditClientBean.OBJECTUUID_ATTRIBUTE, new AttributeValueString(auditBean.objectUuid));
            
            // Action date
            auditBean.actionDate = new Date();
            def.setAttribute(ValdatorCoreAuditClientBean.ACTIONDATE_ATTRIBUTE, new AttributeValueDate(auditBean.actionDate));
            
            // User uuid
            String userUuid = actionUser.getUUID();
            def.setAttribute(ValdatorCoreAuditClientBean.USERUUID_ATTRIBUTE, new AttributeValueString(userUuid));
            // A different acting user than in the previous call marks the entry as changed.
            if (checkPre && !entryHasChanged && !auditBean.userUuid.equals(userUuid))
            {
                entryHasChanged = true;
            }
            auditBean.userUuid = userUuid;
            
            // Info
            def.setAttribute(ValdatorCoreAuditClientBean.INFO_ATTRIBUTE, new AttributeValueString(scUser.getModulInfo()));
            
            // Object class name
            auditBean.objectClassname = object.getClassName().toUpperCase();
            def.setAttribute(ValdatorCoreAuditClientBean.OBJECTCLASSNAME_ATTRIBUTE, new AttributeValueString(auditBean.objectClassname));
            
            // Action
            int addToAction = auditState; // additional action status from transaction flags will be added to
                                          // action attribute
            if (addToAction == AuditUtil.ACTION_EXT_NORMAL)
            {
                // With the normal session state, the object's own audit setting is what gets added
                // to the action.
                addToAction = object.makeAuditEntry();
            }
            
            def.setAttribute(ValdatorCoreAuditClientBean.ACTION_ATTRIBUTE, new AttributeValueInteger(action + addToAction));
            // The cached bean keeps the plain action without the addend, so plain actions are
            // compared. Example: a create followed by an update in one transaction makes the first
            // call create an entry with checkPre false. The second call then sees a different
            // action, sets createNewEntry, creates a second entry and clears the head flag on the
            // entry found by the head lookup.
            if (checkPre && auditBean.action != action)
            {
                entryHasChanged = true;
                createNewEntry = true;
            }
            auditBean.action = action;
            
            // is head
            def.setAttribute(ValdatorCoreAuditClientBean.ISHEAD_ATTRIBUTE, new AttributeValueBoolean(true));
            // not commithead yet -> will be set by the commit
            def.setAttribute(ValdatorCoreAuditClientBean.ISCOMMITHEAD_ATTRIBUTE, new AttributeValueBoolean(false));
            
            // The different attributes!
            if (checkPre && (auditBean.attributes != null || attributes != null || auditBean.attributes == null || attributes == null))
            {
                entryHasChanged = true;
            }
            
            // For special object classes add the specials
            if (object instanceof GlobalObjectClientBean)
            {
                // If the object is a globalobject remember the name
                GlobalObjectClientBean gocb = (GlobalObjectClientBean) object;
                String objectName = gocb.getName();
                def.setAttribute(ValdatorCoreAuditClientBean.OBJECTNAME_ATTRIBUTE, new AttributeValueString(objectName));
                if (checkPre && !entryHasChanged && !auditBean.objectName.equals(objectName))
                {
                    entryHasChanged = true;
                }
                auditBean.objectName = objectName;
            }
            else if (object instanceof RelationObjectClientBean)
            {
                // If the object is a relationobject remember relation information
                RelationObjectClientBean rocb = (RelationObjectClientBean) object;
                String objectName = rocb.getName();
                def.setAttribute(ValdatorCoreAuditClientBean.OBJECTNAME_ATTRIBUTE, new AttributeValueString(objectName));
                if (checkPre && !entryHasChanged && !auditBean.objectName.equals(objectName))
                {
                    entryHasChanged = true;
                }
                auditBean.objectName = objectName;
                // Side UUIDs are written only for sides that loaded. A side that failed to load
                // keeps the UUID cached by an earlier call.
                if (lo != null)
                {
                    String leftObjectUuid = lo.getUUID();
                    def.setAttribute(ValdatorCoreAuditClientBean.LEFTOBJECTUUID_ATTRIBUTE, new AttributeValueString(leftObjectUuid));
                    if (checkPre && !entryHasChanged && !auditBean.leftObjectUuid.equals(leftObjectUuid))
                    {
                        entryHasChanged = true;
                    }
                    auditBean.leftObjectUuid = leftObjectUuid;
                }
                if (ro != null)
                {
                    String rightObjectUuid = ro.getUUID();
                    def.setAttribute(ValdatorCoreAuditClientBean.RIGHTOBJECTUUID_ATTRIBUTE, new AttributeValueString(rightObjectUuid));
                    if (checkPre && !entryHasChanged && !auditBean.rightObjectUuid.equals(rightObjectUuid))
                    {
                        entryHasChanged = true;
                    }
                    auditBean.rightObjectUuid = rightObjectUuid;
                }
                // This check runs after the definition and cached bean are filled but before any
                // entry is created or updated.
                if (lo == null && ro != null)
                {
                    throw new Exception("Error in audit: rightobject is set but not leftobject, not a valid relation");
                }
            }
            
            // The action changed within the transaction, so a fresh entry holding only this call's
            // attributes is created. The head entry found by the lookup, if any, loses its head
            // flag.
            if (checkPre && createNewEntry)
            {
                // Set attributes
                auditBean.attributes = pMap;
                if (pMap != null)
                {
                    // The blob is the string form of the PropertyMap, encoded as UTF-8.
                    String attrJson = pMap.toString();
                    def.setAttributesBlob(attrJson.getBytes("UTF-8"));
                }
                // Create the change action entry for audit
                ValdatorCoreAuditClientBean audit = (ValdatorCoreAuditClientBean) scAdmin.createInternalObject(def);
                auditBean.id = audit.getId();
                
                putToTransCache(transCache, auditBean.id, audit);
                
                if (previousEntry != null)
                {
                    previousEntry.setIsHead(false);
                }
            }
            else if (previousEntry != null && checkPre && entryHasChanged)
            {
                // Check which attributes have changed
                if (auditBean.attributes != null)
                {
                    // Same action repeated on an object already logged in this transaction: the
                    // found head entry is rewritten instead of adding one. The cached map is
                    // changed in place. Each attribute in this call replaces the earlier value,
                    // and earlier attributes not named again stay, so the entry shows every
                    // attribute set during the transaction.
                    PropertyMap prevPMap = auditBean.attributes;
                    if (pMap != null)
                    {
                        for (String attrName : pMap.keySet())
                        {
                            // Replace attribute
                            Property p = pMap.get(attrName);
                            Object value = null;
                            if (p instanceof PropertyArray)
                            {
                                PropertyArray arr = (PropertyArray) p;
                                value = arr;
                                // For setScopeAcls and deleteScopeAcls, the earlier and new arrays
                                // are concatenated instead of replaced. For example, an earlier
                                // [a] and a new [b] give [a, b].
                                if (("setScopeAcls".equalsIgnoreCase(attrName) || "deleteScopeAcls".equalsIgnoreCase(attrName)) && prevPMap.containsKey(attrName))
                                {
                                    PropertyArray prevArr = (PropertyArray) prevPMap.get(attrName);
                                    PropertyArray mergedArr = new PropertyArray();
                                    if (prevArr != null)
                                    {
                                        for (Property prevProp : prevArr)
                                        {
                                            mergedArr.add(prevProp);
                                        }
                                    }
                                    if (arr != null)
                                    {
                                        for (Property prop : arr)
                                        {
                                            mergedArr.add(prop);
                                        }
                                    }
                                    value = mergedArr;
                                    
                                }
                            }
                            else
                            {
                                // Non-array properties are stored as their plain object; a null
                                // property stores null.
                                value = (p != null) ? p.getObject() : null;
                            }
                            if (prevPMap.containsKey(attrName))
                            {
                                prevPMap.remove(attrName);
                            }
                            prevPMap.put(attrName, value);
                        }
                    }
                    // pMap now points at the merged cached map, so the blob and the cache hold the
                    // same merged result.
                    pMap = prevPMap;
                }
                if (pMap != null)
                {
                    String attrJson = pMap.toString();
                    def.setAttributesBlob(attrJson.getBytes("UTF-8"));
                }
                auditBean.attributes = pMap;
                // The found head entry is rewritten with the whole new definition, including a
                // fresh action date and commit id, and keeps its head flag.
                previousEntry.update(def);
            }
            else if (!checkPre) {
                // Set attributes
                auditBean.attributes = pMap;
                // First logged call for this object in the transaction: a new entry is built from
                // this call's attributes alone. Any head entry found by the update lookup loses
                // its head flag.
                if (pMap != null)
                {
                    String attrJson = pMap.toString();
                    def.setAttributesBlob(attrJson.getBytes("UTF-8"));
                }
                // Create the change action entry for audit
                ValdatorCoreAuditClientBean audit = (ValdatorCoreAuditClientBean) scAdmin.createInternalObject(def);
                auditBean.id = audit.getId();
                
                putToTransCache(transCache, auditBean.id, audit);
                
                if (previousEntry != null)
                {
                    previousEntry.setIsHead(false);
                }
                
            }
        }
    }
    
    /**
     * Records a newly created audit id for the commit-head pass. Without a transaction cache no
     * such pass runs, so the entry is flagged commit head at once. Otherwise the first call in a
     * transaction registers one AuditCommitTransactionHandler and creates the list, and later
     * calls only append. The list keeps creation order, which the handler reverses.
     */
    private void putToTransCache(Map<String, Object> transCache, Long id, ValdatorCoreAuditClientBean audit) throws Exception
    {
     // keep track of the newly created audits in this transaction
        String key = "LastAuditObject";
        if (transCache == null)
        {
            audit.setIsCommitHead(true);
        }
        else
        {
            List<Long> lastAuditObjects = null;
            if (!transCache.containsKey(key))
            {
                // And set the "set last transactionObject" to transaction
                AuditCommitTransactionHandler th = new AuditCommitTransactionHandler();
                // The handler is registered only when the list is created, so it runs once per
                // transaction. This key must match the one the handler reads.
                Transaction.beforeCommit("AuditBeforeCommit", th);
                lastAuditObjects = new ArrayList<>();
                transCache.put(key, lastAuditObjects);
            }
            else
            {
                lastAuditObjects = (List<Long>) transCache.get(key);
            }
            lastAuditObjects.add(id);
        }
    }
    
    /**
     * Flattens the per-class maps into one PropertyMap keyed by attribute name. Class ids are
     * dropped, so a name used by two classes keeps whichever is iterated last. Only AttributeValue
     * entries are taken and other values are skipped. Null input yields an empty map, not null.
     */
    private PropertyMap getAttributes(Map<Long, Map<String, Object>> attributes) throws Exception
    {
        PropertyMap pMap = new PropertyMap();
        if (attributes != null)
        {
            for (Long classId : attributes.keySet())
            {
                Map<String, Object> attrMap = attributes.get(classId);
                for (String attrName : attrMap.keySet())
                {
                    Object avObj = attrMap.get(attrName);
                    if (avObj instanceof AttributeValue)
                    {
                        AttributeValue av = (AttributeValue) avObj;
                        Object value = av.getObject();
                        if (value instanceof Date)
                        {
                            // A single Date is stored as epoch milliseconds; one second after the
                            // epoch becomes 1000.
                            pMap.put(attrName, new Long(((Date) value).getTime())); // Depracted
                        }
                        else if (av instanceof AttributeValueArray)
                        {
                            AttributeValueArray avArr = (AttributeValueArray) av;
                            Object[] arr = avArr.getValueArray();
                            PropertyArray pMapArr = new PropertyArray();
                            if (arr != null)
                            {
                                for (Object valArr : arr)
                                {
                                    if (valArr instanceof Date)
                                    {
                                        pMapArr.add(new Long(((Date) valArr).getTime()));
                                    }
                                    else if (valArr instanceof Long)
                                    {
                                        pMapArr.add((Long) valArr);
                                    }
                                    else if (valArr instanceof Double)
                                    {
                                        pMapArr.add((Double) valArr);
                                    }
                                    else if (valArr instanceof String)
                                    {
                                        pMapArr.add((String) valArr);
                                    }
                                    else if (valArr instanceof Boolean)
                                    {
                                        pMapArr.add((Boolean) valArr);
                                    }
                                    else
                                    {
                                        // Elements of other types are reported on stderr and left
                                        // out, so the array can be shorter than the input.
                                        System.err.println("Unsupported attribute type: " + attrName + ", " + valArr.getClass().getName());
                                    }
                                }
                            }
                            // An empty or null array is recorded as an empty array (the attribute
                            // cleared).
                            pMap.put(attrName, pMapArr);
                        }
                        else
                        {
                            pMap.put(attrName, value);
                        }
                    }
                }
            }
        }
        return pMap;
    }
    
}
