/*
 * Decides when a global object should get a history copy, creates that copy in a transaction,
 * links it to the object through a change-history relation and trims older copies down to a
 * configured maximum. The makeHistory methods call checkNextHistory, which sets actTime and then
 * weighs a per-session GenericCache keyed by object id, the object's system flags, configured
 * class names, excluded ids, name patterns and time thresholds. After a copy is made, the cache
 * records the current user, and deleteToMaxHistory removes surplus copies, skipping ids held in
 * the static restoring set that all instances share. Settings are read through MetaDbSuperCache
 * under METADBOFFSET, first with the object's name extension and then without it.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.roi.common.utils.MetaDbNameMatcherUtils;
import valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBean;
import valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.exception.RoiException;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ChangeHistoryUtils
{
    private SessionController sessionController = null;
    /**
     * Stays null if the lookup in the constructor throws; it is then handed to
     * MetaDbNameMatcherUtils as null.
     */
    private MetaDb metaDb = null;

    /**
     * getMetaDbValue builds keys from this prefix, either as prefix + nameExtension + "/" + name
     * or as prefix + name.
     */
    private static String METADBOFFSET = "MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/";

    /**
     * Set at the start of checkNextHistory, and read by checkHistoryAfterCreateDate and the
     * interval check, so those checks only see a current time when called from checkNextHistory.
     */
    private long actTime;
    
    /**
     * Set of the ids of history objects that are currently being restored
     */
    private static final Set<Long> restoring = new HashSet<Long>();

    public ChangeHistoryUtils(SessionController sessionController)
    {
        this.sessionController = sessionController;
        try
        {
            this.metaDb = this.sessionController.getMetaDbInstance();
        }
        catch (Throwable th)
        {} // Wenn MetaDB nicht gefunden wird, wird nicht getestet
    }

    /**
     * Makes a history copy and, if one was made, sets SYSTEMFLAG_INHISTORYOBJECT on a locked
     * object unless forceMakeHistory is given. Once that flag is set, checkNextHistory refuses
     * every further copy, forced or not, because the flag test is outside the force shortcut.
     */
    public void makeHistoryWithUpdate(GlobalObjectClientBean clientBean, GlobalObjectClientBeanDefinition clientBeanDef, GlobalObjectClientBeanDefinition updateDef) throws Exception
    {
        if (clientBean.shouldMakeHistory() == false)
        {
            return; // nothing about history with this type
        }

        boolean historyMade = makeHistory(clientBean, clientBeanDef, updateDef);

        if (historyMade == true)
        {
            // history was made, do something else with the updateDef
            GlobalObjectClientBean gocb = clientBean;
            boolean forceHistory = false;

            // forceMakeHistory on the update definition skips the flagging, so a forced copy
            // leaves the object free for later copies.
            if (updateDef != null && updateDef.getSystemOption("forceMakeHistory") != null)
            {
                forceHistory = true;
            }

            if (forceHistory == false)
            {
                if (gocb.getLockState() != GlobalObjectClientBean.LOCKSTATE_NOLOCK)
                {
                    System.out.println("History: Make no history, cause object is locked");

                    boolean makeUpdate = false;

                    // With no caller definition, the flag has to be written by an update made
                    // here. With a caller definition, the flag is only staged on it and is written
                    // when the caller applies that update.
                    if (updateDef == null)
                    {
                        updateDef = (GlobalObjectClientBeanDefinition) clientBean.getNewDefinition(clientBean
                                .getSessionController());
                        makeUpdate = true;
                    }

                    // ORs the flag into the current flags, so other bits survive; with flags 0x4
                    // and the flag 0x8 the value written would be 0xC.
                    updateDef.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, AttributeValue
                            .newAttributeValueObject(gocb.getSystemFlags()
                                    | GlobalObjectClientBean.SYSTEMFLAG_INHISTORYOBJECT));

                    if (makeUpdate == true)
                    {
                        // makeNoHistory stops checkNextHistory from taking a second, unforced copy
                        // if this update reaches it as clientBeanDef.
                        updateDef.setSystemOption("makeNoHistory", "");
                        clientBean.update(updateDef);
                    }
                }
            }
        }
    }

    public boolean makeHistory(GlobalObjectClientBean clientBean) throws Exception
    {
        return makeHistory(clientBean, null, null);
    }

    public boolean makeHistory(GlobalObjectClientBean clientBean, GlobalObjectClientBeanDefinition clientBeanDef) throws Exception
    {
        return makeHistory(clientBean, clientBeanDef, null);
    }

    /**
     * <b>makeNoHistory</b> = Wenn vorhanden wird kein History Objekt erzeugt<br>
     * <b>doNotCreateHistory</b> = Wenn vorhanden wird keine History erzeugt<br>
     * <b>forceMakeHistory</b> = Wird ein History Objekt erzeugt auch wenn der Zeitraum noch nicht
     * vorbei ist<br>
     * <b>enableAuditForHistory</b> = Wird die History im Synchronisationsfall erzeugt muss es
     * mitauditet werden<br>
     */
    public boolean makeHistory(GlobalObjectClientBean clientBean, GlobalObjectClientBeanDefinition clientBeanDef, SuperObjectClientBeanDefinition updateDef) throws Exception
    {
        if (clientBean.shouldMakeHistory() == false)
        {
            return false; // nothing about history with this type
        }

        // bRet becomes true only after the copy is created and linked; a false result means
        // checkNextHistory declined or the type takes no history.
        boolean bRet = false;
        // rth stays non-null until end() succeeds, so the outer finally aborts the transaction
        // whenever any step after begin() throws.
        RoiTransactionHandler rth = null;

        try
        {
            if (checkNextHistory(clientBean, clientBeanDef, updateDef) == true)
            {
                rth = new RoiTransactionHandler();
                rth.begin();

                // Saves the audit setting so the inner finally can put it back after a temporary
                // forced audit during synchronization.
                boolean forceAudit = sessionController.forceAudit();

                try
                {
                    if (clientBeanDef != null && clientBeanDef.getSystemOption("enableAuditForHistory") != null && sessionController.isInSychronization())
                    {
                        sessionController.setForceAudit(true);
                    }

                    SuperObjectClientBeanDefinition def = clientBean.getHistoryDefinition(sessionController);
                    // The definition is marked as a change-history copy and gets both history
                    // flags while the copy is being built.
                    def.setSystemOption("ChangeHistoryCopy", "");
                    def.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, AttributeValue
                            .newAttributeValueObject(GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT | GlobalObjectClientBean.SYSTEMFLAG_PROTOHISTORYOBJECT));

                    // Read from the source before copying and written onto the copy afterwards, so
                    // the copy keeps the source's last modifier.
                    DirectoryUserObjectClientBean lstModifier = clientBean.getLastModifier();

                    System.out.println("History: Make history");

                    def.setSystemOption("CopyContentToSameBackend", "true");

                    GlobalObjectClientBean goHist = (GlobalObjectClientBean) CopyUtils.fullCopy(clientBean, def);
                    AttributeValue attrLastModifier = AttributeValue.newAttributeValueObject(lstModifier);
                    goHist.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, attrLastModifier);

                    // When the source has scope ACL names, the copy is given those scope ACLs
                    // through leaveAcl, with no default ACLs applied.
                    String[] scopeAclNames = clientBean.getScopeAclNames();
                    if (scopeAclNames != null)
                    {
                        SuperObjectClientBeanDefinition scopeAclDef = goHist.getNewDefinition(sessionController);
                        scopeAclDef.setSystemOption("doNotEA", "true");
                        scopeAclDef.setSystemOption("setScopeAcls", scopeAclNames);
                        scopeAclDef.setSystemOption("leaveAclToAllObjects", "true");
                        goHist.leaveAcl(null, scopeAclDef);
                    }

                    // Replaces the flags with SYSTEMFLAG_HISTORYOBJECT alone, which drops
                    // SYSTEMFLAG_PROTOHISTORYOBJECT once the copy is complete.
                    goHist.setSystemFlags(GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT);

                    // getHistoryCount, getHistoryObjects and getLastHistoryObject later find the
                    // copy through this rightward relation.
                    clientBean.addRelationship(goHist, new ChangeHistoryRelationObjectClientBeanDefinition(
                            sessionController));

                    bRet = true;

                    // Caching the object id blocks further unforced copies of this object in this
                    // session, because checkNextHistory needs the id to be absent.
                    GenericCache gc = getGenericCache(clientBean);
                    ChangeHistoryBean chb = new ChangeHistoryBean();
                    chb.setLastModifier(sessionController.getLoginUserId());
                    chb.setLastModifyDate(goHist.getLastModifyDate());
                    gc.put(clientBean.getId(), chb);

                    // Trimming runs in the same transaction, so a failed delete also rolls back
                    // the new copy.
                    deleteToMaxHistory(clientBean);

                    rth.end();
                    // Clearing rth keeps the finally block from aborting a transaction that has
                    // already been committed.
                    rth = null;
                }
                finally
                {
                    // The saved value is restored whenever synchronization is active, even if the
                    // forced audit was never switched on.
                    if (sessionController.isInSychronization())
                    {
                        sessionController.setForceAudit(forceAudit);
                    }
                }
            }
        }
        finally
        {
            try
            {
                if (rth != null)
                {
                    rth.abort();
                    rth = null;
                }
            }
            catch (Exception e2)
            {}
        }
        return bRet;
    }

    private GenericCache getGenericCache(GlobalObjectClientBean clientBean) throws Exception
    {
        String cacheName = getChangeHistoryUtilsCacheName(clientBean);

        // All objects of one session share this cache, because the name depends only on the
        // session id. The last argument is the next-history interval in milliseconds.
        return GenericCache.getInstance(cacheName, Integer.MAX_VALUE, 10000, getNextHisxtoryTime(clientBean));
    }

    /**
     * True only when the logged-in user differs from the stored last modifier and the object is
     * older than the first-history delay. For example, user 7 editing an object last modified by
     * user 3 and created two hours ago returns true with the default 60 s delay.
     */
    private boolean checkLastModifier(GlobalObjectClientBean clientBean) throws Exception
    {
        boolean lastModifierChanged = false;

        long creator = clientBean.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE).getLong();

        if (sessionController.getLoginUserId() != creator)
        {
            // last modifier changed
            if (checkHistoryAfterCreateDate(clientBean) == true)
            {
                lastModifierChanged = true;
            }
        }
        return lastModifierChanged;
    }

    private boolean checkHistoryAfterCreateDate(GlobalObjectClientBean clientBean) throws Exception
    {
        boolean historyAfterCreateDate = false;

        // For example, an object created 30 s before actTime gives 30000 < 60000 with the default
        // delay, so the result is false and no copy is made that soon after creation.
        historyAfterCreateDate = clientBean.getCreateDate().getTime() < actTime
                - getFirstHistoryAfterCreate(clientBean);
        return historyAfterCreateDate;
    }

    /**
     * Returns true when a copy should be made now. Declined cases usually leave a cache entry
     * behind, so later calls in the same session skip the checks.
     */
    private boolean checkNextHistory(GlobalObjectClientBean clientBean, GlobalObjectClientBeanDefinition clientBeanDef, SuperObjectClientBeanDefinition updateDef) throws Exception
    {
        actTime = System.currentTimeMillis();

        boolean makeHistory = false;
        boolean forceHistory = false;

        if (updateDef != null && updateDef.getSystemOption("forceMakeHistory") != null)
        {
            forceHistory = true;
        }

        if (clientBeanDef != null && clientBeanDef.getSystemOption("forceMakeHistory") != null)
        {
            forceHistory = true;
            // Clearing the option makes a forced copy from clientBeanDef happen only once per
            // definition.
            clientBeanDef.setSystemOption("forceMakeHistory", null);
        }

        boolean makeNoHistory = false;

        if (clientBeanDef != null && clientBeanDef.getSystemOption("makeNoHistory") != null)
        {
            makeNoHistory = true;
        }

        // Generic Cache erzeugen
        GenericCache gc = getGenericCache(clientBean);

        // Goes on when the id is uncached and makeNoHistory is absent, or when forced. In both
        // cases the object must lack SYSTEMFLAG_INHISTORYOBJECT. Unforced objects must also pass
        // checkObjectForHistory, which short-circuiting skips when forced.
        if (((makeNoHistory == false && gc.contains(clientBean.getId()) == false) || forceHistory == true) && (clientBean
                .getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_INHISTORYOBJECT) == 0
                && (forceHistory == true || checkObjectForHistory(clientBean, (GlobalObjectClientBeanDefinition) updateDef, gc)))
        {
            if (forceHistory == true)
            {
                // flag forceMakeHistory is set make a history
                makeHistory = true;
            }
            else if (checkLastModifier(clientBean) == true)
            {
                // last modifier changed
                makeHistory = true;
            }
            else
            {
                ChangeHistoryBean chb = null;

                // Only objects older than the first-history delay look at the last copy; younger
                // ones fall through to the else branch and are cached.
                boolean historyAfterCreateDate = checkHistoryAfterCreateDate(clientBean);
                if (historyAfterCreateDate == true)
                {
                    // hole das letzte History Object

                    GlobalObjectClientBean gocbLastHist = getLastHistoryObject(clientBean);

                    if (gocbLastHist != null)
                    {
                        // Zeit von letzter History --> Datenbank lesen
                        long lastUpdateHist = gocbLastHist.getLastModifyDate().getTime();

                        // With the default 100 s interval, a last copy made 30 s ago falls inside
                        // the window. It is cached as the latest state and no new copy is made. A
                        // copy made 200 s ago leaves chb null, so a copy is made.
                        if (lastUpdateHist >= actTime - getNextHisxtoryTime(clientBean))
                        {
                            chb = createChangeHistoryBean(gocbLastHist.getAttribute(
                                    GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE).getLong(), gocbLastHist
                                    .getLastModifyDate());

                            gc.put(clientBean.getId(), chb);
                        }
                    }
                }

                if (historyAfterCreateDate == true && chb == null)
                {
                    // lege eine History an
                    makeHistory = true;
                }
                else
                {
                    // Caches the current user and time so later changes in this session do not
                    // repeat the lookup.
                    gc.put(clientBean.getId(), createChangeHistoryBean(sessionController.getLoginUserId(),
                            new Date()));
                }
            }
        }
        return makeHistory;
    }

    private ChangeHistoryBean createChangeHistoryBean(long lastModifier, Date lastModifyDate) throws Exception
    {
        ChangeHistoryBean chb = new ChangeHistoryBean();
        chb.setLastModifier(new Long(lastModifier));
        chb.setLastModifyDate(lastModifyDate);
        return chb;
    }

    private String getChangeHistoryUtilsCacheName(GlobalObjectClientBean clientBean) throws Exception
    {
        return "ChangeHistoryUtilsCache_" + sessionController.getSessionId();
    }

    /**
     * Configured in seconds and returned in milliseconds; the default of 100 gives 100000. A
     * missing or unparsable value keeps the default, because every Throwable is swallowed.
     */
    private int getNextHisxtoryTime(GlobalObjectClientBean clientBean) throws Exception
    {
        int nextHistoryTime = 100;

        try
        {
            String[] sArray = getMetaDbValue(metaDb, "NextHistoryTime", clientBean);

            if (sArray != null)
            {
                nextHistoryTime = new Integer(sArray[0]).intValue();
            }
        }
        catch (Throwable th)
        {}

        return (nextHistoryTime * 1000);
    }

    /**
     * The key with the name extension wins; the plain key is only tried when the extended lookup
     * yields null or there is no extension.
     */
    private String[] getMetaDbValue(MetaDb metaDb, String name, GlobalObjectClientBean clientBean) throws Exception
    {
        String nameExtension = null;

        if (clientBean != null)
        {
            nameExtension = clientBean.getNameExtension();
        }

        String values[] = null;

        if (nameExtension != null)
        {
            values = MetaDbSuperCache.getSimplePropertyValues(sessionController, METADBOFFSET + nameExtension + "/"
                    + name);
        }

        if (values == null)
        {
            values = MetaDbSuperCache.getSimplePropertyValues(sessionController, METADBOFFSET + name);
        }

        return values;
    }

    private boolean checkObjectNameForHistory(GlobalObjectClientBean clientBean) throws Exception
    {
        MetaDbNameMatcherUtils metaDbNameMatcherUtils = new MetaDbNameMatcherUtils(metaDb);
        // True when the object's name does not match the patterns configured under
        // NotObjectNameForHistory.
        return (metaDbNameMatcherUtils.nameNotMatches(clientBean.getName(), METADBOFFSET + "NotObjectNameForHistory"));
    }

    /**
     * Accepts an object only when doNotCreateHistory is absent, it is not itself a history copy,
     * its id is not excluded, its class name is configured and its name is not blocked. Every
     * rejection caches the id.
     */
    private boolean checkObjectForHistory(GlobalObjectClientBean clientBean, GlobalObjectClientBeanDefinition clientBeanDef, GenericCache gc) throws Exception
    {
        boolean makeHistory = false;

        if (clientBeanDef != null && clientBeanDef.getSystemOption("doNotCreateHistory") != null)
        {
            System.err.println("KEINE History erstellen, da SystemOption \"doNotCreateHistory\" gesetzt");
            // Keine history erstellen
        }
        else if ((clientBean.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT) <= 0)
        {
            String[] excludeIds = getHistoryExcludeIds(clientBean);

            boolean doExclude = false;

            if (excludeIds != null)
            {
                int len = excludeIds.length;
                // Excluded ids are compared as decimal strings, so the configured entries must be
                // the plain id text.
                String id = "" + clientBean.getId();
                for (int i = 0; i < len; i++)
                {
                    if (excludeIds[i].equals(id))
                    {
                        doExclude = true;
                    }
                }
            }

            if (doExclude == false)
            {
                String classnameClinetBean = clientBean.getClassName();

                String[] historyClassNames = getHistoryClassNames(clientBean);

                if (historyClassNames != null)
                {
                    int len = historyClassNames.length;

                    for (int i = 0; i < len; i++)
                    {
                        // Class names match without regard to case, and the first match decides: a
                        // blocked name ends the search with no copy.
                        if (classnameClinetBean.equalsIgnoreCase(historyClassNames[i]))
                        {
                            if (checkObjectNameForHistory(clientBean))
                            {
                                makeHistory = true;
                            }
                            break;
                        }
                    }
                }
            }
            else
            {
                makeHistory = false;
            }
        }
        else
        {
            System.err.println("KEINE History erstellen, da es ein HistoryObject ist");
        }

        // Caching the rejection spares later calls in this session the meta-db lookups for this
        // object.
        if (makeHistory == false)
        {
            gc.put(clientBean.getId(), createChangeHistoryBean(sessionController.getLoginUserId(), new Date()));
        }

        return makeHistory;
    }

    /**
     * The difference can be zero or negative, and deleteHistoryObjects then does nothing. With 12
     * copies and a maximum of 10, it is asked to delete 2.
     */
    public void deleteToMaxHistory(GlobalObjectClientBean clientBean) throws Exception
    {
        int maxHistoryCounter = getMaxHistoryCounter(clientBean);

        int count = getHistoryCount(clientBean);

        deleteHistoryObjects(clientBean, (count - maxHistoryCounter));
    }

    public int getMaxHistoryCounter(GlobalObjectClientBean clientBean) throws Exception
    {
        int maxHistoryCounter = 10;

        try
        {
            String[] sArray = getMetaDbValue(metaDb, "MaxHistoryCounter", clientBean);

            if (sArray != null)
            {
                maxHistoryCounter = Integer.parseInt(sArray[0]);
            }
        }
        catch (Throwable th)
        {}

        // A configured zero or negative maximum is raised to 1.
        if (maxHistoryCounter < 1)
        {
            maxHistoryCounter = 1;
        }

        return maxHistoryCounter;
    }

    public String[] getHistoryClassNames(GlobalObjectClientBean clientBean) throws Exception
    {
        // Without a configured list, only file objects get history.
        String[] historyClassNames = { FileObjectClientBean.CLASS_NAME };

        try
        {
            // ClassNames, die berücksichtigt werden sollen
            String[] sArray = getMetaDbValue(metaDb, "HistoryClassNames", clientBean);
            if (sArray != null)
            {
                historyClassNames = sArray;
            }
        }
        catch (Throwable th)
        {}

        return historyClassNames;
    }

    private String[] getHistoryExcludeIds(GlobalObjectClientBean clientBean) throws Exception
    {
        String[] historyExcludeIds = null;

        try
        {
            // Ids, die ausgeschlossen werden sollen
            historyExcludeIds = getMetaDbValue(metaDb, "ExcludeIdList", clientBean);
        }
        catch (Throwable th)
        {}

        return historyExcludeIds;
    }

    public long getFirstHistoryAfterCreate(GlobalObjectClientBean clientBean) throws Exception
    {
        // Configured in seconds; the default of 60 is returned as 60000 ms.
        long firstHistoryAfterCreate = 60;

        try
        {
            String[] sArray = getMetaDbValue(metaDb, "FirstHistoryAfterCreate", clientBean);

            if (sArray != null)
            {
                firstHistoryAfterCreate = new Integer(sArray[0]).intValue();
            }
        }
        catch (Throwable th)
        {}

        return (firstHistoryAfterCreate * 1000l);
    }

    public int getHistoryCount(GlobalObjectClientBean clientBean) throws Exception
    {
        RelationObjectClientBean[] allHist = clientBean
                .getRightwardRelations(ChangeHistoryRelationObjectClientBean.CLASS_NAME);

        return allHist == null ? 0 : allHist.length;
    }

    public GlobalObjectClientBean[] getHistoryObjects(GlobalObjectClientBean clientBean) throws Exception
    {
        GlobalObjectClientBean[] allHist = clientBean
                .getRightwardRelationObjects(ChangeHistoryRelationObjectClientBean.CLASS_NAME);

        return allHist;
    }

    public GlobalObjectClientBean getLastHistoryObject(GlobalObjectClientBean clientBean) throws Exception
    {
        GlobalObjectClientBean lastHist = null;

        GlobalObjectClientBean[] allHist = clientBean
                .getRightwardRelationObjects(ChangeHistoryRelationObjectClientBean.CLASS_NAME);

        if (allHist != null && allHist.length > 0)
        {
            // The last array element counts as the latest copy, so this relies on the order
            // getRightwardRelationObjects returns.
            lastHist = allHist[allHist.length - 1];
        }

        return lastHist;
    }

    public void deleteHistoryObjects(GlobalObjectClientBean clientBean, int count) throws Exception
    {
        RoiTransactionHandler rth = null;

        try
        {
            // A count of zero or less deletes nothing and opens no transaction.
            if (count > 0)
            {
                GlobalObjectClientBean[] allHist = getHistoryObjects(clientBean);

                if (allHist != null && allHist.length > 0)
                {
                    rth = new RoiTransactionHandler();
                    rth.begin();

                    // Deletion starts at index 1, so the end is shifted by one and capped at the
                    // array length. For count 2 and 12 copies, myCount is 3 and indices 1 and 2
                    // are deleted. Index 0 is never deleted.
                    int myCount = count + 1;

                    if (myCount > allHist.length)
                    {
                        myCount = allHist.length;
                    }

                    // lösche Objekte ab Index 1, Objekte in Wiederherstellung bleiben erhalten
                    for (int i = 1; i < myCount; i++)
                    {
                        // Copies being restored are skipped but still use up a slot of count, so
                        // fewer copies than asked may be removed.
                        if (!isRestoring(allHist[i]))
                        {
                            allHist[i].deleteInternal(null);
                        }
                    }

                    rth.end();
                    // Clearing rth after a commit keeps the finally block from aborting it.
                    rth = null;
                }
            }
        }
        finally
        {
            try
            {
                if (rth != null)
                {
                    rth.abort();
                    rth = null;
                }
            }
            catch (Exception e2)
            {}
        }
    }

    public void restoreHistoryObject(GlobalObjectClientBean oldObject, GlobalObjectClientBean historyObject) throws Exception
    {
        restoreHistoryObject(oldObject, historyObject, null);
    }

    /**
     * Restores only when historyObject is one of oldObject's linked copies; otherwise it returns
     * silently. A null history flag passes no definition, true forces a new copy and false
     * suppresses one.
     */
    public void restoreHistoryObject(GlobalObjectClientBean oldObject, GlobalObjectClientBean historyObject, Boolean history) throws Exception
    {
        if (historyObject == null || oldObject == null)
        {
            throw new RoiException("History object or old object is null");
        }

        GlobalObjectClientBean[] histObjects = getHistoryObjects(oldObject);
        boolean isHistoryObject = false;

        for (GlobalObjectClientBean histObject : histObjects)
        {
            if (histObject.equals(historyObject))
            {
                isHistoryObject = true;
                break;
            }
        }

        if (isHistoryObject)
        {
            GlobalObjectClientBeanDefinition def = null;

            if (history != null)
            {
                def = (GlobalObjectClientBeanDefinition) oldObject.getNewDefinition(oldObject.getSessionController());
                def.setSystemOption(history ? "forceMakeHistory" : "doNotCreateHistory", "");
            }

            oldObject.restoreHistoryObject(historyObject, def);
        }
    }

    /**
     * Mark a history object as currently in restoring (and not to be graveyard)
     */
    public static void restoring(GlobalObjectClientBean obj) throws Exception
    {
        synchronized (restoring)
        {
            // The id stays in the set until restored is called, and deleteHistoryObjects skips the
            // object until then.
            restoring.add(obj.getId());
        }
    }

    /**
     * The history object restore has finished. Objects can be graveyarded again.
     */
    public static void restored(GlobalObjectClientBean obj) throws Exception
    {
        synchronized (restoring)
        {
            restoring.remove(obj.getId());
        }
    }

    /**
     * Returns true if obj is marked as currently being restored
     */
    private static boolean isRestoring(GlobalObjectClientBean obj) throws Exception
    {
        synchronized (restoring)
        {
            return restoring.contains(obj.getId());
        }
    }
}
