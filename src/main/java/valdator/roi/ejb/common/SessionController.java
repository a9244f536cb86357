package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.cache.CacheRemoveCallback;
import valdator.commons.cache.GenericCache;
import valdator.commons.encrypt.ntlm.NTLMEncryption;
import valdator.commons.logging.Log;
import valdator.commons.statistic.PerformanceValueHolder;
import valdator.commons.statistic.SystemCheck;
import valdator.commons.string.StringUtils;
import valdator.commons.utils.AttributeContext;
import valdator.commons.utils.RandomIdGenerator;
import valdator.roi.common.ClassHolder;
import valdator.roi.common.beans.IndexObjectHolder;
import valdator.roi.common.utils.CommonUtils;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.beans.FolderObjectEJB;
import valdator.roi.ejb.beans.SystemSessionEJB;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.CustomAclObjectClientBean;
import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;
import valdator.roi.ejb.client.beans.DataBaseObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.client.beans.PropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.ejb.client.beans.SystemAclObjectClientBean;
import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roi.ejb.interfaces.home.RoiSequenceIdEntityHome;
import valdator.roi.ejb.interfaces.home.SystemSessionHome;
import valdator.roi.ejb.interfaces.remote.RoiSequenceIdEntityRemote;
import valdator.roi.ejb.interfaces.remote.SystemSessionRemote;
import valdator.roi.ejb.mbeans.SessionUnLockService;
import valdator.roi.ejb.mbeans.TextIndexAmountBean;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.lucene.ejb.interfaces.home.RoiIndexHome;
import valdator.roi.lucene.ejb.interfaces.remote.RoiIndexRemote;
import valdator.roi.searchengine.AdvancedSearchQuery;
import valdator.webcomponents.common.WebResourcesHelper;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import com.opensymphony.module.sequence.SequenceGenerator;
import com.opensymphony.module.sequence.SequenceGeneratorHome;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * Serializable so that an instance can be passed to remote beans as the caller context. After
 * deserialization the transient fields sessionCache, metaDb and globalRootFolder are null and are
 * rebuilt on demand by isConnected, getMetaDbInstance and getRootFolder, and the clock offset
 * timeDiffServerClient falls back to zero. The AttributeContext methods get, put and remove are
 * all backed by the private context map.
 */
public class SessionController implements Serializable, AttributeContext {
   public final static long serialVersionUID = 1L;

   /**
    * 600,000 ms. init and each keep-alive pass of isConnected set sessionDisconnectTime to the
    * current local time plus this value. A throttled check that runs after that moment disconnects
    * the session, and so does the session cache's removal callback.
    */
   private final static long SESSION_TTL = 10 * 60 * 1000;
   /**
    * Set by setCheckAccessUser, carried into clones by the copy constructor, and cleared by
    * doReconnect.
    */
   private DirectoryObjectClientBean checkAccessUser;
   /**
    * When non-null, getSessionController returns it instead of this instance; doReconnect clears
    * it.
    */
   private SessionController mainSessionController;
   /**
    * Created on demand by getSystemSessionRemote. createUser, the event-assistance methods and
    * updateFirstAssociatedAclRelation read the field directly, so they depend on an earlier call
    * having created it; init does this. disconnect calls remove() on the bean but keeps the
    * reference.
    */
   private SystemSessionRemote systemSessionRemote;
   private Locale locale;
   /**
    * True while init runs its remote login calls. isConnected returns at once while it is set,
    * because the remote session does not exist yet. reconnectIfNeeded clears it before testing the
    * connection.
    */
   private boolean isInLogin;
   /**
    * True between the start of init and its finally block. During that time getRoleId bypasses its
    * cached value, because init may replace the role more than once.
    */
   private boolean isInInit;
   /**
    * One-shot guard for initDirectoryUserObject: a second call fails while it is true. doReconnect
    * and disconnect set it back to false.
    */
   private boolean userIsInitialized;
   /**
    * One-shot guard for initRole. init sets it back to false between its two initRole calls so
    * that the requested role can replace the default one.
    */
   private boolean roleIsInitialized;
   /**
    * Compared with a group's id in isWorldGroup. The field is static, so its value is the same for
    * all sessions.
    */
   private static long WORLD_GROUP = 999;
   /**
    * Read by isAdminEnabled. Many methods refuse their work unless this is true, and init, the
    * admin-mode setters and asAdmin switch it.
    */
   private boolean adminEnabled;
   /**
    * Set to true by setAdminEnabled once the login user's name is roi (case-insensitive); copied
    * into clones.
    */
   private boolean userIsAdminSet;
   /**
    * Pushed onto the login user bean each time getLoginUser is called, so a change takes effect at
    * the next access.
    */
   private boolean readOnlyMode;
   private Hashtable<String, String> networkAccessSettings;
   /**
    * Created fresh by init. disconnect clears and nulls it, so getSessionObjectCache returns null
    * before login and after a disconnect.
    */
   private Map<String, Object> sessionObjectCache;
   private boolean doNotEA;
   /**
    * The id of the first login of this instance. init sets it only while it is null and
    * doReconnect leaves it alone, so it survives reconnects while sessionId changes.
    */
   private Long initialSessionId;
   /**
    * The value 1 marks "no live session id". getSequenceId treats it as the signal to draw from
    * the remote sequence entity, and disconnect and doReconnect set it back to 1 so that the next
    * init fetches a fresh id.
    */
   private Long sessionId = new Long(1);
   /**
    * Random id created by init. getWebServiceSessionId prefixes it to form the web service session
    * key; disconnect and doReconnect null it.
    */
   private String secureSessionId = null;
   private Long subSessionId;
   /**
    * Gates updateSessionInfoBeanDate. createSessionInfoObject and the copy constructor set it;
    * doReconnect clears it until a new session info record is created.
    */
   private boolean isSessionInfoCreated;
   /**
    * Server clock minus client clock, measured during init and added to local time in isConnected.
    * Because the field is transient it is zero after deserialization.
    */
   private transient long timeDiffServerClient;
   /**
    * Last time, on the server-adjusted clock, that a keep-alive isConnected check ran its full
    * body. It throttles those checks separately from the non-keep-alive ones held in
    * lastAccessTimeFalse.
    */
   private long lastAccessTimeTrue = new Date().getTime();
   private long lastAccessTimeFalse = new Date().getTime();
   /**
    * Absolute local-time deadline in ms. Once System.currentTimeMillis() passes it, the next
    * throttled check or the session cache callback disconnects the session.
    */
   private long sessionDisconnectTime;
   /**
    * -1 means not yet loaded. The first isConnected call that gets past the login check reads the
    * interval from RoiProperties, and doReconnect sets it back to -1 so that it is read again.
    */
   private int isContainerConnectedInterval = -1;
   /**
    * Cached remote for the sequence entity. getSequenceId looks it up once and reuses it;
    * doReconnect clears it.
    */
   private RoiSequenceIdEntityRemote sequenceRemote;
   /**
    * Optional override of the root folder. When set, getRootFolder loads this id instead of asking
    * the server for the real root.
    */
   private Long myRootFolderId;
   private Long roleId;
   private Long loginUserId;
   /**
    * Compared during admin-role logins with the version stored in the repository. A mismatch ends
    * the JVM with System.exit(1).
    */
   public static String ACTUAL_VERSION = "5.1.2";
   /**
    * Cache for getRootFolder. It is transient, so it is reloaded after deserialization, and
    * setRootFolderId and doReconnect clear it.
    */
   public transient FolderObjectClientBean globalRootFolder;
   /**
    * Credential of the current login. init stores it and may rewrite its user name and password;
    * reconnects reuse it.
    */
   private CredentialObject credential;
   /**
    * 600,000 ms, passed as the timeout of both the session id cache and the web service session
    * cache. getSessionCache also passes one tenth of it (60,000) as another parameter of its
    * cache.
    */
   private final static int SESSION_CACHE_TIMEOUT = 10 * 60 * 1000;
   /**
    * Reference to the JVM-wide session id cache. It is transient and is fetched again by
    * isConnected when it is null.
    */
   private transient GenericCache sessionCache;
   /**
    * Opened on demand by getMetaDbInstance and reused afterwards; transient, and nulled by
    * doReconnect.
    */
   public transient MetaDb metaDb;
   /**
    * Not transient, so after deserialization a rebuilt MetaDb is opened with the same session key.
    * doReconnect clears it, so the next MetaDb gets a fresh key.
    */
   public String metaDbSessionKey;
   /**
    * Set by disconnect and cleared by init. While true, isConnected throws a NotConnected error,
    * and disconnect returns at once.
    */
   private boolean disconnected;
   /**
    * Set by disable. Once set, reconnect refuses to run, so the session stays down for good.
    */
   private boolean disabled;

   /**
    * MetaDb path of the trash-can expiration time in hours, used by getDeleteObjectsExpirationDate
    * as its default and as its fallback path.
    */
   public static String DELETEOBJECTSEXPIRATIONTIMEMETADBPATH = "MAIN_MODULE_MANAGEMENT/roi/control/trashcan/DeleteObjectsExpirationTime";
   private boolean loggingEnabled;
   /**
    * Optional hook run by createSessionInfoObject before each session info record is created. It
    * is static, so one hook serves all sessions.
    */
   private static SessionInfoCheckInterface sessionInfoCheck;
   /**
    * Backing map for the AttributeContext methods; the cluster-mode flag is stored here as the
    * "clusterMode" key.
    */
   private final Map<String, Object> context = new HashMap<String, Object>();
   /**
    * Audit level for this session. setAuditEnable switches it between ACTION_EXT_NORMAL and
    * ACTION_EXT_NOT_ENTRY, and isAuditEnabled reads it.
    */
   private int auditState = AuditUtil.ACTION_EXT_NORMAL;
   /**
    * Filled lazily by getModulInfo from the session info record, then kept.
    */
   private String modulInfo;
   private boolean makeContentTask = true;
   /**
    * Only an admin session can change this flag or forceAudit through their setters; otherwise the
    * setters throw.
    */
   private boolean inSynchronization;
   private boolean forceAudit;
   public final static String PERMISSION_READ = "AG_PB_READ";
   public final static String PERMISSION_CHECK_OUT = "AG_PB_CHECK_OUT";
   public final static String PERMISSION_WRITE = "AG_PB_WRITE";
   public final static String PERMISSION_ALL = "AG_PB_ALL";
   public final static String PERMISSION_PROTECTED = "AG_PB_PROTECTED";
   /**
    * Static map from class id to class name, shared by all sessions and filled on first use by
    * getClassNameFromClassId.
    */
   public static Map<Long, String> classNameIdMap = new HashMap<Long, String>();
   /**
    * Static map from a class name, in the spelling the caller passed, to its client bean class
    * name, or to the marker "notfound" so that failed lookups are not repeated.
    */
   private static Map<String, String> classNameMap = new HashMap<String, String>();
   private boolean quotaCheckDisabled;
   /**
    * The write lock is held by the one thread performing a reconnect. Other threads that call
    * reconnect at the same time take the read lock, which blocks until the writer is done.
    */
   private final ReadWriteLock reconnectLock = new ReentrantReadWriteLock();

   /**
    * Set to true by the copy constructor and otherwise only through setIsInitialized.
    */
   private boolean initialized;
   /**
    * The logged-in user, returned by getLoginUser. doReconnect does not clear it.
    */
   private DirectoryUserObjectClientBean loginUser;
   /**
    * Active role. While it is null, getRole falls back to the login user.
    */
   private DirectoryUserObjectClientBean role;
   private Hashtable tableSelectStatementCache = new Hashtable();
   /**
    * Each ApplicationHashtable is built with this session and its own integer selector, and is
    * read through get(this, key). The copy constructor shares these tables by reference, so clones
    * see the same content.
    */
   private ApplicationHashtable effectiveAttributes = new ApplicationHashtable(this, 6);
   private ApplicationHashtable allAttributes = new ApplicationHashtable(this, 3);
   private ApplicationHashtable allClassObjects = new ApplicationHashtable(this, 1);
   private ApplicationHashtable allFormatObjects = new ApplicationHashtable(this, 2);
   private ApplicationHashtable allClassObjectsByName = new ApplicationHashtable(this, 4);
   /**
    * Static map from MIME type to format id, shared by all sessions. The value -1 records that the
    * server had no format for that type.
    */
   private static Map<String, Long> formatCache = new ConcurrentHashMap<String, Long>();
   /**
    * Per-session map from MIME type to the loaded format bean, checked before the static id cache.
    */
   private Map<String, FormatObjectClientBean> localFormatCache = new ConcurrentHashMap<String, FormatObjectClientBean>();
   /**
    * Filled lazily by getLoginUserDefaultAcl; doReconnect does not clear it.
    */
   private AccessControlListObjectClientBean loginUserDefaultAcl = null;
   /**
    * Static, so switching import mode affects all sessions in the JVM.
    */
   private static boolean importMode;

   /**
    * Used by connect; the instance is not usable until init has run.
    */
   public SessionController() {

   }

   /**
    * Builds a derived session that shares references, not copies, to its source's caches, tables,
    * remote bean, credential and user and role objects. It marks itself initialized with user,
    * role and session info already created, so a later initDirectoryUserObject or initRole call on
    * the copy fails. Fields that are not copied keep their defaults: locale, readOnlyMode,
    * auditState, both access timestamps, the clock offset, the context map and the local format
    * cache.
    */
   private SessionController(SessionController sessionController) {
      this.checkAccessUser = sessionController.checkAccessUser;
      this.mainSessionController = sessionController.mainSessionController;
      this.userIsAdminSet = sessionController.userIsAdminSet;
      this.networkAccessSettings = sessionController.networkAccessSettings;
      this.sessionObjectCache = sessionController.sessionObjectCache;
      this.doNotEA = sessionController.doNotEA;
      this.sessionDisconnectTime = sessionController.sessionDisconnectTime;
      this.isContainerConnectedInterval = sessionController.isContainerConnectedInterval;
      this.sequenceRemote = sessionController.sequenceRemote;
      this.myRootFolderId = sessionController.myRootFolderId;
      this.globalRootFolder = sessionController.globalRootFolder;
      this.credential = sessionController.credential;
      this.sessionCache = sessionController.sessionCache;
      this.metaDb = sessionController.metaDb;
      this.metaDbSessionKey = sessionController.metaDbSessionKey;
      this.disconnected = sessionController.disconnected;
      this.disabled = sessionController.disabled;
      this.loggingEnabled = sessionController.loggingEnabled;
      this.modulInfo = sessionController.modulInfo;
      this.makeContentTask = sessionController.makeContentTask;
      this.inSynchronization = sessionController.inSynchronization;
      this.forceAudit = sessionController.forceAudit;
      this.quotaCheckDisabled = sessionController.quotaCheckDisabled;
      this.forceAudit = sessionController.forceAudit;
      this.loginUserDefaultAcl = sessionController.loginUserDefaultAcl;
      this.tableSelectStatementCache = sessionController.tableSelectStatementCache;
      this.effectiveAttributes = sessionController.effectiveAttributes;
      this.allAttributes = sessionController.allAttributes;
      this.allClassObjects = sessionController.allClassObjects;
      this.allFormatObjects = sessionController.allFormatObjects;
      this.allClassObjectsByName = sessionController.allClassObjectsByName;
      this.systemSessionRemote = sessionController.systemSessionRemote;
      this.loginUser = sessionController.loginUser;
      this.loginUserId = sessionController.loginUserId;
      this.role = sessionController.role;
      this.roleId = sessionController.roleId;
      this.initialized = true;
      this.userIsInitialized = true;
      this.roleIsInitialized = true; 
      this.isSessionInfoCreated = true;
      this.sessionId = sessionController.sessionId;
      this.secureSessionId = sessionController.secureSessionId;
      // sessionId was already copied above, so the copy's initial id is the source's current id,
      // not the source's initial id.
      this.initialSessionId = sessionId;
      this.subSessionId = sessionController.subSessionId;
      this.adminEnabled = sessionController.adminEnabled;
      
   }
   
   /**
    * Used by clone. The given remote replaces the copied one, and admin mode is switched on when
    * the calling EJB reports its admin flag; otherwise the source's admin state is kept.
    */
   private SessionController(
         SystemSessionEJB systemSessionEJB, SystemSessionRemote systemSessionRemote, SessionController sessionController) {
      this(sessionController);
      this.systemSessionRemote = systemSessionRemote;
      if (systemSessionEJB.getAdminFlag()) {
         setAdminEnabled(true);
      }
   }

   public static SessionInfoCheckInterface getSessionInfoCheck() {
      return sessionInfoCheck;
   }

   /**
    * Clearing the cached root makes the next getRootFolder load the new root by id.
    */
   public void setRootFolderId(Long rootFolderId) throws Exception {
      this.myRootFolderId = rootFolderId;
      this.globalRootFolder = null;
   }

   /**
    * Only a call made while the field is still null takes effect. A later call cannot replace a
    * hook already set, while a null argument leaves the field open for the next call.
    */
   public static void setSessionInfoCheck(SessionInfoCheckInterface sessionInfoCheck) {
      if (SessionController.sessionInfoCheck == null) {
         SessionController.sessionInfoCheck = sessionInfoCheck;
      }
   }

   /**
    * Rejects non-admin sessions. Because importMode is static, the change applies to every session
    * in the JVM.
    */
   public void setImportMode(boolean enable) throws Exception {
      if (isAdminEnabled()) {
         importMode = enable;
      } else {
         throw new Exception("Only admin is allowed to do this");
      }
   }

   public static boolean getImportMode() {
      return importMode;
   }

   /**
    * Looks up the SystemSession home through JNDI and creates the bean on first use, then reuses
    * it. Errors go to ExceptionUtils.handleException; if that returns normally, the method hands
    * back whatever the field holds, which may be null.
    */
   public SystemSessionRemote getSystemSessionRemote() throws Exception {
      if (systemSessionRemote == null) {
         try {
            SystemSessionHome home = (SystemSessionHome) EJBHomeHolder.getHome("ejb/SystemSession");
            systemSessionRemote = home.create();
         } catch (Exception e) {
            ExceptionUtils.handleException(e);
         }
      }
      return systemSessionRemote;
   }

   /**
    * Wraps the id in a DbPrimaryKey with its default settings so the lookup goes through the
    * client-side object cache in getGlobalObjectByPrimaryKey.
    */
   public GlobalObjectClientBean getGlobalObjectById(Long id) throws Exception {
      DbPrimaryKey pk = new DbPrimaryKey(this);
      pk.id = id;
      return getGlobalObjectByPrimaryKey(pk);
   }

   /**
    * Returns all global objects whose UUID attribute equals the lower-cased uuid, sorted by last
    * modify date from oldest to newest. The uuid must not be null because it is lower-cased, and
    * the match itself is case-sensitive. The result is null when the remote call returns null.
    */
   public GlobalObjectClientBean[] getGlobalObjectsByUUID(String uuid) throws Exception {
      isConnected();
      GlobalObjectClientBean[] gocbArr = null;
      SuperObjectClientBean[] soArr = getSuperObjectByAttribute(this, GlobalObjectClientBean.UUID_ATTRIBUTE, uuid.toLowerCase(), false, getClassObject(GlobalObjectClientBean.CLASS_NAME));
      if (soArr != null) {
         // A pair whose date cannot be read compares as equal, so such objects keep no defined
         // place relative to the others.
         Arrays.sort(soArr, new Comparator() {
            public int compare(Object o1, Object o2) {
               GlobalObjectClientBean gocb1 = (GlobalObjectClientBean) o1;
               GlobalObjectClientBean gocb2 = (GlobalObjectClientBean) o2;
               int eq = 0;
               try {
                  eq = gocb1.getLastModifyDate().compareTo(gocb2.getLastModifyDate());
               } catch (Exception e) {
               }
               return eq;
            }
         });
         int len = soArr.length;
         gocbArr = new GlobalObjectClientBean[len];
         for (int i = 0; i < len; i++) {
            gocbArr[i] = (GlobalObjectClientBean) soArr[i];
         }
      }
      return gocbArr;
   }

   /**
    * Returns the first match in the order the remote query returned, without sorting, or null when
    * nothing matches.
    */
   public GlobalObjectClientBean getGlobalObjectByUUID(String uuid) throws Exception {
      isConnected();
      SuperObjectClientBean[] soArr = getSuperObjectByAttribute(this, GlobalObjectClientBean.UUID_ATTRIBUTE, uuid.toLowerCase(), false, getClassObject(GlobalObjectClientBean.CLASS_NAME));
      if (soArr != null && soArr.length > 0) {
         return (GlobalObjectClientBean) soArr[0];
      }
      return null;
   }

   /**
    * Searches global objects first and internal objects only when that finds nothing; both
    * searches use the global object's UUID attribute name with the lower-cased uuid.
    */
   public SuperObjectClientBean getSuperObjectByUUID(String uuid) throws Exception {
      isConnected();
      SuperObjectClientBean[] soArr = getSuperObjectByAttribute(this, GlobalObjectClientBean.UUID_ATTRIBUTE, uuid.toLowerCase(), false, getClassObject(GlobalObjectClientBean.CLASS_NAME));
      if (soArr == null || soArr.length == 0) {
         soArr = getSuperObjectByAttribute(this, GlobalObjectClientBean.UUID_ATTRIBUTE, uuid.toLowerCase(), false, getClassObject(InternalObjectClientBean.CLASS_NAME));
      }
      if (soArr != null && soArr.length > 0) {
         return soArr[0];
      }
      return null;
   }

   /**
    * The list from getInternalObjectsByUUID is sorted by create date, so this returns the oldest
    * created match, or null.
    */
   public InternalObjectClientBean getInternalObjectByUUID(String uuid) throws Exception {
      InternalObjectClientBean objs[] = getInternalObjectsByUUID(uuid);
      if (objs != null && objs.length > 0) {
         return objs[0];
      }
      return null;
   }

   /**
    * Same as getGlobalObjectsByUUID but for internal objects, sorted by create date from oldest to
    * newest.
    */
   public InternalObjectClientBean[] getInternalObjectsByUUID(String uuid) throws Exception {
      isConnected();
      InternalObjectClientBean[] iocbArr = null;
      SuperObjectClientBean[] soArr = getSuperObjectByAttribute(this, InternalObjectClientBean.UUID_ATTRIBUTE, uuid.toLowerCase(), false,
            getClassObject(InternalObjectClientBean.CLASS_NAME));
      if (soArr != null) {
         Arrays.sort(soArr, new Comparator() {
            public int compare(Object o1, Object o2) {
               InternalObjectClientBean iocb1 = (InternalObjectClientBean) o1;
               InternalObjectClientBean iocb2 = (InternalObjectClientBean) o2;
               int eq = 0;
               try {
                  eq = iocb1.getCreateDate().compareTo(iocb2.getCreateDate());
               } catch (Exception e) {
               }
               return eq;
            }
         });
         int len = soArr.length;
         iocbArr = new InternalObjectClientBean[len];
         for (int i = 0; i < len; i++) {
            iocbArr[i] = (InternalObjectClientBean) soArr[i];
         }
      }
      return iocbArr;
   }

   public long getScopeAclCount(AccessControlListObjectClientBean acl) throws Exception {
      isConnected();
      SystemSessionRemote remote = getSystemSessionRemote();
      // Returns the count the remote bean reports for the given ACL. deleteDirectoryUserAcl
      // deletes an ACL only when this count is zero.
      return remote.getScopeAclCount(this, acl);
   }

   public void changePasswordToDes(String userName) throws Exception {
      isConnected();
      SystemSessionRemote remote = getSystemSessionRemote();
      remote.changePasswordToDes(this, userName);
   }

   /**
    * The remote call receives the passed session controller, not this instance.
    */
   public void changeValdatorPassword(SessionController sessionController, DirectoryUserObjectClientBean user, String encodedPassword) throws Exception {
      isConnected();
      SystemSessionRemote remote = getSystemSessionRemote();
      remote.changeValdatorPassword(sessionController, user, encodedPassword);
   }

   /**
    * Serves the object from SuperObjectClientCachedBean when the id is cached, and otherwise
    * fetches it remotely and caches the result. On a cache hit a deleted entry yields null, and a
    * non-admin session whose key asks for an access check still has the full access check done
    * remotely. The static hit and miss counters are raised on each call.
    */
   public GlobalObjectClientBean getGlobalObjectByPrimaryKey(DbPrimaryKey pk) throws Exception {
      isConnected();
      SuperObjectClientCachedBean cBean = SuperObjectClientCachedBean.getCachedBean(pk.id);
      if (cBean != null) {
         SuperObjectClientCachedBean.cacheHitRateGlobalObjectsCached += 1;
         if (cBean.isDeleted()) {
            return null;
         }
         GlobalObjectClientBean cb = cBean.getGlobalObjectClientBean(this);
         // Admin sessions, and keys with the access check turned off, skip this check on cached
         // objects.
         if (!adminEnabled && pk.getCheckObjectAccess()) {
            getSystemSessionRemote().checkCompleteObjectAccess(this, cb);
         }
         return cb;
      } else {
         SuperObjectClientCachedBean.cacheHitRateGlobalObjectsNotCached += 1;
         SystemSessionRemote remote = getSystemSessionRemote();
         GlobalObjectClientBean cb = remote.getGlobalObjectByPrimaryKey(this, pk);
         SuperObjectClientCachedBean.setCachedBean(cb);
         return cb;
      }
   }

   /**
    * Unlike global objects, internal objects are not read from the client-side object cache; each
    * call goes to the remote bean.
    */
   public InternalObjectClientBean getInternalObjectById(Long id) throws Exception {
      DbPrimaryKey pk = new DbPrimaryKey(this);
      pk.id = id;
      return getInternalObjectByPrimaryKey(pk);
   }

   /**
    * A database object whose id is in the session's class object table comes from that table; any
    * other id is fetched remotely.
    */
   public DataBaseObjectClientBean getDataBaseObjectById(Long id) throws Exception {
      isConnected();
      DataBaseObjectClientBean cb = null;
      ApplicationHashtable ah = getAllClassObjects();
      if (ah.containsKey(id)) {
         cb = (DataBaseObjectClientBean) ah.get(this, id);
      } else {
         cb = getSystemSessionRemote().getDataBaseObjectById(this, id);
      }
      return cb;
   }

   public void enableLogging() {
      loggingEnabled = true;
   }

   public void disabledLogging() {
      loggingEnabled = false;
   }

   /**
    * After the remote create, the cache entry for the new id is invalidated within the
    * transaction, so a later lookup does not see stale data under that id.
    */
   public GlobalObjectClientBean createGlobalObject(GlobalObjectClientBeanDefinition def) throws Exception {
      isConnected();
      GlobalObjectClientBean cb = getSystemSessionRemote().createGlobalObject(this, def);
      SuperObjectClientCachedBean.invalidateCachedObjectInTransaction(cb.getId());
      return cb;
   }

   /**
    * Same cache invalidation as createGlobalObject, for internal objects.
    */
   public InternalObjectClientBean createInternalObject(InternalObjectClientBeanDefinition def) throws Exception {
      isConnected();
      InternalObjectClientBean cb = getSystemSessionRemote().createInternalObject(this, def);
      SuperObjectClientCachedBean.invalidateCachedObjectInTransaction(cb.getId());
      return cb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| DataBaseObject create                                                                                         
   //+----------------------------------------------------------------------------------------------+
   public DataBaseObjectClientBean createDataBaseObject(DataBaseObjectClientBeanDefinition def) throws Exception {
      // Non-admin sessions get a NoAdminAccess error from handleException; if that returns, the
      // method returns null.
      isConnected();
      DataBaseObjectClientBean cb = null;
      if (isAdminEnabled()) {
         cb = getSystemSessionRemote().createDataBaseObject(this, def);
      } else {
         ExceptionUtils.handleException("You need admin access", "valdator.roi.remote.exception.NoAdminAccess", 22);
      }
      return cb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| DataBaseObject update                                                                                         
   //+----------------------------------------------------------------------------------------------+
   public void updateDataBaseObject(DataBaseObjectClientBeanDefinition def, ClassObjectClientBean classObject) throws Exception {
      isConnected();
      if (isAdminEnabled()) {
         getSystemSessionRemote().updateDataBaseObject(this, def, classObject);
      } else {
         ExceptionUtils.handleException("You need admin access", "valdator.roi.remote.exception.NoAdminAccess", 22);
      }
   }

   //+----------------------------------------------------------------------------------------------+
   //| SuperObject create                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public SuperObjectClientBean createSuperObject(SuperObjectClientBeanDefinition def) throws Exception {
      // Unlike createGlobalObject and createInternalObject, no cache entry is invalidated after
      // this create.
      isConnected();
      SuperObjectClientBean cb = getSystemSessionRemote().createSuperObject(this, def);
      return cb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| findClassIdByAttribute                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public Long findClassIdByAttribute(String attrName, Long classId) throws Exception {
      // Looks up the class's attribute table in allAttributes and returns the class id stored on
      // the named attribute, or null when the attribute is absent. The class id must have a table,
      // since the result of the lookup is used without a null check.
      isConnected();
      ApplicationHashtable allAttributes = getAllAttributes();
      Hashtable allAttr = (Hashtable) allAttributes.get(this, classId);
      AttributeObjectClientBean ao = (AttributeObjectClientBean) allAttr.get(attrName);
      return (ao != null) ? ao.getClassId() : null;
   }

   //+----------------------------------------------------------------------------------------------+
   //| changeCredential                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void changeCredential(String userName, String oldCred, String newCred) throws Exception {
      // No isConnected call precedes this remote call.
      getSystemSessionRemote().changeCredential(this, userName, oldCred, newCred);
   }

   //+----------------------------------------------------------------------------------------------+
   //| getAllAttributesFromClassId                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public Hashtable getAllAttributesFromClassId(Long classId) throws Exception {
      // Reads the effective-attribute table for the class and returns an empty Hashtable instead
      // of null when the class has none.
      Hashtable hRet = (Hashtable) getEffectiveAttributes().get(this, classId);
      hRet = (hRet == null) ? new Hashtable() : hRet;
      return hRet;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getClassObject                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public ClassObjectClientBean getClassObject(Long id) throws Exception {
      // The table is fetched before the connection check. A missing class is logged and returned
      // as null, while any lookup exception is logged with the session id and rethrown.
      ApplicationHashtable allClassObjects = getAllClassObjects();
      isConnected();
      ClassObjectClientBean coRet = null;
      try {
         coRet = (ClassObjectClientBean) allClassObjects.get(this, id);
         if (coRet == null) {
            System.err.println("ClassObject not found with id: " + id);
         }
         return coRet;
      } catch (Exception e) {
         System.err.println("session invalid: " + sessionId + ", " + hashCode());
         throw e;
      }
   }

   //+----------------------------------------------------------------------------------------------+
   //| getClassObject                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public ClassObjectClientBean getClassObject(String name) throws Exception {
      isConnected();
      // The by-name table is keyed by upper-case names, so "Folder" and "FOLDER" find the same
      // class; the name must not be null.
      name = name.toUpperCase();
      return (ClassObjectClientBean) getAllClassObjectsByName().get(this, name);
   }

   //+----------------------------------------------------------------------------------------------+
   //| getRootClassObjectFromClassId                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public ClassObjectClientBean getRootClassObjectFromClassId(Long classId) throws Exception {
      isConnected();
      ClassObjectClientBean cb = getSystemSessionRemote().getRootClassObjectFromClassId(this, classId);
      return cb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getAllInstanceOfClassObject                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public String[] getAllInstanceOfClassObject(String className) throws Exception {
      // Resolves the class by name and returns its name followed by the names of all its
      // subclasses.
      return getAllInstanceOfClassObject(getClassObject(className));
   }

   //+----------------------------------------------------------------------------------------------+
   //| getAllInstanceOfClassObject                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public String[] getAllInstanceOfClassObject(Long classId) throws Exception {
      return getAllInstanceOfClassObject(getClassObject(classId));
   }

   //+----------------------------------------------------------------------------------------------+
   //| getAllInstanceOfClassObject                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public String[] getAllInstanceOfClassObject(ClassObjectClientBean classObject) throws Exception {
      // The vector always receives at least the given class's name, so for a non-null class the
      // result is a non-empty array, not null.
      String[] allClassObjects = null;
      Vector v = new Vector();
      getSuperObjectsRecursiv(v, classObject);
      int len = v.size();
      if (len > 0) {
         allClassObjects = new String[len];
         for (int i = 0; i < len; i++) {
            allClassObjects[i] = (String) v.elementAt(i);
         }
      }
      return allClassObjects;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getSuperObjectsRecursiv                                                                                          
   //+----------------------------------------------------------------------------------------------+
   private void getSuperObjectsRecursiv(Vector v, ClassObjectClientBean classObject) throws Exception {
      // Adds the class name, then scans every class in the by-name table and recurses into each
      // whose superclass attribute holds this class's id, giving a depth-first list. Example: A
      // with subclasses B and C, where B has subclass D, gives A, B, D, C, with siblings in the
      // table's enumeration order.
      v.addElement(classObject.getName());
      ApplicationHashtable h = getAllClassObjectsByName();
      Enumeration enumH = h.elements();
      long classId = classObject.getId().longValue();
      while (enumH.hasMoreElements()) {
         ClassObjectClientBean classObj = (ClassObjectClientBean) enumH.nextElement();
         AttributeValue avSuper = classObj.getAttribute(ClassObjectClientBean.SUPERCLASS_ATTRIBUTE);
         long superId = avSuper.getLong();
         if (classId == superId) {
            getSuperObjectsRecursiv(v, classObj);
         }
      }
   }

   //+----------------------------------------------------------------------------------------------+
   //| findGlobalObjectByPath                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public GlobalObjectClientBean findGlobalObjectByPath(String fullPath) throws Exception {
      // Defaults to a lookup that is not case-sensitive.
      return findGlobalObjectByPath(fullPath, false);
   }

   //+----------------------------------------------------------------------------------------------+
   //| findGlobalObjectByPath                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public GlobalObjectClientBean findGlobalObjectByPath(String fullPath, boolean caseSensitive) throws Exception {
      isConnected();
      GlobalObjectClientBean cb = getSystemSessionRemote().findGlobalObjectByPath(this, fullPath, caseSensitive);
      return cb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| findGlobalObjectByPathFromRoot                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public GlobalObjectClientBean findGlobalObjectByPathFromRoot(String fullPath) throws Exception {
      isConnected();
      GlobalObjectClientBean cb = getSystemSessionRemote().findGlobalObjectByPathFromRoot(this, fullPath);
      return cb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| findGlobalObjectByPath                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public GlobalObjectClientBean findGlobalObjectByPath(Long folderId, String fullPath) throws Exception {
      isConnected();
      GlobalObjectClientBean cb = getSystemSessionRemote().findGlobalObjectByPath(this, folderId, fullPath);
      return cb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| findGlobalObjectByPath                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public GlobalObjectClientBean findGlobalObjectByPath(FolderObjectClientBean folder, String fullPath) throws Exception {
      isConnected();
      GlobalObjectClientBean cb = getSystemSessionRemote().findGlobalObjectByPath(this, folder, fullPath);
      return cb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| findGlobalObjectByPathOrId                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public GlobalObjectClientBean findGlobalObjectByPathOrId(String pathOrId) throws Exception {
      // A string that parses as a Long is treated as an id, anything else as a path. For example
      // "123" goes to getGlobalObjectById, while "/docs/a.txt" goes to the remote path lookup.
      isConnected();
      Long id = null;
      try {
         id = new Long(pathOrId);
      } catch (Exception e) {
         id = null;
      }
      if (id != null) {
         return getGlobalObjectById(id);
      } else {
         return getSystemSessionRemote().findGlobalObjectByPath(this, pathOrId);
      }
   }

   //+----------------------------------------------------------------------------------------------+
   //| getRootFolder                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public FolderObjectClientBean getRootFolder() throws Exception {
      // Loads the root once per instance and keeps it in globalRootFolder. When myRootFolderId is
      // set, that object is loaded as a folder instead of the server's real root.
      isConnected();
      FolderObjectClientBean cb = null;
      if (globalRootFolder == null) {
         if (myRootFolderId == null) {
            cb = getSystemSessionRemote().getRootFolder(this);
         }
         else {
            cb = (FolderObjectClientBean) getGlobalObjectById(myRootFolderId);
         }
         globalRootFolder = cb;
      } else {
         cb = globalRootFolder;
      }
      return cb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getRealRootFolder                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public FolderObjectClientBean getRealRootFolder() throws Exception {
      // Ignores both the cached root and the myRootFolderId override and asks the server each
      // time.
      isConnected();
      FolderObjectClientBean cb = null;
      cb = getSystemSessionRemote().getRootFolder(this);
      return cb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getCredentialString                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public String getCredentialString() throws Exception {
      // Builds "loginName||hexNtlmHash" from the login user's name and the credential password,
      // Base64-encodes it and strips CR and LF so the result fits on one line. If hashing fails,
      // the hash part is left empty. getCredentialFromString reverses this format.
      StringUtils su = new StringUtils();
      NTLMEncryption ntlm = new NTLMEncryption();
      String ntlmHash = null;

      try {
         ntlmHash = su.toHexString(ntlm.getNTLMHash(credential.getPassWord()));
      } catch (Exception ignored) {
         ntlmHash = "";
      }

      String connString = getLoginUser().getName() + "||" + ntlmHash;
      /* remove line separators from encoded credentials */
      connString = su.encodeToBase64(connString).replaceAll("\\r","").replaceAll("\\n","");
      return connString;
   }
   
   //+----------------------------------------------------------------------------------------------+
   //| getCredentialFromString                                                                                          
   //+----------------------------------------------------------------------------------------------+

   public static CredentialObject getCredentialFromString(String credentialString, String modulInfo) throws Exception {
      // Splits the decoded text at the first "||": "user1||AB12" gives user "user1" and password
      // "AB12". The password field then holds the hash rather than a clear password, which is why
      // the DES flags are set as below. Input without "||" makes indexOf return -1 and substring
      // throw.
      StringUtils su = new StringUtils();
      String cred = su.decodeFromBase64(credentialString);
      String user = cred.substring(0, cred.indexOf("||"));
      String pwHash = cred.substring(cred.indexOf("||") + 2);
      CredentialObject credential = new CredentialObject();
      credential.setUserName(user);
      credential.setPassWord(pwHash);
      credential.setOwnDesEncryption(true);
      credential.setUseDesEncryption(false);
      credential.setModulInfo(modulInfo);
      return credential;
   }
   //+----------------------------------------------------------------------------------------------+
   //| init                                                                                          
   //+----------------------------------------------------------------------------------------------+
   private void init(CredentialObject credential, boolean sendUnlockEvent) throws Exception {

      // Saves the clear password and the user name as given before the server rewrites the user
      // name or the password replaces the password later in this method.
      credential.setClearTextPassword(credential.getPassWord());
      credential.setOriginalUserName(credential.getUserName());
      disconnected = false;
      // The disconnect deadline is set before login, so an isConnected call during init does not
      // find an old deadline.
      sessionDisconnectTime = System.currentTimeMillis() + SESSION_TTL;
      this.credential = credential;
      // With isInLogin set, isConnected returns early during the remote calls below, before the
      // remote session exists.
      isInLogin = true;
      isInInit = true;
      try {
         // sessionId is 1 for a new or reset instance, so getSequenceId takes the id from the
         // remote sequence entity.
         sessionId = getSequenceId();
         secureSessionId = RandomIdGenerator.createId();
         if (initialSessionId == null) {
            initialSessionId = sessionId;
         }

         // The application container is initialized before the session itself is opened.
         getSystemSessionRemote().initApplicationContainer(this);
         InitSessionReturnBean retBean = getSystemSessionRemote().initSession(this, credential);
         // The instance is registered in the shared session cache under its new id; the cache's
         // removal callback later decides whether the entry may go.
         sessionObjectCache = new HashMap<String, Object>();
         sessionCache = getSessionCache();
         sessionCache.put(sessionId, this);
         // Example: server time 1,000,500 and client time 1,000,000 give an offset of +500 ms,
         // which isConnected adds to the local clock.
         long serverTime = retBean.getServerTime();
         credential.setUserName(retBean.getUserName());
         long clientTime = System.currentTimeMillis();
         timeDiffServerClient = serverTime - clientTime;
         // From here on isConnected runs its normal checks, because the remote session now exists.
         isInLogin = false;
         
         try {
            // When the server holds an encoded NT password for the user, the credential password
            // is replaced by the decoded system password with DES on. If decoding throws, the
            // password is set to "disabled" with DES off.
            if (!credential.getNotSetNtPassword()) {
               String ntPassword = getSystemSessionRemote().getEncodedNTPassword(this, credential);
               if (ntPassword != null) {
                  DirectoryUserObjectClientBean user = getLoginUser();
                  try {
                     String password = getDecodedSystemPassword(user.getName());
                     credential.setPassWord(password);
                     credential.setUseDesEncryption(true);
                  } catch (Exception e) {
                     credential.setPassWord("disabled");
                     credential.setUseDesEncryption(false);
                  }
               } else {
                  System.out.println("ntPassword not set");
               }
            }
         } catch (Exception e) {
            e.printStackTrace(System.err);
            throw e;
         }
         
         // A login user flagged as admin gets admin mode here, so the role lookups and checks
         // below run with admin rights; it is switched off again after the role is decided.
         if (getLoginUser().getAdminenabled()) {
            setAdminEnabled(true);
         }
         //check if the user is allowed to use this role (usually admin)
         String roleName = credential.getRoleName();
         String defRoleName = null;
         
         DirectoryUserObjectClientBean defRole = (DirectoryUserObjectClientBean) getLoginUser().getDefaultRole();
         if (defRole != null) {
            defRoleName = defRole.getName();
         }
         boolean cRole = true;
         // When a role other than the default one is requested, the default role is set first, the
         // requested role is checked against the user's allowed roles, and then the requested role
         // replaces it; resetting the guard makes the second initRole possible. Example: default
         // R1 and requested R2 give initRole(R1), checkRole(R2), initRole(R2). Otherwise the
         // requested role is set, or the default role when the name is null, and that role's own
         // name is checked.
         if ((defRoleName != null) && (roleName != null) && !defRoleName.equalsIgnoreCase(roleName)) {
            initRole(defRoleName);
            cRole = checkRole(this,roleName);
            roleIsInitialized = false;
            initRole(credential.getRoleName());
         } else {
            initRole(roleName);
            cRole = checkRole(this,getRole().getName());
         }
         setAdminEnabled(false);
         
         // An admin-enabled role switches admin mode on and reloads the role object with admin
         // rights, then runs the version check.
         if (cRole) {
            if (getRole().getAdminenabled()) {
               System.err.println("Set to adminenabled: " + getSessionId());
               setAdminEnabled(true);
               DirectoryUserObjectClientBean role = (DirectoryUserObjectClientBean) getGlobalObjectById(getRole().getId());
               setRole(role);
               
               VersionObjectClientBean version = null;
               boolean install = false;
               try {
                 // A missing version object or a failing lookup is treated as a fresh install.
                 SuperObjectClientBean[] soArr = getSuperObjectByAttribute(this, "MODUL","Royi", false, getClassObject(VersionObjectClientBean.CLASS_NAME));
                 if (soArr != null) {
                     version = (VersionObjectClientBean) soArr[0];
                  } else {
                     install = true;
                  }
               }
               catch (Exception e1) {
                  install = true;
               }
               if (install || 
                     (((version != null) && (version.getVersion().equals(ACTUAL_VERSION))))) {
                  if (install) {
                     System.err.println("Install is OK");
                  } else {
                     System.err.println("Version is OK");
                  }              
               } else {
                  System.err.println("-------------------------------------------------");
                  System.err.println("FATAL ERROR:");
                  System.err.println("Version mismatch, please run an update:");
                  System.err.println("Version is: " + version.getVersion() + " but should be:" + ACTUAL_VERSION);
                  System.err.println("Make sure that you have started the prepareUpdate");
                  System.err.println("Script, before launching the application.");
                  System.err.println("");
                  System.err.println("Exiting imediately....");
                  System.err.println("-------------------------------------------------");
                  // Ends the whole JVM, not just this login, when the stored version differs from
                  // ACTUAL_VERSION.
                  System.exit(1);
               }
            } else {
               setAdminEnabled(false);
            }
         } else {
            // handleException reports the RoleNotAllowed error when checkRole rejected the role.
            ExceptionUtils.handleException("Role not allowed for this user", "valdator.roi.remote.exception.RoleNotAllowed", 24);
         }
         
         // Module lock: the ACL named "ACL_ModulInfo_" plus the module info, for example
         // "ACL_ModulInfo_web", is looked up first with admin rights. If it exists but the user
         // cannot see it without admin rights, the user is locked for that module. The finally
         // block restores the admin flag the role check produced, even when a lookup throws. The
         // user named roi skips this check.
         if (!this.credential.getUserName().equalsIgnoreCase("roi")) {
            boolean myAdminFlag = adminEnabled;
            String acl_ModulInfo = "ACL_ModulInfo_";
            try {
               setAdminEnabled(true);
               AccessControlListObjectClientBean acl  = getAclByName(acl_ModulInfo + credential.getModulInfo());
               setAdminEnabled(false);
               if (acl != null) {
                  acl = getAclByName(acl_ModulInfo + credential.getModulInfo());
                  if (acl == null) {
                     ExceptionUtils.handleException("User '"+ credential.getUserName() + 
                                                    "' is locked for : " + credential.getModulInfo(), 
                                                    "valdator.roi.remote.exception.UserIsLocked", 
                                                    204);
                  }
               }
            }
            finally {
               setAdminEnabled(myAdminFlag);
            }
         }
      } finally {
         // Cleared even when login fails, so getRoleId uses its cache again.
         isInInit = false;
      }
      
      
      // cloud msg
      try {
         // Sends a cloud event for every login except the user named roi; any failure is swallowed
         // so it cannot stop a login.
         if (!this.credential.getUserName().equalsIgnoreCase("roi")) {
            MessageUtils mu = new MessageUtils();
            mu.sendCloudEvent(getLoginUserId().toString(), getLoginUserId(), "EVENT_USER_AGORUMCOREPRO", "", 1L, null);          
         }
      }
      catch (Exception e) {
         // intentionally empty
      }
   }

   public static List<LoginLogoutHandler> getLoginLogoutHandler(SessionController sessionControllerOther)
         throws Exception {
      // Reads the handler bundles under the fixed MetaDb key and instantiates each configured
      // class by reflection through its no-argument constructor, in bundle listing order. Any
      // exception stops the loop; it is logged at debug level and the handlers built so far are
      // returned.
      List<LoginLogoutHandler> handlers = new ArrayList<LoginLogoutHandler>();
      MetaDb metaDb = sessionControllerOther.getMetaDbInstance();
      String postLoginHandler = null;
      try {
         String key = "MAIN_MODULE_MANAGEMENT/roi/control/loginlogouthandler";
         String[] bundles = metaDb.listSimplePropertyBundle(key);
         for (int i = 0; i < bundles.length; i++) {
            postLoginHandler = metaDb.getSimplePropertyValue(key + "/" + bundles[i] + "/LoginLogoutHandlerClass")[0];
            if (postLoginHandler != null) {
               LoginLogoutHandler plh = (LoginLogoutHandler) Class.forName(postLoginHandler).newInstance();
               handlers.add(plh);
            }
         }
      } catch (Exception e) {
         Log.debug(e);
      }
      return handlers;
   }

   /**
    * Checks whether the login user of the given session may use the role <code>roleName</code>.
    * 
    * @return can the assigned user use role <code>roleName</code>
    */
   private boolean checkRole(SessionController sessionController, String roleName) throws Exception {
      DirectoryUserObjectClientBean user = sessionController.getLoginUser();
      DirectoryGroupObjectClientBean assosiatedRoles = null;
      try {
         // A failure to read the associated roles is only logged; the checks below then run
         // without the allowed-roles group.
         assosiatedRoles = (DirectoryGroupObjectClientBean) user.getAssociatedRoles();
      } catch (Exception e) {
         System.err.println("Associated Roles could not be retrieved...");
       
      }
      // An admin-enabled login user may use any role.
      if (user.getAdminenabled()) {
          return true;
      }
      
      DirectoryUserObjectClientBean defaultRole = (DirectoryUserObjectClientBean) user.getDefaultRole();

      // Without a default role no role is accepted.
      if (defaultRole == null) {
          System.err.println("\n\n---------------------------------------------\n\n    Fehler beim Lesen der Defaultrolle \n\n--------------------------------------------------\n");
          return false;
      }
      if (defaultRole.getName().equalsIgnoreCase(roleName)) {
         return true;
      }
      if (assosiatedRoles != null) {
         // Only members that are user objects count as roles, and their names are compared
         // case-insensitively.
         DirectoryObjectClientBean[] allRoles = assosiatedRoles.getAllUserMembers();
         if (allRoles != null) {
            int len = allRoles.length;
            for (int i = 0; i < len; i++) {
               if ((allRoles[i] != null) && (allRoles[i] instanceof DirectoryUserObjectClientBean)) {
                  if (allRoles[i].getName().equalsIgnoreCase(roleName)) {
                     return true;
                  }
               }
            }
         }
      }
      System.err.println("\n\n---------------------------------------------\n\n" + "Achtung die Rolle : '" + roleName + "' ist nicht in der \n" +
            "Gruppe der erlaubten Rollen (" + ((assosiatedRoles == null) ? "kein Recht, die Gruppe zu holen" : assosiatedRoles.getName()) + ")f\u00fcr diesen User (" + user.getName() + ")\n\n" + "--------------------------------------------------\n");
      return false;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getIsInLogin                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public boolean getIsInLogin() {
      // True only while init runs its login phase, before the remote session is open.
      return isInLogin;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getInternalObjectByPrimaryKey                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public InternalObjectClientBean getInternalObjectByPrimaryKey(DbPrimaryKey pk) throws Exception {
      isConnected();
      InternalObjectClientBean cb = getSystemSessionRemote().getInternalObjectByPrimaryKey(this, pk);
      return cb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getDataBaseObjectByPrimaryKey                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public DataBaseObjectClientBean getDataBaseObjectByPrimaryKey(DbPrimaryKey pk) throws Exception {
      isConnected();
      return getSystemSessionRemote().getDataBaseObjectByPrimaryKey(this, pk);
   }

   public static SessionController connect(CredentialObject credential) throws Exception {
      // Defaults: unlock event on, logging off.
      return connect(credential, true);
   }

   public static SessionController connect(CredentialObject credential, boolean sendUnlockEvent) throws Exception {
      // Defaults logging to off.
      return connect(credential, sendUnlockEvent, false);
   }

   //+----------------------------------------------------------------------------------------------+
   //| connect                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public static SessionController connect(CredentialObject credential, boolean sendUnlockEvent, boolean logging) throws Exception {
      // Login runs init first, then, when sendUnlockEvent is true, creates the session info
      // record. When the credential carries an IP, network access settings are applied. When
      // sendUnlockEvent is true, each login handler runs in turn and the first handler that
      // returns false disconnects the session and makes connect throw. Naming, create and remote
      // exceptions go to handleException; any other exception is printed and rethrown.
      SessionController sessionController = null;
      try {
         sessionController = new SessionController();
         if (logging) {
            sessionController.enableLogging();
         }
         sessionController.init(credential, sendUnlockEvent);
         SessionInfoObjectClientBean sessionInfo = null;
         if (sendUnlockEvent) { // for system it could be false 
            sessionInfo = sessionController.createSessionInfoObject(sessionController, credential);
         }
         if (credential.getIp() != null) {
            NetworkAccessControllerUtils nacUtils = new NetworkAccessControllerUtils(sessionController, null);
            nacUtils.handleNetworkAccessSettings();
         }
         if (sendUnlockEvent) {
            List<LoginLogoutHandler> handlers = getLoginLogoutHandler(sessionController);
            if (!handlers.isEmpty()) {
               for (int i = 0; i < handlers.size(); i++) {
                  LoginLogoutHandler plh = handlers.get(i);
                  if (!plh.postLogin(sessionController, credential, sessionInfo)) {
                     // unlock session
                     sessionController.disconnect();
                     throw new Exception("login not allowed through PostLoginHandler");
                  }
               }
            }
         }
      } catch (NamingException e) {
         System.err.println("Error at Login");
         ExceptionUtils.handleException(e);
      } catch (CreateException e) {
         System.err.println("Error at Login");
         ExceptionUtils.handleException(e);
      } catch (RemoteException e) {
         System.err.println("Error at Login");
         ExceptionUtils.handleException(e);
      } catch (Exception e) {
         e.printStackTrace();
         throw e;
      }
      return sessionController;
   }

   public void reconnect(CredentialObject credential) throws Exception {
      // Defaults to sending the unlock event.
      reconnect(credential, true);
   }

   public void reconnectIfNeeded() throws Exception {
      logWhenEnabled("in reconnectIfNeeded");
      // With logging on, a thrown and caught exception prints the caller's stack trace for
      // diagnosis; it does not stop the call.
      if (loggingEnabled) {
         try {
            throw new Exception("reconnectIfNeeded: " + sessionId);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      reconnectIfNeeded(true);
   }

   public void reconnectIfNeeded(boolean sendUnlockEvent) throws Exception {
      boolean reconnect = false;
      try {
         // Clearing isInLogin makes isConnected run its real check instead of returning early; any
         // exception from it triggers a reconnect.
         isInLogin = false;
         isConnected();
         logWhenEnabled("isConnected: true");
      } catch (Exception e) {
         logWhenEnabled("isConnected: false");
         reconnect = true;
      }
      if (reconnect) {
         logWhenEnabled("do a reconnect");
         // The user named roi with a non-null password gets the system password from RoiProperties
         // before reconnecting.
         if (credential.getUserName().equalsIgnoreCase("roi") && (credential.getPassWord() != null)) {
            RoiProperties rp = new RoiProperties();
            credential.setPassWord(rp.getRoiSystemPassword());
         }
         reconnect(credential, sendUnlockEvent);
      }
   }

   public void reconnect(CredentialObject credential, boolean sendUnlockEvent) throws Exception {
      if (disabled) {
         throw new Exception("Not reconnecting disabled session: " + sessionId);
      }
      String threadName = Thread.currentThread().getName();
      // The first thread takes the write lock and reconnects. A thread arriving during that
      // reconnect fails tryLock and blocks on the read lock until the writer releases it, then
      // returns without checking whether the reconnect succeeded.
      if (reconnectLock.writeLock().tryLock()) {
         try {
            Log.info(threadName + " reconnecting session " + sessionId + "...");
            doReconnect(credential, sendUnlockEvent);
            Log.info(threadName + " reconnected session " + sessionId);
         } finally {
            reconnectLock.writeLock().unlock();
         }
      } else {
         Log.info(threadName + " waiting for session " + sessionId + " to be reconnected...");
         reconnectLock.readLock().lock();
         try {
            Log.info(threadName + " finished waiting, session " + sessionId + " is reconnected");
         } finally {
            reconnectLock.readLock().unlock();
         }
      }
   }

   private void doReconnect(CredentialObject credential, boolean sendUnlockEvent) throws Exception {
      System.err.println("reconnecting: old SessionId: " + sessionId);
      try {
         // Resets the per-login state to constructor defaults so that init starts clean: sessionId
         // 1 gives a fresh sequence id, a null remote makes a new system session bean, and admin
         // mode and the session caches are dropped. The credential, the class and attribute
         // tables, the login user and role objects, initialSessionId and the locale are kept.
         checkAccessUser = null;
         mainSessionController = null;
         systemSessionRemote = null;
         isInLogin = false;
         isInInit = false;
         userIsInitialized = false;
         roleIsInitialized = false;
         adminEnabled = false;
         sessionId = new Long(1);
         secureSessionId = null;
         subSessionId = null;
         isSessionInfoCreated = false;
         timeDiffServerClient = 0;
         lastAccessTimeTrue = lastAccessTimeFalse = new Date().getTime();
         isContainerConnectedInterval = -1;
         sequenceRemote = null;
         myRootFolderId = null;
         roleId = null;
         loginUserId = null;
         globalRootFolder = null;
         sessionCache = null;
         metaDb = null;
         metaDbSessionKey = null;
         // Only naming, create and remote exceptions are caught below; any other exception from
         // init or from creating the session info record reaches reconnect's caller.
         init(credential, sendUnlockEvent);
         if (sendUnlockEvent) {
            createSessionInfoObject(this, credential);
         }
         System.err.println("reconnected: new SessionId: " + sessionId);
      } catch (NamingException e) {
         System.err.println("Error at Login");
         ExceptionUtils.handleException(e);
      } catch (CreateException e) {
         System.err.println("Error at Login");
         ExceptionUtils.handleException(e);
      } catch (RemoteException e) {
         System.err.println("Error at Login");
         ExceptionUtils.handleException(e);
      }
   }

   //+----------------------------------------------------------------------------------------------+
   //| getFormatByFileName                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public FormatObjectClientBean getFormatByFileName(String fileName) throws Exception {
      // The extension is the text after the last dot, so "report.tar.gz" gives "gz". A name
      // without a dot passes null to the remote lookup.
      String extension = null;
      if (fileName.indexOf(".") >= 0) {
         extension = fileName.substring(fileName.lastIndexOf(".") + 1);
      }
      return getSystemSessionRemote().getFormatByExtension(this, extension);
   }

   //+----------------------------------------------------------------------------------------------+
   //| getFormatByMimeType                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public FormatObjectClientBean getFormatByMimeType(String mimeType) throws Exception {
      // Looks in the per-session bean cache first, then in the static id cache, and only then asks
      // the server. A hit in the id cache loads the format as an internal object by id; -1 in the
      // id cache returns null without a remote call.
      FormatObjectClientBean format = localFormatCache.get(mimeType);
      if (format == null) {
         Long id = formatCache.get(mimeType);
         if (id == null) {
            format = getSystemSessionRemote().getFormatByMimeType(this, mimeType);
            if (format != null) {
               formatCache.put(mimeType, format.getId());
               localFormatCache.put(mimeType, format);
            } else {
               // put a dummy Id
               formatCache.put(mimeType, -1l);
            }
            return format;
         } else {
            if (id.longValue() != -1) {
               format = (FormatObjectClientBean) getInternalObjectById(id);
               localFormatCache.put(mimeType, format);
               return format;
            } else {
               return null;
            }
         }
      } else {
         return format;
      }
   }

   //+----------------------------------------------------------------------------------------------+
   //| isConnected                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void isConnected() throws Exception {
      // Defaults to a check that keeps the session alive.
      isConnected(true);
   }

   public void isConnected(boolean keepSessionAlive) throws Exception {
      try {
         // Each failure inside this try block, including the disconnected and expired cases, goes
         // through handleException.
         if (disconnected) {
            if (loggingEnabled) {
               logWhenEnabled("isConnected: already disconnected");
            }
            ExceptionUtils.handleException("You are disconnected.", "valdator.roi.remote.exception.NotConnected", 32);
         }
         if (isInLogin) {
            if (loggingEnabled) {
               logWhenEnabled("isInLogin");
            }
            return;
         }

         // The interval is read from RoiProperties once and kept until doReconnect resets it.
         if (isContainerConnectedInterval == -1) {
            RoiProperties rp = new RoiProperties();
            isContainerConnectedInterval = rp.getIsContainerConnectedInterval();
            System.err.println("isContainerConnectedInterval :"+isContainerConnectedInterval);
         }
         long lastAccessTime = -1;

         // Keep-alive and non-keep-alive checks are throttled by separate timestamps, so a
         // non-keep-alive poll does not skip a keep-alive check that is due, or the other way
         // round.
         if (keepSessionAlive) {
            lastAccessTime = lastAccessTimeTrue;
         } else {
            lastAccessTime = lastAccessTimeFalse;
         }

         // Example: interval 60,000, last check at 1,000,000 and adjusted now 1,050,000 give
         // 50,000, so the body is skipped; at 1,070,000 the difference is 70,000 and it runs.
         long actTime = System.currentTimeMillis() + timeDiffServerClient;
         if (loggingEnabled) {
            logWhenEnabled("isConnected: lastCheckTime: " + (actTime - lastAccessTime) + ", timediff: " + timeDiffServerClient);
            logWhenEnabled("lastAccessTime: " + lastAccessTime);
         }
         if (actTime - lastAccessTime > isContainerConnectedInterval) {
            // Synchronized so that concurrent callers do not both disconnect or extend the
            // deadline. Registering the web service session refreshes that cache entry, and the
            // deadline is compared with local time, without the server offset.
            synchronized (this) {
               System.err.println("actTime - lastAccessTime > isContainerConnectedInterval (" + sessionId + ", hashcode: " + hashCode() + "): " + (actTime - lastAccessTime) + " > " + isContainerConnectedInterval);
               getWebServiceSessionId();
               if (System.currentTimeMillis() > sessionDisconnectTime) {
                  try {
                     disconnect();
                  } catch (Exception ignored) {
                  }
                  ExceptionUtils.handleException("Not Connected", "valdator.roi.remote.exception.NotConnected", 32);
               }
               // Only keep-alive checks extend the deadline, so a session checked only with
               // keepSessionAlive false expires SESSION_TTL after its last keep-alive check.
               if (keepSessionAlive) {
                  sessionDisconnectTime = System.currentTimeMillis() + SESSION_TTL;
               }
               lastAccessTime = actTime;
               if (keepSessionAlive) {
                  lastAccessTimeTrue = lastAccessTime;
               } else {
                  lastAccessTimeFalse = lastAccessTime;
               }
               // The session info record is refreshed only for keep-alive checks and only after
               // startup initialization has finished.
               if (keepSessionAlive && StartupInitializer.isInitialized()) {
                  updateSessionInfoBeanDate();
               }
            }
         }
         // Re-registers the session when its cache entry is gone, for example after expiry, and
         // rebuilds the transient cache reference after deserialization.
         if (sessionCache == null) {
            sessionCache = getSessionCache();
         }
         if (sessionCache.get(sessionId) == null) {
            sessionCache.put(sessionId, this);
         }
      } catch (Exception e) {
         ExceptionUtils.handleException(e);
      }
   }

   public void logWhenEnabled(String msg) {
      if (loggingEnabled) {
         System.err.println(msg + ", sessionId: " + sessionId);
      }
   }

   //+----------------------------------------------------------------------------------------------+
   //| getUserNameByAliasName                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public String getUserNameByAliasName(String aliasName) throws Exception {
      return getSystemSessionRemote().getUserNameByAliasName(this, aliasName);
   }

   //+----------------------------------------------------------------------------------------------+
   //| getUserByName                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public DirectoryUserObjectClientBean getUserByName(String userName) throws Exception {
      // first it is checked whether or not the userID is an alias.
      String realUserName = getUserNameByAliasName(userName);
      DirectoryUserObjectClientBean duocb = null;

      if (realUserName != null) {
         ClassObjectClientBean co = getClassObject(DirectoryUserObjectClientBean.CLASS_NAME);
         // The name match is case-sensitive, and the first match is returned.
         SuperObjectClientBean[] soArr = getSuperObjectByAttribute(this, GlobalObjectClientBean.NAME_ATTRIBUTE,
               realUserName, false, co);
         if (soArr != null && soArr.length > 0) {
            duocb = (DirectoryUserObjectClientBean) soArr[0];
         }
      }
      return duocb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getGroupByName                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public DirectoryGroupObjectClientBean getGroupByName(String groupName) throws Exception {
      DirectoryGroupObjectClientBean dgocb = null;
      // Unlike getUserByName, no alias resolution happens; the first exact-name match is returned,
      // or null when the remote call returns null.
      SuperObjectClientBean[] soArr = getSuperObjectByAttribute(this, GlobalObjectClientBean.NAME_ATTRIBUTE, groupName,
            false, getClassObject(DirectoryGroupObjectClientBean.CLASS_NAME));
      if (soArr != null) {
         dgocb = (DirectoryGroupObjectClientBean) soArr[0];
      }
      return dgocb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getAllDirectoryUsers                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public DirectoryUserObjectClientBean[] getAllDirectoryUsers() throws Exception {
      DirectoryUserObjectClientBean[] duocb = null;
      // Queries the name attribute with a null value and casts each result; the method returns
      // null rather than an empty array when the remote call returns nothing.
      SuperObjectClientBean[] socb = getSuperObjectByAttribute(this, GlobalObjectClientBean.NAME_ATTRIBUTE, null,
            false, getClassObject(DirectoryUserObjectClientBean.CLASS_NAME));
      if (socb != null) {
         int len = socb.length;
         if (len > 0) {
            duocb = new DirectoryUserObjectClientBean[len];
            for (int i = 0; i < len; i++) {
               duocb[i] = (DirectoryUserObjectClientBean) socb[i];
            }
         }
      }
      return duocb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getAllDirectoryGroups                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public DirectoryGroupObjectClientBean[] getAllDirectoryGroups() throws Exception {
      DirectoryGroupObjectClientBean[] duocb = null;
      SuperObjectClientBean[] socb = getSuperObjectByAttribute(this, GlobalObjectClientBean.NAME_ATTRIBUTE, null,
            false, getClassObject(DirectoryGroupObjectClientBean.CLASS_NAME));
      if (socb != null) {
         int len = socb.length;
         if (len > 0) {
            duocb = new DirectoryGroupObjectClientBean[len];
            for (int i = 0; i < len; i++) {
               duocb[i] = (DirectoryGroupObjectClientBean) socb[i];
            }
         }
      }
      return duocb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getAllAcl                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public AccessControlListObjectClientBean[] getAllAcl() throws Exception {
      AccessControlListObjectClientBean[] allAcl = null;
      SuperObjectClientBean[] socb = getSuperObjectByAttribute(this, GlobalObjectClientBean.NAME_ATTRIBUTE, null,
            false, getClassObject(AccessControlListObjectClientBean.CLASS_NAME));

      if (socb != null) {
         int len = socb.length;
         if (len > 0) {
            allAcl = new AccessControlListObjectClientBean[len];
            for (int i = 0; i < len; i++) {
               allAcl[i] = (AccessControlListObjectClientBean) socb[i];
            }
         }
      }
      return allAcl;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getAclByName                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public AccessControlListObjectClientBean getAclByName(String name) throws Exception {
      // Looks up an ACL of the base ACL class.
      return getAclByName(name, AccessControlListObjectClientBean.CLASS_NAME);
   }

   public AccessControlListObjectClientBean getAclByName(String name, String classname) throws Exception {
      AccessControlListObjectClientBean aclocb = null;
      // The name match here ignores case, unlike the user, group and bundle lookups; the first
      // match is returned.
      SuperObjectClientBean[] soArr = getSuperObjectByAttribute(this, GlobalObjectClientBean.NAME_ATTRIBUTE, name,
            true, getClassObject(classname));
      if (soArr != null) {
         aclocb = (AccessControlListObjectClientBean) soArr[0];
      }
      return aclocb;
   }

   public CustomAclObjectClientBean getCustomAclByName(String name) throws Exception {
      // The name lookup searches the given subclass, so the cast matches the searched class.
      return (CustomAclObjectClientBean) getAclByName(name, CustomAclObjectClientBean.CLASS_NAME);
   }

   public SystemAclObjectClientBean getSystemAclByName(String name) throws Exception {
      return (SystemAclObjectClientBean) getAclByName(name, SystemAclObjectClientBean.CLASS_NAME);
   }

   //+----------------------------------------------------------------------------------------------+
   //| getPermissionBundleByName                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public PermissionBundleObjectClientBean getPermissionBundleByName(String name) throws Exception {
      PermissionBundleObjectClientBean pblocb = null;
      // Exact, case-sensitive name match; the first result is returned.
      SuperObjectClientBean[] soArr = getSuperObjectByAttribute(this, GlobalObjectClientBean.NAME_ATTRIBUTE, name,
            false, getClassObject(PermissionBundleObjectClientBean.CLASS_NAME));
      if (soArr != null) {
         pblocb = (PermissionBundleObjectClientBean) soArr[0];
      }
      return pblocb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getPropertyBundleByName                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public PropertyBundleObjectClientBean getPropertyBundleByName(String name) throws Exception {
      // Checks the shared property bundle cache before querying. Only found bundles are cached, so
      // a name that does not exist is queried again on each call.
      PropertyBundleCache cache = PropertyBundleCache.getInstance(this);
      PropertyBundleObjectClientBean pbocb = cache.getPropertyBundleFromCache(name);
      if (pbocb == null) {
         SuperObjectClientBean[] soArr =
               getSuperObjectByAttribute(this, GlobalObjectClientBean.NAME_ATTRIBUTE, name, false,
                     getClassObject(PropertyBundleObjectClientBean.CLASS_NAME));
         if (soArr != null) {
            pbocb = (PropertyBundleObjectClientBean) soArr[0];
         }
         if (pbocb != null) {
            cache.putPropertyBundleToCache(name, pbocb);
         }
      }
      return pbocb;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getSuperObjectByAttribute                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public SuperObjectClientBean[] getSuperObjectByAttribute(SessionController sessionController, String attributeName,
         Object value, boolean ignoreCase, ClassObjectClientBean classObject) throws Exception {
      // Returns null without a remote call when the class object is null, for example when
      // getClassObject did not find the class. The remote call receives this instance, not the
      // passed session controller, whereas the two overloads below pass theirs on.
      if (classObject != null) {
         return getSystemSessionRemote().getSuperObjectByAttribute(this, attributeName, value, ignoreCase, classObject);
      }
      return null;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getSuperObjectByAttributes                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public SuperObjectClientBean[] getSuperObjectByAttributes(SessionController sessionController,
         ClassObjectClientBean classObject, String[] attributeName, Object[] value, int[] qualification,
         boolean[] ignorecase, int[] clause, String[] sortAttribute, int[] sortOrder) throws Exception {
      // The arrays are passed to the remote bean unchanged, one entry per criterion, together with
      // the sort attributes and orders.
      if (classObject != null) {
         return getSystemSessionRemote().getSuperObjectByAttributes(sessionController, classObject, attributeName,
               value, qualification, ignorecase, clause, sortAttribute, sortOrder);
      }
      return null;
   }

   public SuperObjectClientBean[] getSuperObjectByAttribute(SessionController sessionController, String attributeName,
         Object value, boolean ignoreCase, String operator, ClassObjectClientBean classObject) throws Exception {
      if (classObject != null) {
         return getSystemSessionRemote().getSuperObjectByAttribute(sessionController, attributeName, value, ignoreCase,
               operator, classObject);
      }
      return null;
   }

   //+----------------------------------------------------------------------------------------------+
   //| initDirectoryUserObject                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void initDirectoryUserObject(String userName) throws Exception {
      // The guard is set before the lookup, so a failed lookup still blocks a second call. A
      // locked user is refused unless the name is roi, ignoring case.
      if (!userIsInitialized) {
         userIsInitialized = true;
         DirectoryUserObjectClientBean user = getUserByName(userName);

         if (user.isLocked() && !"roi".equalsIgnoreCase(userName)) {
            ExceptionUtils.handleException("User " + userName + " is locked.",
                  "valdator.roi.remote.exception.UserIsLocked", 204);
         } else {
            long time = System.currentTimeMillis();
            setLoginUser(user);
            long time1 = System.currentTimeMillis();
            System.err.println("Time setDirectoryUserObject: " + (time1 - time));
         }
      } else {
         ExceptionUtils.handleException("User has already been initialized.",
               "valdator.roi.remote.exception.UserIsInitialized", 205);
      }
   }

   //+----------------------------------------------------------------------------------------------+
   //| createDirectoryUserAcl                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public AccessControlListObjectClientBean createDirectoryUserAcl(DirectoryUserObjectClientBean user, String prefix)
      throws Exception {
      // Defaults the permission to null, which createDirectoryObjectAcl maps to PERMISSION_ALL.
      return createDirectoryUserAcl(user, prefix, null);
   }
   public AccessControlListObjectClientBean createDirectoryUserAcl(DirectoryUserObjectClientBean user, String prefix,
         String permission) throws Exception {
      return createDirectoryObjectAcl(user, prefix, permission);
   }

   //+----------------------------------------------------------------------------------------------+
   //| createDirectoryObjectAcl                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public AccessControlListObjectClientBean createDirectoryObjectAcl(DirectoryObjectClientBean directoryObject,
         String prefix, String permission) throws Exception {
      // Any directory object that is not a group is treated as a user for the ACL name prefix.
      boolean isUser = true;
      if (directoryObject instanceof DirectoryGroupObjectClientBean) {
         isUser = false;
      }
      // An existing ACL with the derived name is returned as is, whatever its permissions; the
      // permission argument only matters when a new ACL is built.
      AccessControlListObjectClientBean acl = getDirectoryObjectAcl(directoryObject, prefix, isUser);
      if (acl == null) {
         AccessControlListObjectClientBeanDefinition aclDef = new AccessControlListObjectClientBeanDefinition(this);
         String aclPrefix = isUser ? "ACL_USER_" : "ACL_GROUP_";
         // Example: a user with UUID u1, prefix "X" and permission "READ" gives an ACL named
         // "ACL_USER_X_u1" with one granted entry holding the AG_PB_READ bundle; a group gives
         // "ACL_GROUP_X_u1".
         aclDef.setName(aclPrefix + prefix + "_" + directoryObject.getUUID());
         AccessControlEntryObjectClientBeanDefinition ace = new AccessControlEntryObjectClientBeanDefinition(this);
         ace.setGranted(true);
         ace.setGrantee(directoryObject);
         ace.setGrantee(directoryObject);
         String permissionBundle = null;
         // Null maps to the ALL bundle; any name outside ALL, PROTECTED, READ, CHECK_OUT and WRITE
         // throws before anything is created.
         if (permission == null) {
            permissionBundle = PERMISSION_ALL;
         } else if (permission.equals("ALL")) {
            permissionBundle = PERMISSION_ALL;
         } else if (permission.equals("PROTECTED")) {
            permissionBundle = PERMISSION_PROTECTED;
         } else if (permission.equals("READ")) {
            permissionBundle = PERMISSION_READ;
         } else if (permission.equals("CHECK_OUT")) {
            permissionBundle = PERMISSION_CHECK_OUT;
         } else if (permission.equals("WRITE")) {
            permissionBundle = PERMISSION_WRITE;
         }
         else
            throw new Exception("Permisson: " + permission + " not found"); 

         PermissionBundleObjectClientBean pb = getPermissionBundleByName(permissionBundle);
         ace.addPermissionBundle(pb);
         aclDef.addGranteeOrRevokeeAceDefinition(ace);
         acl = (AccessControlListObjectClientBean) createGlobalObject(aclDef);
      }
      return acl;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getDirectoryUserAcl                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public AccessControlListObjectClientBean getDirectoryUserAcl(DirectoryUserObjectClientBean user, String prefix)
         throws Exception {
      // Builds the same name as createDirectoryObjectAcl; the lookup ignores case.
      return getDirectoryObjectAcl(user, prefix, true);
   }

   //+----------------------------------------------------------------------------------------------+
   //| getDirectoryObjectAcl                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public AccessControlListObjectClientBean getDirectoryObjectAcl(DirectoryObjectClientBean directoryObject,
         String prefix, boolean isUser) throws Exception {
      // The prefix and UUID form the name "ACL_USER_"/"ACL_GROUP_" plus prefix, "_" and UUID.
      String aclPrefix = isUser ? "ACL_USER_" : "ACL_GROUP_";
      AccessControlListObjectClientBean acl = getAclByName(aclPrefix + prefix + "_" + directoryObject.getUUID());
      return acl;
   }

   //+----------------------------------------------------------------------------------------------+
   //| deleteDirectoryUserAcl                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void deleteDirectoryUserAcl(DirectoryUserObjectClientBean user, String prefix) throws Exception {
      // Deletes the user's ACL only when getScopeAclCount reports zero for it. The ACL must exist,
      // since the result of the lookup is used without a null check.
      AccessControlListObjectClientBean acl = getAclByName("ACL_USER_" + prefix + "_" + user.getUUID());
      if (getScopeAclCount(acl) == 0) {
         acl.delete();
      }
   }

   //+----------------------------------------------------------------------------------------------+
   //| isWorldGroup                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public boolean isWorldGroup(DirectoryObjectClientBean group) throws Exception {
      // Decides by comparing the group's id with WORLD_GROUP, not by name.
      return group.getId().longValue() == WORLD_GROUP;
   }

   //+----------------------------------------------------------------------------------------------+
   //| resolveAffectedAcls                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void resolveAffectedAcls(DirectoryGroupObjectClientBean group) throws Exception {
      // The resolver first collects the ACLs affected by the group, then applies the changes in
      // execute.
      AclUserResolver res = new AclUserResolver(this);
      res.resolveAffectedAcls(group);
      res.execute(this);
   }

   //+----------------------------------------------------------------------------------------------+
   //| resolveAcl                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void resolveAcl(AccessControlListObjectClientBean acl) throws Exception {
      // Same two steps, collect then execute, for a single ACL.
      AclUserResolver res = new AclUserResolver(this);
      res.resolveAcl(acl);
      res.execute(this);
   }

   //+----------------------------------------------------------------------------------------------+
   //| resolveAdminAffectedAcls                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void resolveAdminAffectedAcls() throws Exception {
      // Delegates to the resolver in a single call, without the separate execute step used above.
      AclUserResolver res = new AclUserResolver(this);
      res.resolveAdminAffectedAcls(this);
   }

   //+----------------------------------------------------------------------------------------------+
   //| removeAdminAffectedAcls                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void removeAdminAffectedAcls(DirectoryUserObjectClientBean user) throws Exception {
      AclUserResolver res = new AclUserResolver(this);
      res.removeAdminAffectedAcls(this, user);
   }

   //+----------------------------------------------------------------------------------------------+
   //| setAdministrationModeEnabledDisabled                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void setAdministrationModeEnabledDisabled(boolean ae, Object callerClass) throws Exception {
      // Only code running inside FolderObjectEJB, SystemSessionEJB or AclUserResolver may toggle
      // admin mode; any other caller object gets a NoAdminAccess error.
      if (callerClass instanceof FolderObjectEJB || callerClass instanceof SystemSessionEJB
            || callerClass instanceof AclUserResolver) {
         setAdminEnabled(ae);
      } else {
         ExceptionUtils.handleException("The given function may not set the admin mode.",
               "valdator.roi.remote.exception.NoAdminAccess", 22);
      }
   }

   //+----------------------------------------------------------------------------------------------+
   //| setAdministrationModeEnabled2Disabled                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public boolean setAdministrationModeEnabled2Disabled(boolean ae, Object callerClass) throws Exception {
      // Returns whether admin mode was off before the call, computed before switching, so a caller
      // can restore the old state. Example: admin off, call with true gives true, and the caller
      // later switches it back off.
      boolean b = !isAdminEnabled();
      if (callerClass instanceof FolderObjectEJB || callerClass instanceof SystemSessionEJB
            || callerClass instanceof AclUserResolver) {
         setAdminEnabled(ae);
      } else {
         ExceptionUtils.handleException("The given function may not set the admin mode.",
               "valdator.roi.remote.exception.NoAdminAccess", 22);
      }
      return b;
   }

   //+----------------------------------------------------------------------------------------------+
   //| isAdminEnabled                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public boolean isAdminEnabled() {
      return adminEnabled;
   }

   public boolean isMainAdmin() {
      try {
         // Compares the login user's id with a fixed id; any error, such as a missing login user,
         // gives false.
         return Long.valueOf(11000l).equals(getLoginUserId());
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   //+----------------------------------------------------------------------------------------------+
   //| clone                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public SessionController clone(SystemSessionEJB systemSessionEJB) throws Exception {
      // Builds a copy that shares this session's caches and its current remote bean; admin mode is
      // added when the EJB's admin flag is set.
      return new SessionController(systemSessionEJB, systemSessionRemote, this);
   }

   //+----------------------------------------------------------------------------------------------+
   //| createUser                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public DirectoryUserObjectClientBean createUser(UserManagerBean userManagerBean) throws Exception {
      isConnected();
      // Uses the remote field directly, so it must have been created, which init does.
      return systemSessionRemote.createUser(this, userManagerBean);
   }

   //+----------------------------------------------------------------------------------------------+
   //| getEventAssistanceList                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public ArrayList getEventAssistanceList(int amount, String[] classNames, long after) throws Exception {
      isConnected();
      return systemSessionRemote.getEventAssistanceList(this, classNames, amount, after);
   }

   public ArrayList getEventAssistanceList(int amount, String[] classNames, String eventType) throws Exception {
      // Passes 0 as the after value and does not pass eventType on.
      return getEventAssistanceList(amount, classNames, 0);
   }

   public ArrayList getEventAssistanceList(int amount) throws Exception {
      return getEventAssistanceList(amount, null, 0);
   }

   //+----------------------------------------------------------------------------------------------+
   //| setEventAssistanceEntryRead                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void setEventAssistanceEntryRead(Long objectId) throws Exception {
      isConnected();
      systemSessionRemote.setEventAssistanceEntryRead(this, objectId);
   }

   //+----------------------------------------------------------------------------------------------+
   //| setEventAssistanceEntryUnRead                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void setEventAssistanceEntryUnRead(Long objectId) throws Exception {
      isConnected();
      systemSessionRemote.setEventAssistanceEntryUnRead(this, objectId);
   }

   //+----------------------------------------------------------------------------------------------+
   //| setEventAssistanceAllRead                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void setEventAssistanceAllRead() throws Exception {
      isConnected();
      systemSessionRemote.setEventAssistanceAllRead(this);
   }

   //+----------------------------------------------------------------------------------------------+
   //| eventAssistanceDeleteExpirationObjects                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void eventAssistanceDeleteExpirationObjects() throws Exception {
      isConnected();
      systemSessionRemote.eventAssistanceDeleteExpirationObjects(this);
   } 

   public boolean isFolder(SuperObjectClientBean clientBean) {
      boolean bRet = false;
      try {
         // True only for folder beans whose isFolder flag is set; any exception while reading the
         // flag gives false.
         if (clientBean instanceof FolderObjectClientBean) {
            bRet = ((FolderObjectClientBean) clientBean).getIsFolder();
         }
      } catch (Exception sqle) {
      }
      return bRet;
   }

   public boolean isDocument(SuperObjectClientBean clientBean) {
      boolean bRet = false;
      try {
         // A type check only; null gives false.
         bRet = (clientBean instanceof ContentInterface);
      } catch (Exception sqle) {
      }
      return bRet;
   }

   public boolean isDownloadDocument(SuperObjectClientBean clientBean) {
      boolean bRet = false;
      try {
         // Files and folder documents count as downloadable, except mail objects, which are
         // excluded even when they match one of those types.
         if ((clientBean instanceof FileObjectClientBean || clientBean instanceof FolderDocumentObjectClientBean) &&
               !(clientBean instanceof MailObjectClientBean)) {
            bRet = true;
         }
      } catch (Exception sqle) {
      }
      return bRet;
   }
   
   public boolean isLegalMailAttachment(SuperObjectClientBean clientBean) {
      boolean bRet = false;
      if (clientBean != null) {
         try {
            // Builds the allowed-class set from MetaDb on each call, upper-casing both the
            // configured names and the object's class name, so the match ignores case. A MetaDb
            // error leaves the set empty, and any other error gives false.
            String className = clientBean.getClassName().toUpperCase();
            Hashtable<String, String> legalMailAttachmentHash = new Hashtable<String, String>();
            try {
               MetaDb metaDb = getMetaDbInstance(); 
               String[] sArray = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/mail/AllowedMailAttachmentObjects");
               if (sArray != null) {
                  String s;
                  int len = sArray.length;
                  for (int i = 0; i < len; i++) {
                     s = sArray[i];
                     if (s != null) {
                        s = s.toUpperCase();
                        if (!legalMailAttachmentHash.containsKey(s)) {
                           legalMailAttachmentHash.put(s, "");
                        }
                     }
                  }
               }
            }
            catch (MetaDbException ignored) {}
            
            
            if (legalMailAttachmentHash.containsKey(className)) {
               bRet = true;
            }
         } catch (Exception sqle) {
         }
      }
      return bRet;
   }
   

   public boolean isFile(SuperObjectClientBean clientBean) {
      boolean bRet = false;
      if (clientBean != null) {
         try {
            // Same matching as isLegalMailAttachment, but the configured names come from
            // MetaDbSuperCache under the IsFile path.
            String className = clientBean.getClassName().toUpperCase();
            Hashtable<String, String> isFileHash = new Hashtable<String, String>();
            String[] sArray = MetaDbSuperCache.getSimplePropertyValues(this, "MAIN_MODULE_MANAGEMENT/roi/control/IsFile");
            if (sArray != null) {
               int len = sArray.length;
               for (int i = 0; i < len; i++) {
                  String s = sArray[i];
                  if (s != null) {
                     s = s.toUpperCase();
                     if (!isFileHash.containsKey(s)) {
                        isFileHash.put(s, "");
                     }
                  }
               }
            }
            if (isFileHash.containsKey(className)) {
               bRet = true;
            }
         } catch (Exception sqle) {
         }
      }
      return bRet;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getSequenceId                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public Long getSequenceId() throws Exception {
      Long seqId = null;
      // While sessionId is still 1, which is the case during init, the id comes from the remote
      // sequence entity; afterwards it comes from the in-memory SequenceIdController.
      if (sessionId.longValue() == 1) {
         try {
            if (sequenceRemote == null) {
               RoiSequenceIdEntityHome rsieh = (RoiSequenceIdEntityHome) EJBHomeHolder.getHome("ejb/RoiSequenceIdEntity");
               DbRoiSequencePrimaryKey pk = new DbRoiSequencePrimaryKey();
               pk.setSequnceIdentifier("ROI_SEQUENCE");
               sequenceRemote = rsieh.findByPrimaryKey(pk);
            }
            seqId = sequenceRemote.getSequenceId(1);
         } catch (Exception e) {
            ExceptionUtils.handleException(e);
         }
      } else {
         // getInstance runs before the static getSequenceId call so that the controller exists.
         SequenceIdController.getInstance();
         seqId = SequenceIdController.getSequenceId();
      }
      return seqId;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getSequenceIdOld                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public Long getSequenceIdOld(Connection conn) throws Exception {
      try {
         // Draws the next count of the ROI_SEQUENCE sequence from the OpenSymphony sequence
         // generator bean.
         SequenceGeneratorHome sgh = (SequenceGeneratorHome) EJBHomeHolder.getHome("SequenceGenerator");
         SequenceGenerator sg = sgh.create();
         return new Long(sg.getCount("ROI_SEQUENCE"));
      } catch (Exception e) {
         ExceptionUtils.handleException(e);
      }
      return null;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getSubSessionId                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public Long getSubSessionId() {
      // Null after disconnect and after doReconnect.
      return subSessionId;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getInitialSessionId                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public Long getInitialSessionId() {
      return initialSessionId;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getSessionId                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public Long getSessionId() {
      return sessionId;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getSecureSessionId                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public String getSecureSessionId() {
      return secureSessionId;
   }

   //+----------------------------------------------------------------------------------------------+
   //| disconnect                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void disconnect() throws Exception {
      // A second call returns at once. The unlock service is called with the old id before
      // sessionId is reset, and disconnected is set only as the last step, so if an earlier step
      // throws, a later call runs the whole sequence again. The entry in the shared session cache
      // is left for the cache callback to handle.
      if (disconnected) {
         return;
      }
      System.err.println("sessionController.disconnect(): " + sessionId + ", hashcode: " + hashCode());
      SessionUnLockService.unlock(sessionId);
      sessionObjectCache.clear();
      sessionObjectCache = null;
      systemSessionRemote.remove();
      userIsInitialized = false;
      adminEnabled = false;
      lastAccessTimeTrue = -1;
      lastAccessTimeFalse = -1;
      sessionId = new Long(1);
      secureSessionId = null;
      subSessionId = null;
      disconnected = true;
   }

   public void disable() throws Exception {
      // Setting disabled first makes any later reconnect throw.
      disabled = true;
      disconnect();
   }
   
   /**
    * Creates a new index remote bean on each call; none is cached.
    */
   private RoiIndexRemote getRoiIndexRemote() throws Exception {
      try {
         RoiIndexHome home = (RoiIndexHome) EJBHomeHolder.getHome("ejb/RoiIndex");
         return home.create();
      } catch (Exception e) {
         ExceptionUtils.handleException(e);
         return null;
      }
   }

   //+----------------------------------------------------------------------------------------------+
   //| buildIndex                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public boolean buildIndex(TextIndexAmountBean maxDocuments, String indexName) throws Exception {
      System.out.println("buildIndex: adminEnabled: " + isAdminEnabled() + ", loginName: " + getLoginUser().getName() + ", sessionId: " + sessionId + ", hashCode: " + hashCode() + ", isInLogin: " + isInLogin);
      // Requires admin mode and the login user named roi; otherwise a NoAdminAccess error, and
      // false if handleException returns.
      if (isAdminEnabled() && getLoginUser().getName().equalsIgnoreCase("roi")) {
         return getRoiIndexRemote().buildIndex(this, maxDocuments, indexName);
      } else {
         ExceptionUtils.handleException("You need admin access", "valdator.roi.remote.exception.NoAdminAccess", 22);
      }
      return false;
   }

   public AdvancedSearchQuery prepareAdvancedSearch(String query) throws Exception {
      // No admin check is made for search preparation.
      return getRoiIndexRemote().prepareAdvancedSearch(this, query);
   }

   //+----------------------------------------------------------------------------------------------+
   //| getNextIdsForIndexing                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public List<IndexObjectHolder> getNextIdsForIndexing(int maxDocuments, String indexName, String tableName,
                                                        boolean inIndexMode) throws Exception {
      // The same admin-and-roi gate as buildIndex; null if handleException returns.
      if (isAdminEnabled() && getLoginUser().getName().equalsIgnoreCase("roi")) {
         return getRoiIndexRemote().getNextIdsForIndexing(this, maxDocuments, indexName, tableName, inIndexMode);
      } else {
         ExceptionUtils.handleException("You need admin access", "valdator.roi.remote.exception.NoAdminAccess", 22);
      }
      return null;
   }

   //+----------------------------------------------------------------------------------------------+
   //| cleanupIndexHash                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void cleanupIndexHash() throws java.rmi.RemoteException, java.lang.Exception {
      getRoiIndexRemote().cleanup(this);
   }

   //+----------------------------------------------------------------------------------------------+
   //| exportIndex                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void exportIndex(String indexName, boolean secondIndex) throws Exception {
      getRoiIndexRemote().exportIndex(this, indexName, secondIndex);
   }

   //+----------------------------------------------------------------------------------------------+
   //| exportFsIndex                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void exportFsIndex(SessionController sessionController, boolean secondIndex) throws Exception {
      // The remote call receives this instance, not the passed session controller.
      getRoiIndexRemote().exportFsIndex(this, secondIndex);
   }

   //+----------------------------------------------------------------------------------------------+
   //| closeGlobalIndexSearch                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void closeGlobalIndexSearch() throws Exception {
      getRoiIndexRemote().closeGlobalIndexSearch(this);
   }
   
   //+----------------------------------------------------------------------------------------------+
   //| importIndex                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void importIndex(String indexName, boolean secondIndex) throws Exception {
      getRoiIndexRemote().importIndex(this, indexName, secondIndex);
   }

   //+----------------------------------------------------------------------------------------------+
   //| optimize                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public boolean optimize(String indexName) throws Exception {
      // The same admin-and-roi gate as buildIndex.
      if (isAdminEnabled() && getLoginUser().getName().equalsIgnoreCase("roi")) {
         return getRoiIndexRemote().optimize(this, indexName);
      } else {
         ExceptionUtils.handleException("You need admin access", "valdator.roi.remote.exception.NoAdminAccess", 22);
      }
      return false;
   }

   public List<String> getIndexTerms(String field, String query, int maxAmount) throws Exception {
      return getRoiIndexRemote().getTerms(this, field, query, maxAmount);
   }
   
   //+----------------------------------------------------------------------------------------------+
   //| indexSearch                                                                                  
   //+----------------------------------------------------------------------------------------------+
   public Vector indexSearch(String queryString, int maxSearchResult) throws Exception {
      return indexSearch(queryString, maxSearchResult, false);
   }

   public Vector indexSearch(String queryString, int maxSearchResult, boolean withInfo) throws Exception {
      // Runs the search inside a RoiTransactionHandler transaction. After a successful end the
      // handler is set to null, so the finally block aborts only when the search or end failed;
      // errors from the abort are swallowed and the original exception is rethrown.
      Vector vRet = new Vector();

      RoiTransactionHandler rth = null;
      try {
         rth = new RoiTransactionHandler();
         rth.begin();
         vRet = getRoiIndexRemote().search(this, queryString, maxSearchResult, withInfo);
         rth.end();
         rth = null;
      } catch (Exception e) {
         // The rollback will be done in the finally statement
         throw e;
      } finally {

         try {
            if (rth != null) {
               // If is an rollback with an not active transaction, the
               // rollback throw an exception. 
               rth.abort();
            }
         } catch (Exception ee) {
         }
      }
      return vRet;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getAllTableCount                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public Hashtable getAllTableCount() throws Exception {
      return getSystemSessionRemote().getAllTableCount(this);
   }
   
   public SessionController getSessionController() throws Exception {
      // Returns the main session when one is set, otherwise this instance.
      return mainSessionController == null ? this : mainSessionController;
   }


   //+----------------------------------------------------------------------------------------------+
   //| getDirectoryUserFromEmailAddress                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public DirectoryUserObjectClientBean getDirectoryUserFromEmailAddress(String emailAddress) throws Exception {
      return getSystemSessionRemote().getDirectoryUserFromEmailAddress(this, emailAddress);
   }

   //+----------------------------------------------------------------------------------------------+
   //| getEmailAddressFromUser                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public EmailUserProfileObjectClientBean getEmailAddressFromUser(DirectoryUserObjectClientBean user) throws Exception {
      // Finds email profiles owned by the user and returns the first one, or null when the remote
      // call returns null.
      SuperObjectClientBean[] profiles = getSuperObjectByAttribute(this, GlobalObjectClientBean.OWNER_ATTRIBUTE, user,
            false, getClassObject(EmailUserProfileObjectClientBean.CLASS_NAME));
      if (profiles != null) {
         return (EmailUserProfileObjectClientBean) profiles[0];
      }
      return null;
   }

   //+----------------------------------------------------------------------------------------------+
   //| isObjectExistant                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public boolean isObjectExistant(String className, String name) throws Exception {
      return getSystemSessionRemote().isObjectExistant(this, className, name);
   }

   //+----------------------------------------------------------------------------------------------+
   //| getMyDeletedObjects                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public GlobalObjectClientBean[] getMyDeletedObjects() throws Exception {
      return getSystemSessionRemote().getMyDeletedObjects(this);
   }

   //+----------------------------------------------------------------------------------------------+
   //| getAllDeletedObjects                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public GlobalObjectClientBean[] getAllDeletedObjects() throws Exception {
      return getSystemSessionRemote().getAllDeletedObjects(this);
   }

   //+----------------------------------------------------------------------------------------------+
   //| getIndexCounter                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public int getIndexCounter() throws java.rmi.RemoteException, java.lang.Exception {
      // Admin only; returns -2 if handleException returns for a non-admin session.
      if (isAdminEnabled()) {
         return getSystemSessionRemote().getIndexCounter(this);
      } else {
         ExceptionUtils.handleException("You need admin access", "valdator.roi.remote.exception.NoAccess", 21);
      }
      return -2;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getFreeDBSize                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public long getFreeDBSize() throws Exception {
      // Admin only; returns -1 if handleException returns for a non-admin session.
      if (isAdminEnabled()) {
         return getSystemSessionRemote().getFreeDBSize(this);
      } else {
         ExceptionUtils.handleException("You need admin access", "valdator.roi.remote.exception.NoAccess", 21);
      }
      return -1;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getDBSize                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public long getDBSize() throws Exception {
      // Unlike getFreeDBSize, no admin check is made here.
      return getSystemSessionRemote().getDbSize(this);
   }

   public long getTotalDbSize() throws Exception {
      // Reads the configured total size from MetaDb; any failure, such as a missing entry or text
      // that is not a number, yields -1.
      long totalSize = -1;
      try {
         MetaDb metaDb = getMetaDbInstance(); 
         String s = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/dbsettings/TotalDbSize")[0];
          totalSize = Long.parseLong(s);
      } catch (Throwable ignored) { }
      return totalSize;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getAssociatedGroupOfDirectoryObject                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public AssociatedGroupOfDirectoryObject[] getAssociatedGroupOfDirectoryObject(DirectoryObjectClientBean directoryObject,
         int depth, boolean unique) throws Exception {
      AssociatedGroupOfDirectoryObject[] associatedGroupOfDirectoryObject = null;
      associatedGroupOfDirectoryObject = getSystemSessionRemote().getAssociatedGroupOfDirectoryObject(this,
            directoryObject, depth, unique);
      return associatedGroupOfDirectoryObject;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getAssociatedAclsOfDirectoryUser                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public AccessControlListObjectClientBean[] getAssociatedAclsOfDirectoryUser(
         DirectoryUserObjectClientBean directoryUserObject) throws Exception {
      AccessControlListObjectClientBean[] acls = null;
      // Admin only; returns null if handleException returns for a non-admin session.
      if (isAdminEnabled()) {
         acls = getSystemSessionRemote().getAssociatedAclsOfDirectoryUser(this, directoryUserObject);
      } else {
         ExceptionUtils.handleException("You need admin access", "valdator.roi.remote.exception.NoAccess", 21);
      }
      return acls;
   }

   //+----------------------------------------------------------------------------------------------+
   //| getAssociatedAclsOfDirectoryGroup                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public AccessControlListObjectClientBean[] getAssociatedAclsOfDirectoryGroup(
         DirectoryGroupObjectClientBean directoryGroupObject, boolean directOnly) throws Exception {
      AccessControlListObjectClientBean[] acls = null;
      // Admin only, like getAssociatedAclsOfDirectoryUser; directOnly is passed on to the remote
      // bean.
      if (isAdminEnabled()) {
         acls = getSystemSessionRemote().getAssociatedAclsOfDirectoryGroup(this, directoryGroupObject, directOnly);
      } else {
         ExceptionUtils.handleException("You need admin access", "valdator.roi.remote.exception.NoAccess", 21);
      }
      return acls;
   }

   public CredentialObject getCredential() {
      return credential;
   }

   ////////////////////////////// webservice support ///////////////////////////////
   private static GenericCache getSessionCache() {
      // A named cache shared by the JVM. The removal callback is installed once, by the first
      // caller that finds none set. When an entry is removed, an expired session is disconnected
      // and dropped. For a live session the callback vetoes the removal when the key is its
      // current id, and allows it for a key left over from before a reconnect. Example:
      // reconnected from 100 to 205, the entry under 100 is dropped and the one under 205 kept.
      GenericCache gc = GenericCache.getInstance("RoiSessionIdHolderCache", Integer.MAX_VALUE, SESSION_CACHE_TIMEOUT / 10, SESSION_CACHE_TIMEOUT);
      if (gc.getCacheRemoveCallback() == null) {
         gc.setCacheRemoveCallback(new CacheRemoveCallback() {
            public boolean removeFromCacheCallback(Object key, Object object, boolean byTimer, boolean bySize) {
               if (object instanceof SessionController) {
                  SessionController sessionController = (SessionController) object;
                  if (System.currentTimeMillis() > sessionController.sessionDisconnectTime) {
                     try {
                        System.out.println("Session cache removal callback called, disconnecting: " + sessionController.sessionId);
                        sessionController.disconnect();
                     } catch (Exception e) {
                        Log.warning(e);
                     }
                  }
                  else {
                     System.out.println("Session cache removal callback called for active session: " + sessionController.sessionId);
                     if (key.equals(sessionController.sessionId)) {
                        // Normal entry invalidation of an active session, keep the instance.
                        return false;
                     } else {
                        System.out.println("Removing stale session cache entry: " + key + ", new ID: " + sessionController.sessionId);
                     }
                  }
               }
               // Objects that are not session controllers, expired sessions and stale keys are
               // allowed to leave the cache.
               return true;
            }
         });
      }
      return gc;
   }

   public static SessionController getSessionControllerById(Long sessId) {
      // Returns null when no session is registered under the id, for example after its entry was
      // removed.
      return(SessionController)(getSessionCache()).get(sessId);   
   }

   public MetaDb getMetaDbInstance() throws MetaDbException {
      // Opens MetaDb without restricting it to connected sessions.
      return getMetaDbInstance(false);
   }
   
   private MetaDb getMetaDbInstance(boolean onlyConnected) throws MetaDbException {
      // The first open passes this session and stores the MetaDb session key. Later opens, after
      // deserialization has nulled the transient metaDb, reuse that key; doReconnect clears both,
      // so a reconnect gets a new key.
      if (metaDb == null) {
         MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
         mdbEnv.setParameter("userName", credential.getUserName());
         if (credential.getPassWord() != null) {
            mdbEnv.setParameter("passWord", credential.getPassWord());
         }
         if (metaDbSessionKey == null) {
            mdbEnv.setParameter("sessionController", this);
            metaDb = MetaDb.getInstance(mdbEnv, onlyConnected);
            metaDbSessionKey = metaDb.getSessionKey();
         } else {
            mdbEnv.setSessionKey(metaDbSessionKey);
            metaDb = MetaDb.getInstance(mdbEnv, onlyConnected);
         } 
      }
      return metaDb;
   }
   
   public String getDecodedSystemPassword(String userName) {
      // Fetches the named user's encoded NT password and decodes it with the credential manager
      // chosen for a credential that holds only that user name. Any error is printed, and the
      // initial value of password is returned.
      String password = "";
      try {
         DirectoryUserObjectClientBean user = getUserByName(userName);
         CredentialObject credential = new CredentialObject();
         credential.setUserName(userName);
         BaseCredentialManager cm = BaseCredentialManager.getCredentialManager(credential);
         String encodedPassword = getSystemSessionRemote().getEncodedNTPassword(this, credential);
         password = cm.getDecodedNTPassword(this, encodedPassword, user);
      } catch (Exception e) {
         e.printStackTrace(System.err);
      }
      return password;
   }
   

   public String getWebServiceSessionId() {
      // The key is "WSSID_" plus the secure session id. A bean pointing back at this session is
      // created only when the key is not cached yet; isConnected calls this on each throttled
      // check, so the entry is renewed.
      String wsSessionId = "WSSID_" + secureSessionId;
      GenericCache cache = GenericCache.getInstance("WebServiceSessions", Integer.MAX_VALUE, 5000, SESSION_CACHE_TIMEOUT);
      if (!cache.contains(wsSessionId)) {
         WebServiceSessionBean wsBean = new WebServiceSessionBean();
         wsBean.setWsSessionId(wsSessionId);
         wsBean.setAttribute("SessionController", this);
         cache.put(wsSessionId, wsBean);
      }
      return wsSessionId;
   }

   public static SessionController getWebServiceSessionController(String wsSessionId) throws Exception {
      SessionController sessionController = null;
      // Returns null when the key is not in the web service session cache.
      GenericCache cache = GenericCache.getInstance("WebServiceSessions", Integer.MAX_VALUE, 5000, SESSION_CACHE_TIMEOUT);
      if (cache.contains(wsSessionId)) {
         WebServiceSessionBean wsBean = (WebServiceSessionBean) cache.get(wsSessionId);
         sessionController = (SessionController) wsBean.getAttribute("SessionController");
      }
      return sessionController;
   }

   public static WebServiceSessionBean getWsSessionBean(String wsSessionId) throws Exception {
      // Same lookup as getWebServiceSessionController, but returns the bean itself.
      GenericCache cache = GenericCache.getInstance("WebServiceSessions", Integer.MAX_VALUE, 5000, SESSION_CACHE_TIMEOUT);
      if (cache.contains(wsSessionId)) {
         WebServiceSessionBean wsBean = (WebServiceSessionBean) cache.get(wsSessionId);
         return wsBean;
      }
      return null;
   }

   public void setWebServiceSessionController(WebServiceSessionBean wsBean) throws Exception {
      // The bean is added only when its key is missing. The passed bean is then bound to this
      // session in either case, so a different bean already cached under that key is left as it
      // was.
      GenericCache cache = GenericCache.getInstance("WebServiceSessions", Integer.MAX_VALUE, 5000, SESSION_CACHE_TIMEOUT);
      if (!cache.contains(wsBean.getWsSessionId())) {
         cache.put(wsBean.getWsSessionId(), wsBean);
      }
      wsBean.setAttribute("SessionController", this);
   }

   public void setCheckAccessUser(DirectoryObjectClientBean user) {
      checkAccessUser = user;
   }
   
   public DirectoryObjectClientBean getCheckAccessUser() {
      return checkAccessUser;
   }
   
   public void updateFirstAssociatedAclRelation(GlobalObjectClientBean offsetForParentClientBean,
                                                GlobalObjectClientBean clientBean, AccessControlListObjectClientBean newAcl, GlobalObjectClientBean doNotCheckClientBean) throws RemoteException, Exception {
      isConnected();
      // Uses the remote field directly after the connection check.
      systemSessionRemote.updateFirstAssociatedAclRelation(this, offsetForParentClientBean, clientBean, newAcl, doNotCheckClientBean);
   }

   public SessionInfoObjectClientBean getSessionInfoObject() throws Exception {
      Long sessionId = getSessionId();
      return getSessionInfoObject(sessionId);
   }

   public SessionInfoObjectClientBean getSessionInfoObject(Long sessionId) throws Exception {
      SessionInfoObjectClientBean sessionInfo = null;
      // A non-admin session may read only its own record. The lookup matches the SISESSIONID
      // attribute and returns the first result, or null when the remote call returns null.
      if (isAdminEnabled() || sessionId.longValue() == getSessionId().longValue()) {
         SuperObjectClientBean[] sessionInfoInternal = getSuperObjectByAttribute(this, "SISESSIONID", sessionId, false, getClassObject(SessionInfoObjectClientBean.CLASS_NAME));
         if (sessionInfoInternal != null) {
            sessionInfo = (SessionInfoObjectClientBean) sessionInfoInternal[0];
         }
      } else {
         ExceptionUtils.handleException("You need admin access", "valdator.roi.remote.exception.NoAdminAccess", 22);
      }
      return sessionInfo;
   }

   private SessionInfoObjectClientBean createSessionInfoObject(SessionController sessionController, CredentialObject credentialObject) throws Exception {
      // The optional hook may veto the login; its exception is wrapped in a new Exception.
      if (sessionInfoCheck != null) {
         try {
            sessionInfoCheck.checkSessionInfo(sessionController, credentialObject);
         } catch (Exception e) {
            throw new Exception(e);
         }
      }
      SessionInfoObjectClientBeanDefinition def = new SessionInfoObjectClientBeanDefinition(sessionController);
      def.setSiLoginUser(sessionController.getLoginUser());
      def.setSiSessionId(sessionController.getSessionId());
      def.setSiLoginDate(new Date());
      def.setSiLastAccessDate(new Date());
      def.setSiActive(true);
      // A login without module info is only logged with a stack trace; the record is still
      // created.
      if (credentialObject.getModulInfo() != null) {
         def.setSiModulInfo(credentialObject.getModulInfo());
      } else {
         Exception e = new Exception("Dieser Login hat noch keine ModulInfo");
         e.printStackTrace(System.err);
      }
      // Client info, IP and MAC are stored only when present in the credential.
      if (credentialObject.getClientInfo() != null) {
         def.setSiClientInfo(credentialObject.getClientInfo());
      }
      if (credentialObject.getIp() != null) {
         def.setSiIp(credentialObject.getIp());
      }
      if (credentialObject.getMac() != null) {
         def.setSiMac(credentialObject.getMac());
      }
      SessionInfoObjectClientBean sessionInfo = (SessionInfoObjectClientBean) sessionController.createInternalObject(def);
      // Enables updateSessionInfoBeanDate for this session.
      isSessionInfoCreated = true;
      return sessionInfo;
   }
   
   public String getModulInfo() throws Exception {
      // Read once from the session info record and kept, so a later change to the record is not
      // seen.
      if (modulInfo == null && getSessionInfoObject() != null) {
         modulInfo = getSessionInfoObject().getSiModulInfo();
      }
      return modulInfo;
   }
   
   private void updateSessionInfoBeanDate() throws Exception {
      if (isSessionInfoCreated) {
         SessionInfoObjectClientBean sessionInfo = getSessionInfoObject();
         if (sessionInfo != null) {
            Date d = new Date();
            // Does not write the record itself: when its last access date is older than the check
            // interval, it publishes the record id to the update topic for a listener. Example:
            // interval 60,000 and a record 90,000 ms old leads to a message.
            if (d.getTime() - sessionInfo.getSiLastAccessDate().getTime() > isContainerConnectedInterval) {
               MessageUtils mu = new MessageUtils();
               MessageBean mb = new MessageBean();
               mb.setObjectProperty("value", sessionInfo.getId());
               mb.setObjectProperty("eventType", "updateSessionInfoListener");
               mu.publishToTopic("updateSessionInfoListener", mb, false);
            }
         }
      }
   }

   public SessionInfoObjectClientBean[] getSessionInfoObjects() throws Exception {
      SessionInfoObjectClientBean[] sessionInfos = null;
      if (!isAdminEnabled() && sessionId.longValue() != getSessionId().longValue()) {
         ExceptionUtils.handleException("You need admin access", "valdator.roi.remote.exception.NoAdminAccess", 22);
      }
      return sessionInfos;
   }

   public boolean existGlobalObjectById(Long id) throws Exception {
      return getSystemSessionRemote().existGlobalObjectById(this, id);
   }

   //+----------------------------------------------------------------------------------------------+
   //| reInitStartup                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void reInitStartup() throws Exception {
      getSystemSessionRemote().reInitStartup(this);
   }

   //+----------------------------------------------------------------------------------------------+
   //| getDeleteObjectsExpirationDate                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public Date getDeleteObjectsExpirationDate(GlobalObjectClientBean globalObject) throws Exception {
      // Uses the trash-can expiration path in MetaDb.
      return getDeleteObjectsExpirationDate(globalObject, DELETEOBJECTSEXPIRATIONTIMEMETADBPATH);
   }

   public Date getDeleteObjectsExpirationDate(GlobalObjectClientBean globalObject, String metaDbPath)
         throws Exception {
      Date expirationDate = null;

      MetaDb myMetaDb = null;
      // The value is read as hours, defaulting to 168. If the given path fails, the default path
      // is tried, and if MetaDb itself cannot be opened both reads fail and 168 remains. Example:
      // "24" gives now plus 86,400,000 ms.
      long expireTime = 168;
      try {
         myMetaDb = getMetaDbInstance();
         expireTime = new Long(myMetaDb.getSimplePropertyValue(metaDbPath)[0]).longValue();
      } catch (Throwable ignored) {
         try {
            expireTime = new Long(myMetaDb.getSimplePropertyValue(DELETEOBJECTSEXPIRATIONTIMEMETADBPATH)[0]).longValue();
         } catch (Throwable ignored1) {
         }
      }
      expirationDate = new Date(System.currentTimeMillis() + expireTime * 60 * 60 * 1000);
      return expirationDate;
   }

   private void setAdminEnabled(boolean b) {
      try {
         // Besides setting the flag, records in userIsAdminSet that the login user is named roi;
         // errors reading the login user are ignored and do not stop the flag from being set.
         if (!userIsAdminSet) {
            String lName = null;
            try {
               lName = getLoginUser().getName();
            } catch (Exception ei) {
            }
            if (lName != null && "roi".equalsIgnoreCase(lName)) {
               userIsAdminSet = true;
            }
         }
      } catch (Exception ee) {
      }
      this.adminEnabled = b;
   }

   public boolean isModuleInstalled(String name) {
      boolean installed = false;
      SuperObjectClientBean[] soArr = null;
      try {
         // Counts a module as installed when at least one version object has a MODUL value equal
         // to the name; any lookup error gives false.
         soArr =
               getSuperObjectByAttribute(this, "MODUL", name, false, 
                                         getClassObject(VersionObjectClientBean.CLASS_NAME));
      } catch (Exception ignored1) {
      }
      if ((soArr != null) && (soArr.length > 0)) {
         installed = true;
      }
      return installed;
   }

   public boolean getDoNotEA() {
      return doNotEA;
   }

   public void setDoNotEA(boolean doNotEA) {
      this.doNotEA = doNotEA;
   }

   public boolean getReadOnlyMode() {
      return readOnlyMode;
   }

   public void setReadOnlyMode(boolean readOnlyMode) {
      this.readOnlyMode = readOnlyMode;
   }

   public Hashtable<String, String> getNetworkAccessSettings() {
      return networkAccessSettings;
   }

   public void setNetworkAccessSettings(Hashtable<String, String> networkAccessSettings) {
      this.networkAccessSettings = networkAccessSettings;
   }

   public Map<String, Object> getSessionObjectCache() {
      // Null before init and after disconnect.
      return sessionObjectCache;
   }

   public Object get(Object key) {
      return context.get(key);
   }

   public Object put(String key, Object value) {
      return context.put(key, value);
   }
   
   public Object remove(Object key) {
      return context.remove(key);
   }

   public AccessControlListObjectClientBean getEntityAcl(DirectoryObjectClientBean entity, String permission, String postfix) {
      // Dispatches on the directory object's type; any other type is logged as a warning and
      // yields null.
      if (entity instanceof DirectoryUserObjectClientBean) {
         return getUserAcl((DirectoryUserObjectClientBean) entity, permission, postfix);
      }
      else if (entity instanceof DirectoryGroupObjectClientBean) {
         return getGroupAcl((DirectoryGroupObjectClientBean) entity, permission, postfix);
      }
      else {
         Log.warning("getEntityAcl(): Unsupported entity: " + entity);
         return null;
      }
   }

   public AccessControlListObjectClientBean getUserAcl(DirectoryUserObjectClientBean user, String permission, String postfix) {
      AccessControlListObjectClientBean userAcl = null;
      // The name is "ACL_USER_" plus postfix, permission, "_" and UUID. Creation passes postfix
      // plus permission as the prefix, so createDirectoryObjectAcl derives the same name. Example:
      // postfix "P", permission "READ" and UUID u1 give "ACL_USER_PREAD_u1". A failed lookup is
      // ignored, and a failed creation is printed and returns null.
      String prefix = "ACL_USER_" + postfix;
      try {
         userAcl = getAclByName(prefix + permission + "_" + user.getUUID());
      } catch (Exception ignored) {
      }
      if (userAcl == null) {
         try {
            userAcl = createDirectoryUserAcl(user, postfix + permission, permission);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      return userAcl;
   }

   public void setAuditState(int auditState) {
      this.auditState = auditState;
   }

   public int getAuditState() {
      return auditState;
   }

   public AccessControlListObjectClientBean getGroupAcl(DirectoryGroupObjectClientBean group, String permission, String postfix) {
      AccessControlListObjectClientBean userAcl = null;
      // The group version of getUserAcl, using the "ACL_GROUP_" prefix.
      String prefix = "ACL_GROUP_" + postfix;
      try {
         userAcl = getAclByName(prefix + permission + "_" + group.getUUID());
      } catch (Exception ignored) {
      }
      if (userAcl == null) {
         try {
            userAcl = createDirectoryObjectAcl(group, postfix + permission, permission);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      return userAcl;
   }

   public boolean makeContentTask() {
      return makeContentTask;
   }

   public void setMakeContentTask(boolean b) {
      makeContentTask = b;
   }

   public void setAuditEnable(boolean b) {
      // True maps to ACTION_EXT_NORMAL and false to ACTION_EXT_NOT_ENTRY.
      if (b) {
         setAuditState(AuditUtil.ACTION_EXT_NORMAL);
      } else {
         setAuditState(AuditUtil.ACTION_EXT_NOT_ENTRY);
      }
   }

   public boolean isAuditEnabled() {
      // Any audit state other than ACTION_EXT_NOT_ENTRY counts as enabled.
      return getAuditState() != AuditUtil.ACTION_EXT_NOT_ENTRY;
   }

   public void setInSynchronization(boolean b) throws Exception {
      // Only an admin session may switch synchronization mode; others get an exception.
      if (isAdminEnabled()) {
         inSynchronization = b;
      } else {
         throw new Exception("Synchronization mode is only allowed for admin-users");
      }
   }

   public boolean isInSychronization() {
      return inSynchronization;
   }

   public void setForceAudit(boolean b) throws Exception {
      if (isAdminEnabled()) {
         forceAudit = b;
      } else {
         throw new Exception("Force audit is only allowed for admin-users");
      }
   }

   public boolean forceAudit() {
      return forceAudit;
   }

   public String getClassNameFromClassId(Long id) throws Exception {
      // Fills the static id-to-name map on first use. The class must exist, since getClassObject
      // returns null for a missing class and the name is then read from it.
      String classId = classNameIdMap.get(id);
      if (classId == null) {
         classId = getClassObject(id).getName();
         classNameIdMap.put(id, classId);
      }
      return classId;
   }
   
	public SuperObjectClientBean getEmptyClassObject(String classNameObj)
			throws Exception {
		SuperObjectClientBean soObj = null;
		try {
			String className = null;
			// Caches the client bean class name per class name, storing "notfound" after a failed
			// lookup so that it is not retried. Keys keep the caller's spelling while
			// getClassObject upper-cases, so "folder" and "FOLDER" get separate entries.
			if (classNameMap.containsKey(classNameObj)) {
				className = classNameMap.get(classNameObj);
			} else {
				try {
					ClassObjectClientBean classObj = getClassObject(classNameObj);
					className = classObj.getClientBeanClass();
				} catch (Exception e) {
				}
				
				if(className==null){
					className="notfound";
				}
				classNameMap.put(classNameObj, className);
			}
			
			// Instantiates the bean class by reflection through its no-argument constructor; any
			// failure is logged and null is returned.
			if(!"notfound".equals(className)){
				soObj = (SuperObjectClientBean) ClassHolder.getClassInstance(
						className).newInstance();
			}
		} catch (Exception e) {
			System.err.println("Class not found: " + classNameObj
					+ ", do not sync this object");
		}
		return soObj;
	}
   

   public Locale getLocale() {
      // The locale is computed once per instance and kept, including the English fallback after a
      // failure.
      if (locale != null) {
         return locale;
      }

      try {
         String language = getLoginUser().getInfoUserProfile().getLanguage();
         // Only the part before the first "_" or "-" is kept: "de-ch" and "de_CH" both give "de".
         // A null language makes the Locale constructor throw, which falls through to the English
         // fallback.
         if (language != null) {
            // language can be of form de-ch
            if(language.indexOf('_') != -1)
            	language = language.substring(0, language.indexOf("_"));
            else if(language.indexOf('-') != -1)
            	language = language.substring(0, language.indexOf("-"));
         }
         // The mandator becomes the locale variant; when there is none, an empty variant is used.
         String variant = new CommonUtils().getMandator(this);
         if (variant == null) {
            variant = "";
         }
         locale = new Locale(language, "", variant);
      } catch (Exception e) {
         e.printStackTrace();
         locale = Locale.ENGLISH;
      }

      return locale;
   }

   public boolean isQuotaCheckDisabled() {
      return quotaCheckDisabled;
   }

   public void setQuotaCheckDisabled(boolean b) {
      quotaCheckDisabled = b;
   }

   public static FolderObjectClientBean getHomeFolder(DirectoryUserObjectClientBean user) throws Exception {
      // Reads the home folder from the user's primary user profile.
      return user.getPrimaryUserProfile().getHomeFolder();
   }

   public FolderObjectClientBean getHomeFolder() throws Exception {
      return getHomeFolder(getLoginUser());
   }

   public SessionController getSessionControllerForUser(String ident, DirectoryUserObjectClientBean user) throws Exception {
      // Admin only. Opens a full new login for the given user with ServiceAuthInterface, passing
      // ident as the module info; connect's defaults create a session info record and run the
      // login handlers.
      if (isAdminEnabled()) {
         CredentialObject credential = new CredentialObject();
         credential.setUserName(user.getName());
         credential.setModulInfo(ident);
         credential.setAuthInterface(new ServiceAuthInterface());
         return connect(credential);
      } else {
         throw new Exception("Only admin may do this");
      }
   }

   /**
    * Returns a copy of this session with admin rights and the system user as role.
    */
   public SessionController asAdmin() throws Exception {
      SessionController adminSessionController = new SessionController(this);
      // Sets the field directly instead of going through setAdminEnabled. The role becomes the
      // system user named in RoiProperties, while the source session keeps its own role and admin
      // state.
      adminSessionController.adminEnabled = true;
      RoiProperties rp = new RoiProperties();
      adminSessionController.setRole(getUserByName(rp.getRoiSystemUser()));
      return adminSessionController;
   }

   public boolean checkAllowedIdentity(String metaDbPath) throws Exception {
      // Reads the AllowedIdentity entry under the given path; when there is none, every login user
      // passes. The check itself runs with an admin session obtained from SessionControllerAdmin.
      MetaDb metaDb = getMetaDbInstance();
      String userOrGroup = null;
      try {
         userOrGroup = metaDb.getSimplePropertyValue(metaDbPath + "/AllowedIdentity")[0];
      } catch (Exception ignored) {
      }
      if (userOrGroup == null) {
         return true;
      }
      SessionController sessionControllerAdmin = SessionControllerAdmin.getSessionControllerAdmin("checkAllowedIdentity");
      boolean valid = checkIdentity(sessionControllerAdmin, getLoginUser().getName(), userOrGroup);
      return valid;
   }

   // the key may be an object id, a user name or a group name
   private boolean checkIdentity(SessionController sc, String givenUserName, String userOrGroupId) throws Exception {
      boolean valid = false;
      DirectoryObjectClientBean dObj = null;
      // The key is tried as an object id, then as a user name, then as a group name; failures
      // between the attempts are ignored, and a key that matches none of them throws.
      try {
         dObj = (DirectoryObjectClientBean) sc.getGlobalObjectById(new Long(userOrGroupId));
      } catch (Exception ignored) {
      }
      if (dObj == null) {
         try {
            dObj = sc.getUserByName(userOrGroupId);
         } catch (Exception ignored) {
         }
      }
      if (dObj == null) {
         try {
            dObj = sc.getGroupByName(userOrGroupId);
         } catch (Exception ignored) {
         }
      }
      if (dObj == null) {
         throw new Exception("Given user or group not found with key: " + userOrGroupId);
      }
      if (dObj instanceof DirectoryUserObjectClientBean) {
         String userName = null;
         try {
            userName = dObj.getName();
         } catch (Exception e) {
            throw new Exception("Error getting username of allowedIdentity", e);
         }
         // A user entry matches when its name equals the login name, ignoring case.
         if (userName.equalsIgnoreCase(givenUserName)) {
            valid = true;
         }
      } else if (dObj instanceof DirectoryGroupObjectClientBean) {
         DirectoryUserObjectClientBean loginUser = null;
         try {
            loginUser = sc.getUserByName(givenUserName);
         } catch (Exception e) {
            throw new Exception("User not found: " + givenUserName, e);
         }
         DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) dObj;
         try {
            // A group entry matches when the group's effective access check for the login user
            // with 1L succeeds; errors count as no match.
            valid = group.checkEffectiveAccess(loginUser, 1L);
         } catch (Exception ignored) {
         }
      }
      return valid;
   }

   public boolean getIsInitialized() {
      return initialized;
   }

   public void setIsInitialized(boolean initialized) {
      this.initialized = initialized;
   }

   public Hashtable getTableSelectStatementCache() {
      return tableSelectStatementCache;
   }

   public ApplicationHashtable getEffectiveAttributes() throws Exception {
      return effectiveAttributes;
   }

   public ApplicationHashtable getAllAttributes() throws Exception {
      return allAttributes;
   }

   public ApplicationHashtable getAllClassObjects() throws Exception {
      return allClassObjects;
   }

   public ApplicationHashtable getAllFormatObjects() throws Exception {
      return allFormatObjects;
   }

   public ApplicationHashtable getAllClassObjectsByName() throws Exception {
      return allClassObjectsByName;
   }

   /**
    * Replaces only this instance's reference; clones made earlier keep the table they shared at
    * copy time. The same holds for the other table setters below.
    */
   public void setEffectiveAttributes(ApplicationHashtable h) throws Exception {
      effectiveAttributes = h;
   }

   public void setAllAttributes(ApplicationHashtable h) throws Exception {
      allAttributes = h;
   }

   public void setAllClassObjects(ApplicationHashtable h) throws Exception {
      allClassObjects = h;
   }

   public void setAllFormatObjects(ApplicationHashtable h) throws Exception {
      allFormatObjects = h;
   }

   public void setAllClassObjectsByName(ApplicationHashtable h) throws Exception {
      allClassObjectsByName = h;
   }

   public void initRole(String roleName) throws Exception {
      // The guard is set before the lookup, so a failing lookup still blocks a second call. A null
      // name takes the login user's default role, and any other name is looked up through
      // getUserByName, which resolves aliases.
      if (!roleIsInitialized) {
         roleIsInitialized = true;
         DirectoryUserObjectClientBean role = null;
         if (roleName == null) {
            role = (DirectoryUserObjectClientBean) getLoginUser().getDefaultRole();
         } else {
            role = getUserByName(roleName);
         }
         setRole(role);
      } else {
         ExceptionUtils.handleException("Role has already been initialized.",
               "valdator.roi.remote.exception.RoleIsInitialized", 206);
      }
   }

   public DirectoryUserObjectClientBean getLoginUser() {
      // Applies the session's read-only mode to the bean on each access.
      if (loginUser != null) {
         loginUser.setReadOnlyMode(readOnlyMode);
      }
      return loginUser;
   }

   private void setLoginUser(DirectoryUserObjectClientBean loginUser) {
      this.loginUser = loginUser;
   }

   public Long getLoginUserId() throws Exception {
      // Cached after the first read; doReconnect clears it.
      if (loginUserId==null) {
         loginUserId = getLoginUser().getId();
      }
      return loginUserId;
   }
   
   public DirectoryUserObjectClientBean getRole() throws Exception {
      // Falls back to the login user when no role has been set.
      if (role != null) {
         return role;
      }
      return getLoginUser();
   }

   private void setRole(DirectoryUserObjectClientBean role) {
      // Clears the cached role id so that getRoleId reads the new role's id.
      this.role = role;
      roleId = null;
   }
   
   public Long getRoleId() throws Exception {
      // During init the role may change several times, so the id is read fresh and not cached;
      // afterwards it is cached until setRole clears it.
      if (isInInit) {
         return getRole().getId();
      }
      if (roleId==null) {
         roleId = getRole().getId();
      }
      return roleId;
   }
   
   public AccessControlListObjectClientBean getLoginUserDefaultAcl() throws Exception {
      if (loginUserDefaultAcl==null) {
         // Reads the loginUser field directly, not through getLoginUser, and caches the result;
         // doReconnect does not clear it.
         loginUserDefaultAcl = loginUser.getPrimaryUserProfile().getDefaultAcl();
      }
      return loginUserDefaultAcl;
   }

   public boolean isInClusterMode() {
   	// Cluster mode is marked by the presence of the "clusterMode" key in the context map; the
   	// stored value does not matter.
   	return get("clusterMode") != null;
   }
   
   public void enableClusterMode() {
      put("clusterMode", "");
   }

   public void disableClusterMode() {
      remove("clusterMode");
   }

   public String translate(String textKey) {
      // Uses the session locale, which getLocale computes once, to look up the text.
      return WebResourcesHelper.getInstance().getText(getLocale(), textKey);
   }
   
   //+----------------------------------------------------------------------------------------------+
   //| performanceTestDb                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public void performanceTestDb(Map<String, PerformanceValueHolder> times, SystemCheck systemCheck) throws Exception {
      // The remote test writes its measurements into the given map.
      isConnected();
       SystemSessionRemote remote = getSystemSessionRemote();
       remote.performanceTestDb(this, times, systemCheck);
   }

   //+----------------------------------------------------------------------------------------------+
   //| getDatabaseDriverName                                                                                          
   //+----------------------------------------------------------------------------------------------+
   public String getDatabaseDriverName() throws Exception {
      isConnected();
      SystemSessionRemote remote = getSystemSessionRemote();
      return remote.getDatabaseDriverName(this);
   }
}
