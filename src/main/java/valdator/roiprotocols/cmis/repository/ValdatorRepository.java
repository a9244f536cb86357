/*
 * Exposes a document store as a CMIS repository. It turns OpenCMIS service calls into operations
 * on GlobalObjectClientBean objects reached through a per-request SessionController, and turns
 * those objects back into OpenCMIS data objects. Name, description and root path come from MetaDb
 * once, at construction. The root folder id and RepositoryInfo are computed per call and cached in
 * the CallContext. Most writes run in a Transaction that is committed only after every step
 * succeeds. Working copies ended by checkin or cancel are remembered in a shared cache, so later
 * calls that use their ids are redirected or ignored.
 */
package valdator.roiprotocols.cmis.repository;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.roi.common.VersionInfo;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ChangeHistoryUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.data.Acl;
import org.apache.chemistry.opencmis.commons.data.AllowableActions;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.data.FailedToDeleteData;
import org.apache.chemistry.opencmis.commons.data.ObjectData;
import org.apache.chemistry.opencmis.commons.data.ObjectInFolderContainer;
import org.apache.chemistry.opencmis.commons.data.ObjectInFolderList;
import org.apache.chemistry.opencmis.commons.data.ObjectList;
import org.apache.chemistry.opencmis.commons.data.ObjectParentData;
import org.apache.chemistry.opencmis.commons.data.PermissionMapping;
import org.apache.chemistry.opencmis.commons.data.Properties;
import org.apache.chemistry.opencmis.commons.data.PropertyData;
import org.apache.chemistry.opencmis.commons.data.RepositoryInfo;
import org.apache.chemistry.opencmis.commons.definitions.PermissionDefinition;
import org.apache.chemistry.opencmis.commons.definitions.PropertyDefinition;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinition;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinitionContainer;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinitionList;
import org.apache.chemistry.opencmis.commons.enums.AclPropagation;
import org.apache.chemistry.opencmis.commons.enums.Action;
import org.apache.chemistry.opencmis.commons.enums.BaseTypeId;
import org.apache.chemistry.opencmis.commons.enums.CapabilityAcl;
import org.apache.chemistry.opencmis.commons.enums.CapabilityChanges;
import org.apache.chemistry.opencmis.commons.enums.CapabilityContentStreamUpdates;
import org.apache.chemistry.opencmis.commons.enums.CapabilityJoin;
import org.apache.chemistry.opencmis.commons.enums.CapabilityQuery;
import org.apache.chemistry.opencmis.commons.enums.CapabilityRenditions;
import org.apache.chemistry.opencmis.commons.enums.IncludeRelationships;
import org.apache.chemistry.opencmis.commons.enums.SupportedPermissions;
import org.apache.chemistry.opencmis.commons.enums.VersioningState;
import org.apache.chemistry.opencmis.commons.exceptions.CmisInvalidArgumentException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisNotSupportedException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisPermissionDeniedException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisRuntimeException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisStreamNotSupportedException;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.AbstractPropertyData;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.AclCapabilitiesDataImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.AllowableActionsImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ContentStreamImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.FailedToDeleteDataImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ObjectDataImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ObjectInFolderContainerImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ObjectInFolderDataImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ObjectInFolderListImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ObjectListImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ObjectParentDataImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PermissionDefinitionDataImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PermissionMappingDataImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertiesImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyBooleanImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyDateTimeImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyIdImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyIntegerImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.PropertyStringImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.RepositoryCapabilitiesImpl;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.RepositoryInfoImpl;
import org.apache.chemistry.opencmis.commons.impl.server.ObjectInfoImpl;
import org.apache.chemistry.opencmis.commons.server.CallContext;
import org.apache.chemistry.opencmis.commons.server.ObjectInfoHandler;
import org.apache.chemistry.opencmis.commons.spi.Holder;
import org.apache.chemistry.opencmis.server.impl.CallContextImpl;
import org.apache.chemistry.opencmis.server.support.query.QueryObject;
import org.apache.chemistry.opencmis.server.support.query.QueryUtilStrict;

/**
 * One instance serves one repository id. All per-user state (session controller, resolved root
 * folder, repository info) travels in the CallContext rather than in fields, so the same instance
 * can serve calls from different users.
 */
public class ValdatorRepository {
	/**
	 * Permission ids advertised in the ACL capabilities and used as the single required permission
	 * of every mapping built in compileRepositoryInfo.
	 */
	private static final String CMIS_READ = "cmis:read";
	private static final String CMIS_WRITE = "cmis:write";
	private static final String CMIS_ALL = "cmis:all"; 
	
	/**
	 * Suffixes appended to the constructor's metaDbPrefix to form the MetaDb property keys for
	 * root path, display name and description.
	 */
	private static final String METADB_ROOT = "StartFolder";
	private static final String METADB_NAME = "Name";
	private static final String METADB_DESCRIPTION = "Description";
	
	
	/**
	 * Non-blank by construction; also used as the suffix of every CallContext cache key and as the
	 * tag in log lines.
	 */
	private String fRepositoryId;
	private String fRepositoryName;
	private String fRepositoryDescription;
	
	/**
	 * Supplies type definitions for the type services, for query parsing and for the display and
	 * local names that fillTypes copies onto properties.
	 */
	private ValdatorTypeManager fTypes;
	/**
	 * May contain the placeholder ${USERNAME}, which is replaced with the caller's user name
	 * before lookup, so each user can get a different root folder. It stays null if reading MetaDb
	 * fails.
	 */
	private String fRootPath = null;

	/**
	 * Validates the id, then reads the three settings from MetaDb through the admin session. A
	 * reconnect failure is only printed, and a MetaDb failure is swallowed. Either way the
	 * repository is still built, possibly with null name, description and root path.
	 */
	public ValdatorRepository(SessionController sessionControllerAdmin, String metaDbPrefix,  String repId) {
		if (repId == null || repId.trim().length() == 0) {
			throw new IllegalArgumentException("Invalid repository id");
		}
		fRepositoryId = repId;
		try {
			// Reconnect before reading MetaDb. The exception is printed, not rethrown, so the
			// reads below are still attempted.
			sessionControllerAdmin.reconnectIfNeeded();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			MetaDb metaDb = sessionControllerAdmin.getMetaDbInstance();
			// Only the first value of each property is used. The root path is read first, so if
			// its key is missing or empty the exception skips the name and description reads too,
			// leaving all three null.
			fRootPath = metaDb.getSimplePropertyValue(metaDbPrefix + METADB_ROOT)[0];
			fRepositoryName = metaDb.getSimplePropertyValue(metaDbPrefix + METADB_NAME)[0];
			fRepositoryDescription = metaDb.getSimplePropertyValue(metaDbPrefix + METADB_DESCRIPTION)[0];
		} catch (Exception e) {
			
		}
		// Created after the MetaDb reads, so the type manager exists even when those reads failed.
		fTypes = new ValdatorTypeManager();
	}

	/**
	 * Resolves the root folder for the current user and caches three values in the context under
	 * keys ending in the repository id: the id as Long, the id as String, and a freshly compiled
	 * RepositoryInfo. The suffix keeps repositories that share one context apart. The lookup runs
	 * whenever the context has no value under the plain key rootFolderId.
	 */
	private void buildRootFolderInfo(CallContext context) {
		if (context.get("rootFolderId") == null) {
			try {
				SessionController sessionController = getSessionController(context);
				// The cast requires the configured path to name a folder. A document or a missing
				// object ends in the catch below.
				FolderObjectClientBean rootFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPathOrId(fRootPath.replace("${USERNAME}", context.getUsername()));
				Long rootFolderId = rootFolder.getId();
				String fRootId = "" + rootFolder.getId();
				if (fRootId != null) {
					putToContext(context, "fRootId_" + fRepositoryId, fRootId);
					putToContext(context, "rootFolderId_" + fRepositoryId, rootFolderId);
					
					RepositoryInfo fRepositoryInfo = compileRepositoryInfo(fRepositoryId, fRepositoryName, fRepositoryDescription, fRootId);
					putToContext(context, "fRepositoryInfo_" + fRepositoryId, fRepositoryInfo);
				}
			} catch (Exception e) {
				// Every failure, including a failed cast or a null root path, becomes
				// IllegalArgumentException. The message shows the configured path before
				// ${USERNAME} is replaced.
				throw new IllegalArgumentException("root folder not found: " + fRootPath);
			}
			
		}
	}

	/**
	 * Used by query, compileProperties and getObjectParents. The Long form is compared directly
	 * with bean ids, as in rootFolderId.equals(obj.getId()).
	 */
	private Long getCachedRootFolderId(CallContext context) {
		buildRootFolderInfo(context);
		return (Long)getFromContext(context, "rootFolderId_" + fRepositoryId);
	}
	
	/**
	 * String form of the root id. It is put into RepositoryInfo and compared with string ids
	 * elsewhere.
	 */
	private String getCachedFRootId(CallContext context) {
		buildRootFolderInfo(context);
		return (String)getFromContext(context, "fRootId_" + fRepositoryId);
	}

	private RepositoryInfo getCachedRepositoryInfo(CallContext context) {
		buildRootFolderInfo(context);
		return (RepositoryInfo)getFromContext(context, "fRepositoryInfo_" + fRepositoryId);
	}
	
	/**
	 * The CallContext interface only offers get, so storing needs the CallContextImpl cast. A
	 * context of another implementation makes this throw ClassCastException.
	 */
	private void putToContext(CallContext context, String key, Object value) {
		CallContextImpl contextImpl = (CallContextImpl)context;
		contextImpl.put(key, value);
	}
	
	private Object getFromContext(CallContext context, String key) {
		CallContextImpl contextImpl = (CallContextImpl)context;
		return contextImpl.get(key);
	}
		
	/**
	 * Returns null instead of throwing when the cached root id cannot be loaded.
	 * lookupObjectByPath passes that null on.
	 */
	private FolderObjectClientBean getRootFolder(SessionController sc, CallContext context) {
		try {
			return (FolderObjectClientBean)sc.getGlobalObjectById(getCachedRootFolderId(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds the RepositoryInfo advertised for CMIS 1.0. It declares query, descendants and folder
	 * tree support, multifiling but not unfiling, and content stream updates at any time. ACL
	 * capability is NONE, yet permission definitions and mappings are still supplied.
	 */
	private RepositoryInfo compileRepositoryInfo(String repositoryId, String repositoryName, String repositoryDescription, String rootId) {
		RepositoryInfoImpl repositoryInfo = new RepositoryInfoImpl();
		repositoryInfo.setId(repositoryId);
		repositoryInfo.setName(repositoryName);
		repositoryInfo.setDescription(repositoryDescription);
		repositoryInfo.setCmisVersionSupported("1.0");
		repositoryInfo.setProductName("OpenCMIS valdator core");
		repositoryInfo.setProductVersion(VersionInfo.getValdatorCoreVersion());
		repositoryInfo.setVendorName("Example Vendor Ltd");
		repositoryInfo.setRootFolder(rootId);
		repositoryInfo.setThinClientUri("");
		repositoryInfo.setLatestChangeLogToken("");
		repositoryInfo.setChangesIncomplete(false);
		repositoryInfo.setPrincipalAnonymous("anonymous");
		repositoryInfo.setPrincipalAnyone("anyone");

		RepositoryCapabilitiesImpl capabilities = new RepositoryCapabilitiesImpl();
		capabilities.setCapabilityAcl(CapabilityAcl.NONE);
		capabilities.setAllVersionsSearchable(false);
		capabilities.setCapabilityJoin(CapabilityJoin.NONE);
		capabilities.setSupportsMultifiling(true);
		capabilities.setSupportsUnfiling(false);
		capabilities.setSupportsVersionSpecificFiling(false);
		capabilities.setIsPwcSearchable(true);
		capabilities.setIsPwcUpdatable(true);
		capabilities.setCapabilityQuery(CapabilityQuery.BOTHCOMBINED);
		capabilities.setCapabilityChanges(CapabilityChanges.NONE);
		capabilities.setCapabilityContentStreamUpdates(CapabilityContentStreamUpdates.ANYTIME);
		capabilities.setSupportsGetDescendants(true);
		capabilities.setSupportsGetFolderTree(true);
		capabilities.setCapabilityRendition(CapabilityRenditions.NONE);

		// set capabilities
		repositoryInfo.setCapabilities(capabilities);

		// set ACL capabilities
		AclCapabilitiesDataImpl aclCapability = new AclCapabilitiesDataImpl();
		aclCapability.setSupportedPermissions(SupportedPermissions.BASIC);
		aclCapability.setAclPropagation(AclPropagation.OBJECTONLY);

		// set permissions
		List<PermissionDefinition> permissions = new ArrayList<PermissionDefinition>();
		permissions.add(createPermission(CMIS_READ, "Read"));
		permissions.add(createPermission(CMIS_WRITE, "Write"));
		permissions.add(createPermission(CMIS_ALL, "All"));
		aclCapability.setPermissionDefinitionData(permissions);

		// map permissions
		List<PermissionMapping> list = new ArrayList<PermissionMapping>();

		list.add(createMapping(PermissionMapping.CAN_CREATE_DOCUMENT_FOLDER,
				CMIS_READ));
		list.add(createMapping(PermissionMapping.CAN_CREATE_FOLDER_FOLDER,
				CMIS_READ));
		list.add(createMapping(PermissionMapping.CAN_DELETE_CONTENT_DOCUMENT,
				CMIS_WRITE));
		list.add(createMapping(PermissionMapping.CAN_DELETE_OBJECT, CMIS_ALL));
		list.add(createMapping(PermissionMapping.CAN_DELETE_TREE_FOLDER, CMIS_ALL));
		list.add(createMapping(PermissionMapping.CAN_GET_ACL_OBJECT, CMIS_READ));
		list.add(createMapping(PermissionMapping.CAN_GET_ALL_VERSIONS_VERSION_SERIES,
				CMIS_READ));
		list.add(createMapping(PermissionMapping.CAN_GET_CHILDREN_FOLDER,
				CMIS_READ));
		list.add(createMapping(PermissionMapping.CAN_GET_DESCENDENTS_FOLDER,
				CMIS_READ));
		list.add(createMapping(PermissionMapping.CAN_GET_FOLDER_PARENT_OBJECT,
				CMIS_READ));
		list.add(createMapping(PermissionMapping.CAN_GET_PARENTS_FOLDER,
				CMIS_READ));
		list.add(createMapping(PermissionMapping.CAN_GET_PROPERTIES_OBJECT,
				CMIS_READ));
		list.add(createMapping(PermissionMapping.CAN_MOVE_OBJECT, CMIS_WRITE));
		list.add(createMapping(PermissionMapping.CAN_MOVE_SOURCE, CMIS_READ));
		list.add(createMapping(PermissionMapping.CAN_MOVE_TARGET, CMIS_WRITE));
		list.add(createMapping(PermissionMapping.CAN_SET_CONTENT_DOCUMENT,
				CMIS_WRITE));
		list.add(createMapping(PermissionMapping.CAN_UPDATE_PROPERTIES_OBJECT,
				CMIS_WRITE));
		list.add(createMapping(PermissionMapping.CAN_VIEW_CONTENT_OBJECT,
				CMIS_READ));

		// A LinkedHashMap keeps the mappings in the order listed above. Keying by getKey means a
		// later mapping with the same key would replace an earlier one.
		Map<String, PermissionMapping> map = new LinkedHashMap<String, PermissionMapping>();
		for (PermissionMapping pm : list) {
			map.put(pm.getKey(), pm);
		}

		aclCapability.setPermissionMappingData(map);

		// set ACL capabilities
		repositoryInfo.setAclCapabilities(aclCapability);
		return repositoryInfo;
	}

	private PermissionDefinition createPermission(String permission,
			String description) {
		PermissionDefinitionDataImpl pd = new PermissionDefinitionDataImpl();
		pd.setId(permission);
		pd.setDescription(description);
		return pd;
	}

	private PermissionMapping createMapping(String key, String permission) {
		PermissionMappingDataImpl pm = new PermissionMappingDataImpl();
		pm.setKey(key);
		// Each mapping requires exactly one permission, held in an immutable singleton list.
		pm.setPermissions(Collections.singletonList(permission));
		return pm;
	}

	public String getRepositoryId() {
		return fRepositoryId;
	}

	/**
	 * Returns the cached string id. The direct lookup below runs only when that cache entry is
	 * null. Unlike buildRootFolderInfo, this fallback returns null on failure instead of throwing.
	 */
	public String getRootFolderId(CallContext context) {
		String fRootId = getCachedFRootId(context);
		if (fRootId != null) {
			return fRootId;
		}
		String rootPath = fRootPath.replace("${USERNAME}", context.getUsername());
		String rootId = null;
		try {
			SessionController sessionController = getSessionController(context);
			FolderObjectClientBean rootFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPathOrId(rootPath);
			rootId = "" + rootFolder.getId();
		} catch (Exception e) {
			
		}
		return rootId;
	}

	/**
	 * The cached info is normally built in buildRootFolderInfo. The fallback compiles a fresh copy
	 * without caching it.
	 */
	public RepositoryInfo getRepositoryInfo(CallContext context) {
		debug("getRepositoryInfo");
		
		RepositoryInfo fRepositoryInfo = getCachedRepositoryInfo(context);
		if (fRepositoryInfo != null) {
			return fRepositoryInfo;
		}
		
		return compileRepositoryInfo(fRepositoryId, fRepositoryName, fRepositoryDescription, getRootFolderId(context));
	}

	/**
	 * Type services delegate straight to ValdatorTypeManager with the same paging and depth
	 * arguments.
	 */
	public TypeDefinitionList getTypeChildren(CallContext context,
			String typeId, boolean includePropertyDefinitions,
			BigInteger maxItems, BigInteger skipCount) {
		debug("getTypeChildren: " + typeId);
		return fTypes.getTypesChildren(context, typeId, includePropertyDefinitions, maxItems, skipCount);
	}

	public TypeDefinition getTypeDefinition(CallContext context, String typeId) {
		debug("getTypeDefinition: " + typeId);
		return fTypes.getTypeDefinition(context, typeId);
	}

	public List<TypeDefinitionContainer> getTypeDescendants(
			CallContext context, String typeId, BigInteger depth,
			Boolean includePropertyDefinitions) {
		debug("getTypeDescendants: " + typeId);
		return fTypes.getTypesDescendants(context, typeId, depth, includePropertyDefinitions);
	}

	/**
	 * Generic create entry. It checks that cmis:objectTypeId and cmis:name are present with a
	 * String first value, then dispatches on the type id. Only the exact base ids cmis:document
	 * and cmis:folder are accepted; any subtype id gets CmisNotSupportedException. createDocument
	 * and createFolder each open and commit their own Transaction inside this one.
	 */
	public String create(CallContext context, Properties properties,
			String folderId, ContentStream contentStream,
			VersioningState versioningState, ObjectInfoHandler objectInfos) {
		try (Transaction t = new Transaction()) {
			debug("create");
			if ((properties == null) || (properties.getProperties() == null)) {
				throw new CmisInvalidArgumentException("Properties must be set!");
			}

			// get the type
			PropertyData<?> objectTypeIdProperty = properties.getProperties().get(
                    PropertyIds.OBJECT_TYPE_ID);
			// instanceof also rejects a null first value, so an empty value list fails here with
			// the same message as a missing property.
			if ((objectTypeIdProperty == null)
					|| !(objectTypeIdProperty.getFirstValue() instanceof String)) {
				throw new CmisInvalidArgumentException(
						"Property '" + PropertyIds.OBJECT_TYPE_ID + "' must be set!");
			}
			String objectTypeId = objectTypeIdProperty.getFirstValue().toString();

			// get the name
			PropertyData<?> nameProperty = properties.getProperties().get(
					PropertyIds.NAME);
			if ((nameProperty == null)
					|| !(nameProperty.getFirstValue() instanceof String)) {
				throw new CmisInvalidArgumentException(
						"Property '" + PropertyIds.NAME + "' must be set!");
			}
			String name = nameProperty.getFirstValue().toString();

			// create the object
			String newId = null;
			debug("create: " + name + " (" + objectTypeId + ")");
			// For documents, the new object is read back with allowable actions and registered as
			// object info, so objectInfos must not be null on this path. Folder creation registers
			// nothing.
			if (objectTypeId.equals(BaseTypeId.CMIS_DOCUMENT.value())) {
				newId = createDocument(context, name, folderId, contentStream, versioningState);
				ObjectData newObj = getObject(context, newId, null, null, true, true, objectInfos);
				ObjectInfoImpl objectInfo = new ObjectInfoImpl();
				objectInfo.setObject(newObj);
				objectInfos.addObjectInfo(objectInfo);
			} else if (objectTypeId.equals(BaseTypeId.CMIS_FOLDER.value())) {
				newId = createFolder(context, name, folderId);
			} else {
				throw new CmisNotSupportedException("Not yet implemented");
			}

			// Both branches either return an id or throw, so this check guards only against a null
			// id from them.
			if (newId == null) {
				throw new CmisRuntimeException("Creation failed!");
			}

			// commit transactions asap
			t.commit();
			return newId;
		}
	}

	/**
	 * Creates a file through FileObjectSessionFacade in the given folder. folderId must parse as a
	 * Long. A non-numeric id, a missing folder or a failed create all surface as
	 * CmisRuntimeException carrying the cause. With a null contentStream the document is created
	 * without content.
	 */
	public String createDocument(CallContext context, String name,
			String folderId, ContentStream contentStream,
			VersioningState versioningState) {
		debug("createDocument: " + name + " in " + folderId);

		// create the object
		try (Transaction t = new Transaction()) {
			SessionController sessionController = getSessionController(context);
			try {
				FileObjectSessionFacade fosf = new FileObjectSessionFacade(sessionController);
				fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
				fosf.setDestinationFolder(new Long(folderId));
				if (contentStream != null) {
					fosf.setContentStream(contentStream.getStream());
				}
				FileObjectClientBean obj = (FileObjectClientBean)fosf.create();
				t.commit();
				
				// The commit above happens before the id is converted, so the caller gets an id
				// that is already committed.
				return "" + obj.getId();
			} catch (Exception e) {
				throw new CmisRuntimeException("Error creating document: " + e.getMessage(), e);
			}
		}
	}

	public String createDocumentFromSource(CallContext context,
			String sourceId, Properties properties, String folderId,
			VersioningState versioningState) {
		debug("createDocumentFromSource: " + sourceId + " in " + folderId);

		// interface is not yet implemented
		return null;
	}

	/**
	 * Creates the folder under the parent through RoiFileSystem.createFullpath. lookupFolder
	 * throws CmisObjectNotFoundException for a missing or non-folder parent before anything is
	 * created. Any failure in the creation itself is reported only as
	 * CmisPermissionDeniedException, without the cause.
	 */
	public String createFolder(CallContext context, String name, String folderId) {
		// create new folder object
		try (Transaction t = new Transaction()) {
			debug("createFolder: " + name + " in " + folderId);
			SessionController sessionController = getSessionController(context);
			// get the parent folder
			FolderObjectClientBean parentFolder = lookupFolder(sessionController, folderId);
			
			RoiFileSystem rfs = new RoiFileSystem(sessionController);
			
			FolderObjectClientBean newFolder;
			try {
				newFolder = rfs.createFullpath(name, parentFolder, null);
				t.commit();
				return "" + newFolder.getId();
			} catch (Exception e) {
				throw new CmisPermissionDeniedException();
			}
		}
	}

	/**
	 * Moves by removing the object from the source folder and then adding it to the target. If the
	 * add fails after the remove, the exception is thrown before commit, so neither step is
	 * committed. The returned data is read after commit, using an empty filter.
	 */
	public ObjectData moveObject(CallContext context,
			Holder<String> objectId, String targetFolderId, String sourceFolderId,
			ObjectInfoHandler objectInfos) {
		// get the parent folders
		try (Transaction t = new Transaction()) {
			debug("moveObject: " + objectId.getValue() + " to " + targetFolderId);
			SessionController sessionController = getSessionController(context);
			GlobalObjectClientBean obj = lookupObject(sessionController, objectId.getValue());
			FolderObjectClientBean sourceFolder = lookupFolder(sessionController, sourceFolderId);
			FolderObjectClientBean targetFolder = lookupFolder(sessionController, targetFolderId);
			
			// move the object folder
			try {
				sourceFolder.removeItem(obj);
				targetFolder.add(obj);
			} catch (Exception e) {
				throw new CmisPermissionDeniedException();
			}
			t.commit();
			// The empty filter becomes null in getRequestProperties, so every property is
			// returned. The objectId holder keeps its value because a move does not change the id.
			return getObject(context, objectId.getValue(), "", "", false, false, objectInfos);
		}
	}

	/**
	 * Replaces the whole content of the object. An object that is not a ContentInterface fails the
	 * cast, the ClassCastException is swallowed, and ci stays null, which leads to
	 * CmisStreamNotSupportedException. A failure while writing becomes a permission error. The
	 * returned id is the same id that was passed in.
	 */
	public String setContentStream(CallContext context,
			Holder<String> objectId, Boolean overwriteFlag,
			ContentStream contentStream) {
		try (Transaction t = new Transaction()) {
			debug("setContentStream or deleteContentStream: " + objectId.getValue());
			SessionController sessionController = getSessionController(context);
			GlobalObjectClientBean obj = lookupObject(sessionController, objectId.getValue());
			ContentInterface ci = null;
			try {
				ci = (ContentInterface)obj;
			} catch (Exception e) {
				
			}
			if (ci == null) {
				throw new CmisStreamNotSupportedException();	
			}
			try {
				ci.setContent(contentStream.getStream());
			} catch (Exception e) {
				throw new CmisPermissionDeniedException();	
			}
			t.commit();
			return objectId.getValue();
		}
	}

	/**
	 * Empties the content by setting its size to 0 rather than removing anything. The cast below
	 * is not wrapped in a try, so an object without content fails with ClassCastException before
	 * the transaction commits.
	 */
	public void deleteContentStream(CallContext context,
			Holder<String> objectId) {
		if ( objectId == null ) {
			throw new CmisInvalidArgumentException("Object Id must be set."); 
		}
		try (Transaction t = new Transaction()) {
			debug("deleteContentStream: " + objectId.getValue());
			SessionController sessionController = getSessionController(context);
			GlobalObjectClientBean obj = lookupObject(sessionController, objectId.getValue());
			ContentInterface ci = (ContentInterface)obj;
			try {
				ci.setContentSize(0L);
			} catch (Exception e) {
				throw new CmisRuntimeException("Error deleting content: " + e.getMessage(), e);
			}
			t.commit();
		}
	}

	/**
	 * Appends the incoming stream to the end of the existing content through a DbRandomAccessFile.
	 * A non-content object gets CmisStreamNotSupportedException, and any I/O or access failure
	 * becomes CmisPermissionDeniedException. Nothing is committed unless the whole stream has been
	 * copied.
	 */
	public void appendContentStream(CallContext context,
			Holder<String> objectId, Holder<String> changeToken,
			ContentStream contentStream, boolean isLastChunk) {
		try (Transaction t = new Transaction()) {
			debug("appendContentStream: " + objectId.getValue());
			SessionController sessionController = getSessionController(context);
			GlobalObjectClientBean obj = lookupObject(sessionController, objectId.getValue());
			ContentInterface ci = null;
			try {
				ci = (ContentInterface)obj;
			} catch (Exception e) {
			}
			if (ci == null) {
				throw new CmisStreamNotSupportedException();	
			}
			try {
				try (DbRandomAccessFile raf = new DbRandomAccessFile(sessionController, ci)) {
					// Seeking to the current length makes every write an append. A fresh file of
					// length 0 is therefore written from offset 0.
					raf.seek(raf.length());
	
					try (InputStream is = contentStream.getStream()) {
						// The buffer holds 1024 * 512 = 524288 bytes. A 1 MiB upload is copied in
						// two full chunks, and read then returns -1, which ends the loop.
						byte[] buffer = new byte[1024 * 512];
						int read = 0;
						while ((read = is.read(buffer, 0, buffer.length)) > 0) {
							raf.write(buffer, 0, read);
						}
					}
				}
			} catch (Exception e) {
				throw new CmisPermissionDeniedException();	
			}
			t.commit();
		}
	}

	/**
	 * A PWC id remembered from cancelCheckOut or checkIn is ignored, because that working copy was
	 * already dealt with. Otherwise a working copy is deleted by cancelling its checkout, and any
	 * other object goes through delete. Every failure becomes CmisPermissionDeniedException.
	 */
	public void deleteObject(CallContext context, String objectId) {
		debug("deleteObject: " + objectId);
		SessionController sessionController = getSessionController(context);
		String orgObjId = getRememberedPWC(objectId);
		if (orgObjId != null) {
			return; //Nothing to do extra (came from a cancel checkout)
		}
		
		try (Transaction t = new Transaction()) {
			GlobalObjectClientBean obj = lookupObject(sessionController, objectId);
			try {
				if (obj.isPrivateWorkingCopy()) {
					obj.cancelCheckOut();
				}
				else {
					delete(obj);
				}
			} catch (Exception e) {
				throw new CmisPermissionDeniedException();
			}
			t.commit();
		}
	}
	
	/**
	 * All deletions in this class go through here. It sets three named system options, each with
	 * an empty value, on a fresh definition from the object's own session controller, so
	 * deleteObject and deleteTree delete with the same options.
	 */
	private void delete(GlobalObjectClientBean obj) throws Exception {
		SuperObjectClientBeanDefinition def = obj.getNewDefinition(obj.getSessionController());
		def.setSystemOption("deleteAllReferencesFromThisObject", "");
		def.setSystemOption("deleteAllReferences", "");
		def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
		obj.delete(def);
	}
	

	/**
	 * Deletes a folder tree bottom-up and reports the ids that could not be deleted. The folder
	 * itself is deleted only when no descendant failed. The transaction is committed even when
	 * some ids failed, so partial deletions persist. A working copy id cancels the checkout
	 * instead. A non-folder id fails the cast and ends as CmisPermissionDeniedException.
	 */
	public FailedToDeleteData deleteTree(CallContext context, String folderId,
			Boolean continueOnFailure) {
		
		
		try (Transaction t = new Transaction()) {
			debug("deleteTree: " + folderId);
			FailedToDeleteDataImpl ftdd = new FailedToDeleteDataImpl();
			
			SessionController sessionController = getSessionController(context);
			GlobalObjectClientBean obj = lookupObject(sessionController, folderId);
			
			try {
				if (obj.isPrivateWorkingCopy()) {
					obj.cancelCheckOut();
				}
				else {
					// The id list must exist before deleteTreeRecurse runs, because the recursion
					// appends to ftdd.getIds() directly.
					ftdd.setIds(new ArrayList<String>());
					
					boolean failed = deleteTreeRecurse((FolderObjectClientBean)obj, continueOnFailure, ftdd);
					if (!failed) {
						try {
							delete(obj);
						} catch (Exception e) {
							// A failure to delete the top folder after its contents were removed
							// is reported through the id list, not as an exception.
							ftdd.getIds().add(obj.getId() + "");
						}
					}
				}
				t.commit();
				return ftdd;
			} catch (Exception e) {
				throw new CmisPermissionDeniedException();
			}
		}
	}

	/**
	 * Depth-first deletion of a folder's items. It returns true if any item failed. A subfolder is
	 * deleted only after its own subtree succeeded. A subfolder whose subtree failed is left in
	 * place and not listed, only its failed descendants are. With continueOnFailure false it
	 * returns at the first failure, so continueOnFailure is only read after a failure. Example:
	 * items [sub B holding doc2, doc1]. If doc2 fails and continueOnFailure is true, doc2 is
	 * listed, B stays, doc1 is deleted, and true is returned.
	 */
	private boolean deleteTreeRecurse(FolderObjectClientBean folder, Boolean continueOnFailure, FailedToDeleteDataImpl ftdd) throws Exception {
		boolean failed = false;
		boolean topFailed = false;
		GlobalObjectClientBean[] items = folder.getItems();
		if (items != null) {
			for (GlobalObjectClientBean item : items) {
				if (item.getIsFolder()) {
					failed = deleteTreeRecurse((FolderObjectClientBean)item, continueOnFailure, ftdd);
					if (!failed) {
						try {
							delete(item);
						} catch (Exception e) {
							failed = true;
							ftdd.getIds().add(item.getId() + "");
						}
					}
					else {
						// A failed subtree with continueOnFailure false stops the walk at once,
						// leaving later siblings untouched.
						if (!continueOnFailure) {
							return true;
						}
					}
				}
				else {
					try {
						delete(item);
					} catch (Exception e) {
						e.printStackTrace();
						ftdd.getIds().add(item.getId() + "");
						failed = true;
					}
				}
				// Checked after every item, so a failed document also stops the walk when
				// continuing is not requested.
				if (failed && !continueOnFailure) {
					return failed;
				}
				
				// topFailed stays true once any item failed, so a later success cannot hide an
				// earlier failure.
				if (failed) {
					topFailed = true;
				}
			}
		}
		return topFailed;
	}

	/**
	 * Lists a version series. A working copy id restarts the call with the id of the object it
	 * belongs to. The list is built from the history objects in the order getHistoryObjects
	 * returns them, then the working copy if the object is checked out and has one, otherwise the
	 * object itself. The list is then reversed, so the working copy or current object comes first.
	 */
	public List<ObjectData> getAllVersions(CallContext context, String objectId, String versionSeriesId, String filter, Boolean includeAllowableActions, Boolean includeAcl, ObjectInfoHandler objectInfos) {
		List<ObjectData> versions = new ArrayList<ObjectData>();
		boolean iaa = includeAllowableActions == null ? false : includeAllowableActions;
		SessionController sessionController = getSessionController(context);
		GlobalObjectClientBean obj = lookupObject(sessionController, objectId);
		
		Map<String, String> reqProps = getRequestProperties(filter);

		try {
			if (obj.isPrivateWorkingCopy()) {
				return getAllVersions(context, obj.getBelongingObject().getId() + "", versionSeriesId, filter, includeAllowableActions, includeAcl, objectInfos);
			}
		} catch (Exception e) {
			throw new CmisRuntimeException("Error: " + e, e);
		}
		
		
		ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
		
		try {
			GlobalObjectClientBean[] histObjs = chu.getHistoryObjects(obj);
			if (histObjs != null) {
				for (GlobalObjectClientBean histObj : histObjs) {
					ObjectData parData = compileObjectType(context, histObj, iaa, includeAcl, objectInfos, reqProps); 
					versions.add(parData);
				}
			}
			
			try {
				GlobalObjectClientBean workCopy = null;
				// When a working copy exists, it stands in for the current object, which is then
				// not listed separately.
				if (obj.isCheckedOut()) {
					workCopy = obj.getWorkingCopy();
					if (workCopy != null) {
						versions.add(compileObjectType(context, workCopy, iaa, includeAcl, objectInfos, reqProps));
					}
				}
				
				if (workCopy == null) {
					versions.add(compileObjectType(context, obj, iaa, includeAcl, objectInfos, reqProps));
				}
			} catch (Exception e) {
				throw new CmisRuntimeException("Error: " + e, e);
			}
			
			//reverse list
			Collections.reverse(versions);
			return versions;
		} catch (Exception e) {
			throw new CmisRuntimeException("Error getting versions", e);
		}
	}


	/**
	 * Parses the CMIS statement with QueryUtilStrict. The ParseTreeWalker with EvaluatorValdator
	 * yields a CMISSelectorInfo, which fetches beans below the caller's root folder, passing
	 * maxItems, skipCount and searchAllVersions through. Any parse or fetch error becomes
	 * CmisNotSupportedException. Beans that fail to convert are silently skipped. numItems is the
	 * size of the fetched list before truncation: 30 fetched with maxItems 10 gives 10 objects and
	 * numItems 30.
	 */
	public ObjectList query(CallContext context, String statement, Boolean searchAllVersions, Boolean includeAllowableActions, IncludeRelationships includeRelationships, String renditionFilter, BigInteger maxItems, BigInteger skipCount, ObjectInfoHandler objectInfos) {
		debug("query: " + statement);
		boolean iaa = includeAllowableActions == null ? false : includeAllowableActions;
		List<GlobalObjectClientBean> objectList = null;
		SessionController sessionController = getSessionController(context);
		Map<String, String> reqProp = null;
		boolean hasMore = false;
		try {
			EvaluatorValdator evaluator = new EvaluatorValdator();
			ParseTreeWalker<CMISSelectorInfo> parseTreeWalker = new ParseTreeWalker<>(evaluator);
			QueryUtilStrict queryUtil = new QueryUtilStrict(statement, fTypes, parseTreeWalker);
			queryUtil.processStatementUsingCmisExceptions();
			QueryObject queryObject = queryUtil.getQueryObject();
			
			CMISSelectorInfo cssi = parseTreeWalker.getResult();
			// A statement for which the walker produces no selector falls back to a
			// CMISSelectorFulltext.
			if (cssi == null) {
				cssi = new CMISSelectorFulltext();
			}
			TypeDefinition fromType = getFromName(queryObject);
			System.out.println("CMIS: mainType: " + queryObject.getMainTypeAlias());
			
			// Requested properties keyed by alias. useProperty accepts a property found as either
			// a key or a value, and getPropertyNameToUse turns a value match back into its key for
			// the query name.
			reqProp = queryObject.getRequestedPropertiesByAlias();
			for (String reqP : reqProp.keySet()) {
				String val = reqProp.get(reqP);
				System.out.println("  " + reqP + " = " + val);
			}
			
			// build query
			cssi.setFromType(fromType);
			Long rootFolderId = getCachedRootFolderId(context);
			objectList = cssi.getItems("" + rootFolderId, sessionController, maxItems, skipCount, searchAllVersions);
			hasMore = cssi.hasMore();
		} catch (Exception e) {
			e.printStackTrace();
			throw new CmisNotSupportedException("Error in query: " + e.getMessage(), e);
		}
		
		// compile object list
		List<ObjectData> items = new ArrayList<ObjectData>();
		if (objectList != null) {
			int len = objectList.size();
			// Caps the converted objects at maxItems even if the selector returned more.
			if (len > maxItems.intValue()) {
				len = maxItems.intValue();
			}
			for (int i = 0; i < len; i ++) {
				try {
					GlobalObjectClientBean result = objectList.get(i);
					
					if (result != null) {
						ObjectData objData = compileObjectType(context, result, iaa, false, objectInfos, reqProp);
						items.add(objData);	
					}
				} catch (Exception e) {

				}
			}
		}
		
		ObjectListImpl result = new ObjectListImpl();
		result.setObjects(items);

		if (objectList != null) {
			result.setNumItems(BigInteger.valueOf(objectList.size()));
		} else {
			result.setNumItems(BigInteger.valueOf(0));
		}

		result.setHasMoreItems(hasMore);

		return result;
	}


	/**
	 * Allows exactly one type reference in FROM. A join or an empty FROM is rejected as an invalid
	 * argument.
	 */
	private static TypeDefinition getFromName(QueryObject queryObject) {
		if (queryObject.getTypes().size() != 1) {
			throw new CmisInvalidArgumentException("From must contain one single reference");
		}
		return queryObject.getMainFromName();
	}


	/**
	 * Applies only cmis:description and cmis:name. Other properties in the request are ignored
	 * without error. A failed setter, including a null first value, becomes
	 * CmisPermissionDeniedException. The object is read back only when objectInfos is given;
	 * checkIn passes null to skip the read-back.
	 */
	public ObjectData updateProperties(CallContext context, Holder<String> objectId, Properties properties, ObjectInfoHandler objectInfos) {
		if ( objectId == null ) {
			throw new CmisInvalidArgumentException("Object Id must be set."); 
		}
		
		try (Transaction t = new Transaction()) {
			debug("updateProperties: " + objectId.getValue());
			Map<String, PropertyData<?>> props = properties.getProperties();
			
			SessionController sessionController = getSessionController(context);
			GlobalObjectClientBean obj = lookupObject(sessionController, objectId.getValue());
			
			if (props.containsKey(PropertyIds.DESCRIPTION)) {
				try {
					obj.setDescription(props.get(PropertyIds.DESCRIPTION).getFirstValue().toString());
				} catch (Exception e) {
					throw new CmisPermissionDeniedException("Could not set value", e);
				}					
			}
			
			if (props.containsKey(PropertyIds.NAME)) {
				try {
					obj.setName(props.get(PropertyIds.NAME).getFirstValue().toString());
				} catch (Exception e) {
					throw new CmisPermissionDeniedException("Could not set value", e);
				}					
			}

			t.commit();
			if (objectInfos != null) {
				return getObject(context, objectId.getValue(), null, null, true, true, objectInfos);
			}
			return null;
		}
		
	}

	/**
	 * Turns a CMIS filter into the map used by useProperty. A filter of exactly "*", or a blank or
	 * null filter, returns null, meaning all properties. Otherwise each comma-separated part maps
	 * to itself, and cmis:objectId is always added. Example: "cmis:name,cmis:path" gives
	 * {cmis:objectId, cmis:name, cmis:path}. Parts are used as given, not trimmed, and a "*" part
	 * such as in "cmis:name,*" makes useProperty accept everything.
	 */
	private Map<String, String> getRequestProperties(String filter) {
		if (filter != null && filter.equals("*")) {
			return null;
		}
		if (filter != null && filter.trim().length() == 0) {
			filter = null;
		}
		
		Map<String, String> reqProps = null;
		if (filter != null) {
			reqProps = new HashMap<String, String>();
			reqProps.put(PropertyIds.OBJECT_ID, PropertyIds.OBJECT_ID);
			
			String[] props = filter.split(",");
			if (props != null) {
				for (String prop : props) {
					reqProps.put(prop, prop);
				}
			}
		}
		return reqProps;
	}

	/**
	 * For a history object or working copy, getBelongingObject yields the object it belongs to,
	 * and that object is returned. When it returns null, the given object is returned.
	 */
	public ObjectData getObjectOfLatestVersion(CallContext context, String objectId, String versionSeriesId, String filter, Boolean includeAllowableActions, Boolean includeAcl, ObjectInfoHandler objectInfos) {
		// check object id
		if ( objectId == null ) {
			throw new CmisInvalidArgumentException("Object Id must be set."); 
		}

		// get the object
		SessionController sessionController = getSessionController(context);
		GlobalObjectClientBean obj = lookupObject(sessionController, objectId);

		try {
			// get original document
			GlobalObjectClientBean orgObj = obj.getBelongingObject();
			if (orgObj != null) {
				obj = orgObj;
			}

			// get document of latest version
			return getObject(context, obj.getId() + "", versionSeriesId, filter, includeAllowableActions, includeAcl, objectInfos);
		} catch (Exception e) {
			throw new CmisRuntimeException("Error getting latestversion: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Reads one object with the given filter. An id of a working copy remembered from checkIn or
	 * cancelCheckOut is swapped for its original object's id first: if checkIn stored PWC 42 for
	 * object 17, getObject("42") returns object 17. ACLs are never included, whatever the caller
	 * asked.
	 */
	public ObjectData getObject(CallContext context, String objectId, String versionSeriesId, String filter, Boolean includeAllowableActions, Boolean includeAcl, ObjectInfoHandler objectInfos) {
		debug("getObject: " + objectId);
		
		// check object id
		if ( objectId == null ) {
			throw new CmisInvalidArgumentException("Object Id must be set."); 
		}
		
		String orgObjId = getRememberedPWC(objectId);
		if (orgObjId != null) {
			objectId = orgObjId;
		}

		if (versionSeriesId != null) {
			System.out.println("Break");
		}
		
		// get the object
		boolean iaa = includeAllowableActions == null ? false : includeAllowableActions;
		SessionController sessionController = getSessionController(context);
		GlobalObjectClientBean obj = lookupObject(sessionController, objectId);

		// lookupObject already throws CmisObjectNotFoundException when the lookup fails, so this
		// only catches a null result from it.
		if (obj == null) {
			throw new CmisObjectNotFoundException("ID doesn't exist.");
		}

		Map<String, String> reqProps = getRequestProperties(filter);
		
		return compileObjectType(context, obj, iaa, false, objectInfos, reqProps);
	}

	/**
	 * Computes actions for the object as seen by the caller's session controller, using the same
	 * rules as compileObjectType.
	 */
	public AllowableActions getAllowableActions(CallContext context,
			String objectId) {
		debug("getAllowableActions: " + objectId);
		
		// get the object
		SessionController sessionController = getSessionController(context);
		GlobalObjectClientBean obj = lookupObject(sessionController, objectId);

		return compileAllowableActions(context, obj);
	}

	public Acl getAcl(CallContext context, String objectId) {
		debug("getAcl: " + objectId);
		// not yet implemented
		return null;
	}

	
	/**
	 * Serves the full content when neither offset nor length is given. Otherwise it returns a
	 * ranged ContentStreamWrapper over a DbRandomAccessFile. A missing offset becomes 0, and a
	 * missing length becomes the size minus the offset: size 1000 with offset 200 gives length
	 * 800, and 800 is the reported length. A non-content object gets CmisNotSupportedException.
	 */
	public ContentStream getContentStream(CallContext context, String objectId, BigInteger offset, BigInteger length) {
		debug("getContentStream: " + objectId);
		// get the object
		SessionController sessionController = getSessionController(context);
		GlobalObjectClientBean obj = lookupObject(sessionController, objectId);

		if (! (obj instanceof ContentInterface)) {
			throw new CmisNotSupportedException("Not a document");	
		}

		ContentInterface ci = (ContentInterface)obj;
		
		InputStream csw;
		try {
			// Read before the branch, so the full-stream case reports the stored content size.
			long len = ci.getContentSize();
			if (offset == null && length == null) {
				csw = ci.getContentStream();
			}
			else {
				DbRandomAccessFile raf = new DbRandomAccessFile(sessionController, ci);
				if (offset == null) {
					offset = BigInteger.valueOf(0);
				}
				if (length == null) {
					length = BigInteger.valueOf(ci.getContentSize() - offset.longValue());
				}
				// The random access file and the session controller are handed to the wrapper
				// together with the range, and are not closed here.
				csw = new ContentStreamWrapper(sessionController, raf, offset.longValue(), length.longValue());
				len = length.longValue();
			}
			
			// compile data
			ContentStreamImpl result = new ContentStreamImpl();
			
			result.setFileName(obj.getName());
			result.setLength(BigInteger.valueOf(len));
			result.setMimeType(ci.getFormat().getMimeType());
			result.setStream(csw);
			return result;
			
		} catch (Exception e) {
			throw new CmisRuntimeException("Couldn't get content stream", e);
		}
	}

	/**
	 * Pages through a folder's direct items and returns the slice from skipCount up to skipCount
	 * plus maxItems. Example: 25 items with skipCount 10 and maxItems 10 gives items 10 to 19,
	 * hasMoreItems true, and numItems 25, the full item count. The folder's own object info is
	 * registered first, so objectInfos must not be null.
	 */
	public ObjectInFolderList getChildren(CallContext context, String folderId, String filter, Boolean includeAllowableActions, 
										  Boolean includePathSegment, BigInteger maxItems, BigInteger skipCount, ObjectInfoHandler objectInfos) {
		debug("getChildren: " + folderId);
		
		Map<String, String> reqProps = getRequestProperties(filter);

		// create result
		ObjectInFolderListImpl result = new ObjectInFolderListImpl();
		result.setObjects(new ArrayList<>());

		ObjectData folderObj = getObject(context, folderId, null, null, true, true, objectInfos);
		
		// add object info for the object itself
		ObjectInfoImpl objectInfo = new ObjectInfoImpl();
		objectInfo.setObject(folderObj);
		objectInfos.addObjectInfo(objectInfo);

		boolean iaa = includeAllowableActions == null ? false : includeAllowableActions;
		boolean ips = includePathSegment == null ? false : includePathSegment;

		// get child list
		SessionController sessionController = getSessionController(context);
		FolderObjectClientBean folder = lookupFolder(sessionController, folderId);
		GlobalObjectClientBean[] items = null;
		try {
			items = folder.getItems();
		} catch (Exception e) {
			throw new CmisRuntimeException("Couldn't get items of folder " + folderId, e);
		}
		// A folder with no item array returns an empty page rather than an error.
		if (items == null) {
			result.setHasMoreItems(false);
			result.setNumItems(BigInteger.valueOf(0));
			return result;
		}

		// add all children
		int len = items.length;
		boolean hasMoreItems = false;
		// The long cast makes the sum be computed in long. With maxItems Integer.MAX_VALUE and
		// skipCount 5 it compares as 2147483652, so the cap is not applied instead of overflowing
		// to a negative limit.
		if (len > (long) maxItems.intValue() + skipCount.intValue()) {
			len = maxItems.intValue() + skipCount.intValue();
			hasMoreItems = true;
		}

		// A skipCount at or beyond the item count leaves the loop empty, while numItems still
		// reports the total.
		for (int i = skipCount.intValue(); i < len; i++) {
			
			GlobalObjectClientBean item = null;
			try {
				// For content items, the working copy is shown in place of the object when one
				// exists. The path segment below still uses the listed item's own name.
				if (items[i] instanceof ContentInterface) {
					item = items[i].getWorkingCopy ();
				}
				if (item == null) {
					item = items[i];
				}
			} catch (Exception e) {
				throw new CmisRuntimeException("Error getting working copy: " + e.getMessage(), e);
			}
			
			ObjectInFolderDataImpl objectInFolder = new ObjectInFolderDataImpl(compileObjectType(context, item, iaa, false, objectInfos, reqProps));

			if (ips) {
				try {
					objectInFolder.setPathSegment(items[i].getName());
				} catch (Exception e) {
					try {
						warn("Couldn't get name of object " +  items[i].getId(), e);
					} catch (Exception e1) {
					}
				}
			}

			result.getObjects().add(objectInFolder);
		}

		result.setHasMoreItems(hasMoreItems);
		result.setNumItems(BigInteger.valueOf(items.length));

		return result;

	}

	/**
	 * Serves both getDescendants and getFolderTree. With foldersOnly true, documents are skipped.
	 * The result is a flat list: every container is added at the top level with no nested
	 * children, whatever the depth.
	 */
	public List<ObjectInFolderContainer> getDescendants(CallContext context, String folderId, BigInteger depth, String filter, Boolean includeAllowableActions, Boolean includePathSegment, ObjectInfoHandler objectInfos, boolean foldersOnly) {
		debug("getDescendants or getFolderTree: " + folderId);

		// get the folder
		SessionController sessionController = getSessionController(context);
		GlobalObjectClientBean obj = lookupObject(sessionController, folderId);
		List<ObjectInFolderContainer> retList = new ArrayList<ObjectInFolderContainer>();
		boolean iaa = includeAllowableActions == null ? false : includeAllowableActions;
		boolean ips = includePathSegment == null ? false : includePathSegment;
		getDescendantsRecurse(context, (FolderObjectClientBean)obj, retList, depth, filter, iaa, ips, objectInfos, foldersOnly, 0);
		return retList;
	}
	
	/**
	 * depth -1 means unlimited. Otherwise items at recursion level curDepth are listed only while
	 * curDepth < depth. So depth 1 lists the direct items only, and depth 0 lists nothing. Any
	 * failure, including a null depth, becomes CmisRuntimeException.
	 */
	private void getDescendantsRecurse(CallContext context, FolderObjectClientBean folder, List<ObjectInFolderContainer> retList, 
						BigInteger depth, String filter, Boolean includeAllowableActions, Boolean includePathSegment, ObjectInfoHandler objectInfos, boolean foldersOnly, final int curDepth) {
		try {
			// stop at the requested depth
			if (depth.intValue() != -1 && curDepth >= depth.intValue()) {
				return;
			}

			// recurse
			Map<String, String> reqProps = getRequestProperties(filter);
			GlobalObjectClientBean[] items = folder.getItems();
			
			if (items != null) {
				for (GlobalObjectClientBean item : items) {
					boolean add = false;
					// compile the data
					if (item.getIsFolder()) {
						// Recursing before adding puts a folder's descendants in the list ahead of
						// the folder itself.
						getDescendantsRecurse(context, (FolderObjectClientBean)item, retList, depth, filter, includeAllowableActions, includePathSegment, objectInfos, foldersOnly,  curDepth + 1);
						add = true;
					}
					else {
						add = !foldersOnly;
					}
					
					if (add) {
						ObjectInFolderDataImpl oItem = new ObjectInFolderDataImpl(compileObjectType(context, item, includeAllowableActions, false, objectInfos, reqProps));
						if (includePathSegment) {
							oItem.setPathSegment(item.getName());
						}
						retList.add(new ObjectInFolderContainerImpl(oItem));
					}
				}
			}
			return;
		} catch (Exception e) {
			throw new CmisRuntimeException("Error getting folder tree: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns the first parent only. A multifiled folder may have several parents, and the root,
	 * which has none, gets CmisObjectNotFoundException.
	 */
	public ObjectData getFolderParent(CallContext context, String folderId,
			String filter, ObjectInfoHandler objectInfos) {
		List<ObjectParentData> parents = getObjectParents(context, folderId, filter, false, false, objectInfos);
		debug("getFolderParent: " + folderId);
		if (parents != null && parents.size() > 0 && parents.get(0) != null) {
			return parents.get(0).getObject();
		}
		throw new CmisObjectNotFoundException("Object has no parent");
	}

	/**
	 * Lists the parents of an object. For a working copy, the parents of the object it belongs to
	 * are used, and the relative path segment then carries that object's name. The root folder
	 * returns an empty list. Errors from that root check are ignored, and the parents are read as
	 * usual.
	 */
	public List<ObjectParentData> getObjectParents(CallContext context,
			String objectId, String filter, Boolean includeAllowableActions,
			Boolean includeRelativePathSegment,
			ObjectInfoHandler objectInfos) {
		debug("getObjectParents: " + objectId);
		// add object info for the object itself
		ObjectData object = getObject(context, objectId, null, null, true, true, objectInfos);
		ObjectInfoImpl objectInfo = new ObjectInfoImpl();
		objectInfo.setObject(object);
		objectInfos.addObjectInfo(objectInfo);
		
		SessionController sessionController = getSessionController(context);
		GlobalObjectClientBean obj = lookupObject(sessionController, objectId);
		try {
			if (obj.isPrivateWorkingCopy()) {
				obj = obj.getBelongingObject();
			}
		} catch (Exception e) {
			throw new CmisRuntimeException("Error getting pwc: " + e.getMessage(), e);
		}
		
		List<ObjectParentData> result = new ArrayList<ObjectParentData>();

		try {
			Long rootFolderId = getCachedRootFolderId(context); 
			// Compares the Long root id with the Long bean id, not with strings.
			if (obj.getId().equals(rootFolderId)) {
				// we have no parents
				return result;
			}
		} catch (Exception e) {
			// ignore
		}

		Map<String, String> reqProps = getRequestProperties(filter);

		// get parents
		try {
			FolderObjectClientBean[] parents = obj.getParents();
			if (parents != null) {
				for (FolderObjectClientBean parent : parents) {
					ObjectParentDataImpl parData = new ObjectParentDataImpl(compileObjectType(context, parent, includeAllowableActions == null ? false : includeAllowableActions, false, objectInfos, reqProps));
					
					if (includeRelativePathSegment != null && includeRelativePathSegment) {
						parData.setRelativePathSegment(obj.getName());
					}
					
					result.add(parData);
				}
			}
		} catch (Exception e) {
			throw new CmisRuntimeException("Couldn't get parents of object " + objectId, e);
		}
		
		return result;
	}

	/**
	 * Resolves a path relative to the caller's root folder, not the store's absolute root. Both
	 * "/" and "" give the root itself. Any failure to resolve, including a missing root, becomes
	 * CmisObjectNotFoundException.
	 */
	public ObjectData getObjectByPath(CallContext context, String folderPath,
			String filter, Boolean includeAllowableActions,
			boolean includeACL, ObjectInfoHandler objectInfos) {
		debug("getObjectByPath: " + folderPath);
		
		// check path
		if ( folderPath == null ) {
			throw new CmisInvalidArgumentException("Folder path must be set.");
		}
		
		// check includeAllowableActions
		boolean iaa = includeAllowableActions == null ? false : includeAllowableActions;
		
		// get the object
		SessionController sessionController = getSessionController(context);
		
		try {
			// The connection state is queried only for its exception. The return value is not
			// used, and an exception is printed while the lookup still proceeds.
			sessionController.isConnected();
		} catch (Exception e) {
			System.err.println("Something weird");
			e.printStackTrace();
		}
		
		GlobalObjectClientBean obj = lookupObjectByPath(sessionController, folderPath, context);
		if (obj == null) {
			throw new CmisObjectNotFoundException("Path doesn't exist.");
		}
		
		Map<String, String> reqProps = getRequestProperties(filter);
		
		return compileObjectType(context, obj, iaa, false, objectInfos, reqProps);
	}

	/**
	 * Log lines go to standard output, tagged with the repository id. Only the message is printed.
	 */
	private void warn(String msg, Throwable t) {
		System.out.println("[CMIS:WARN] <" + fRepositoryId + "> " + msg);
	}

	private void debug(String msg) {
		debug(msg, null);
	}
	private void debug(String msg, Throwable t) {
		System.out.println("[CMIS:DEBUG] <" + fRepositoryId + "> " + msg);
	}
	
	/**
	 * Parses a filter into a set. Parts are trimmed and empty parts dropped, and any "*" part
	 * returns null, meaning all. Otherwise the three id properties are always added. Example: "
	 * cmis:name , " gives {cmis:name, cmis:objectId, cmis:objectTypeId, cmis:baseTypeId}.
	 */
	private Set<String> splitFilter (String filter) {
		if (filter == null) {
			return null;
		}
		if (filter.trim().length() == 0) {
			return null;
		}
		
		Set<String> result = new HashSet<String>();
		for (String s : filter.split(",")) {
			s = s.trim();
			if (s.equals("*")) {
				return null;
			}
			
			if (s.length() > 0) {
				result.add(s);
			}
		}

		// add the prop's that must always be included
		result.add(PropertyIds.OBJECT_ID);
		result.add(PropertyIds.OBJECT_TYPE_ID);
		result.add(PropertyIds.BASE_TYPE_ID);
		
		return result;
	}
	
	/**
	 * Derives the CMIS allowable actions. An admin session grants every right; otherwise each
	 * right comes from checkEffectiveAccess with a fixed access flag. The same flag backs
	 * createDocument and createFolder, another backs both content-stream rights, and deleteObject
	 * and deleteTree share one. The root can never be deleted, moved or asked for its parent. Each
	 * right starts as false, so a failure in the checks leaves the remaining rights denied.
	 */
	private AllowableActions compileAllowableActions(CallContext context, GlobalObjectClientBean obj) {
		if (obj == null) {
			throw new IllegalArgumentException("Object must not be null");
		}

		boolean isFolder = false;
		boolean isRoot = false;
		boolean isAdmin = obj.getSessionController().isAdminEnabled();
		boolean updateProperties = false;
		boolean deleteObject = false;
		boolean createDocument = false;
		boolean createFolder = false;
		boolean deleteTree = false;
		boolean setContentStream = false;
		boolean deleteContentStream = false;
		
		try {
			isFolder = obj.getIsFolder();
			// The id is compared as a string with getRootFolderId, which may itself look up the
			// root folder.
			isRoot = ("" + obj.getId()).equals(getRootFolderId(context));

			updateProperties = isAdmin  || obj.checkEffectiveAccess(2L);
			deleteObject = !isRoot && (isAdmin || obj.checkEffectiveAccess(16L));
			createDocument = isAdmin || obj.checkEffectiveAccess(16384L);
			createFolder = isAdmin || obj.checkEffectiveAccess(16384L);
			setContentStream = isAdmin || obj.checkEffectiveAccess(8L);
			deleteContentStream = isAdmin || obj.checkEffectiveAccess(8L);
			if (isFolder) {
				deleteTree = !isRoot && (isAdmin || obj.checkEffectiveAccess(16L));				
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
				warn("Couldn't retrieve attributes of object " + obj.getId(), e);
			} catch (Exception e1) {
				
			}
		}
		
		Set<Action> aas = new HashSet<Action>();

		// not specific to the type
		addAction(aas, Action.CAN_GET_OBJECT_PARENTS, !isRoot);
		addAction(aas, Action.CAN_GET_PROPERTIES, true);
		addAction(aas, Action.CAN_UPDATE_PROPERTIES, updateProperties);
		// Moving needs both the update right and the create right, so an object is movable only
		// where both checks pass.
		addAction(aas, Action.CAN_MOVE_OBJECT, !isRoot && updateProperties && createFolder);
		addAction(aas, Action.CAN_DELETE_OBJECT, deleteObject);
		addAction(aas, Action.CAN_GET_ACL, false);
		// folder-fyling must not be supported
		addAction(aas, Action.CAN_ADD_OBJECT_TO_FOLDER, false); 

		if (isFolder) {
			addAction(aas, Action.CAN_GET_DESCENDANTS, false);
			addAction(aas, Action.CAN_GET_CHILDREN, true);
			addAction(aas, Action.CAN_GET_FOLDER_PARENT, !isRoot);
			addAction(aas, Action.CAN_GET_FOLDER_TREE, false);
			addAction(aas, Action.CAN_CREATE_DOCUMENT, createDocument);
			addAction(aas, Action.CAN_CREATE_FOLDER, createFolder);
			addAction(aas, Action.CAN_DELETE_TREE, deleteTree);
		} else {
			addAction(aas, Action.CAN_GET_CONTENT_STREAM, true); 
			addAction(aas, Action.CAN_SET_CONTENT_STREAM, setContentStream);
			addAction(aas, Action.CAN_DELETE_CONTENT_STREAM, deleteContentStream);

			addAction(aas, Action.CAN_GET_ALL_VERSIONS, true);
			boolean checkedOut = false;
			boolean isPwc = false;
			try {
				checkedOut = obj.isCheckedOut();
			} catch (Exception e) {
				throw new CmisRuntimeException("Error checking checkout state: " + e.getMessage(), e);
			}
			
			addAction(aas, Action.CAN_GET_OBJECT_RELATIONSHIPS, false);
			// Checkout is offered only when the document is not checked out. Checkin and cancel
			// are offered only when it is checked out.
			addAction(aas, Action.CAN_CHECK_OUT, !checkedOut && !isPwc);
			try {
				if (!isPwc && checkedOut) {
					addAction(aas, Action.CAN_CHECK_IN, true);
					addAction(aas, Action.CAN_CANCEL_CHECK_OUT, true);
				}
			} catch (Exception e) {
				throw new CmisRuntimeException("Error checking private working copy: " + e.getMessage(), e);
			}
			// addAction never removes an entry, so the false call for CAN_ADD_OBJECT_TO_FOLDER
			// above does not stop documents from getting it here.
			addAction(aas, Action.CAN_ADD_OBJECT_TO_FOLDER, true);
			addAction(aas, Action.CAN_REMOVE_OBJECT_FROM_FOLDER, true);
			
			addAction(aas, Action.CAN_ADD_OBJECT_TO_FOLDER, true);
			addAction(aas, Action.CAN_GET_APPLIED_POLICIES, false);
			addAction(aas, Action.CAN_CREATE_RELATIONSHIP, false);
			addAction(aas, Action.CAN_GET_RENDITIONS, false);
			
			// not in security system
			addAction(aas, Action.CAN_APPLY_ACL, false);
		}
		
		AllowableActionsImpl result = new AllowableActionsImpl();
		result.setAllowableActions(aas);

		return result;
	}
	
	/**
	 * Adds the action only when the condition holds. A false condition leaves the set unchanged
	 * and never removes an action added earlier.
	 */
	private void addAction(Set<Action> aas, Action action, boolean condition) {
		if (condition) {
			aas.add(action);
		}
	}
 	
	/**
	 * The common path from a bean to ObjectData. compileProperties fills both the properties and
	 * the ObjectInfoImpl, and may return null properties when reading the bean fails. Allowable
	 * actions are added on request. The object info is registered only when the context asks for
	 * object info and a handler is given.
	 */
	private ObjectData compileObjectType (CallContext context, GlobalObjectClientBean obj, boolean includeAllowableActions, boolean includeAcl, ObjectInfoHandler objectInfos, Map<String, String> reqProps) {
		ObjectDataImpl result = new ObjectDataImpl();
		ObjectInfoImpl objectInfo = new ObjectInfoImpl();
		
		// properties
		SessionController sessionController = getSessionController(context);
		result.setProperties(compileProperties(context, sessionController, obj, objectInfo, reqProps));

		// add relationships
		// not supported yet
		
		// add policy ids
		// not supported yet
		
		// add allowable actions
		if (includeAllowableActions) {
			result.setAllowableActions(compileAllowableActions(context, obj));
		}
		
		// add acl
		// not supported yet
		
		// add change event info
		// not supported yet
		
		if (context.isObjectInfoRequired() && objectInfos != null) {
			objectInfo.setObject(result);
			objectInfos.addObjectInfo(objectInfo);
		}
		
		return result;
	}
	
	/**
	 * A null map or a "*" key accepts every property. Otherwise a name matches as a key or as a
	 * value. With {cmis:objectId, cmis:name}, cmis:path is rejected.
	 */
	private boolean useProperty(String name, Map<String, String> reqProp) {
		if (reqProp == null || reqProp.containsKey("*")) {
			return true;
		}
		
		if (reqProp.containsKey(name) || reqProp.containsValue(name)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds the filtered CMIS properties and fills objectInfo at the same time. The object counts
	 * as a folder when getIsFolder is true, and as a document otherwise. Any exception while
	 * building the properties is logged and turns the whole result into null rather than a partial
	 * set.
	 */
	private Properties compileProperties(CallContext context, SessionController sessionController, GlobalObjectClientBean obj, ObjectInfoImpl objectInfo, Map<String, String> reqProp) {
		if (obj == null) {
			throw new IllegalArgumentException("Object must not be null");
		}		

		String typeId = null;
		boolean isFolder = false;
		
		try {
			isFolder = obj.getIsFolder();
		} catch (Exception e) {
			// The exception built here is caught at once, so a failing getIsFolder leaves isFolder
			// false and the object is handled as a document.
			try {
				throw new CmisRuntimeException("Couldn't determine type of object " + obj.getId());
			} catch (Exception e1) {
			}
		}


		GlobalObjectClientBean pwc = null;
		boolean isCheckedOut = false;
		boolean isWorkingCopy = false;
		boolean isHistory = false;
		
		
		if (isFolder) {
			typeId = BaseTypeId.CMIS_FOLDER.value();

			objectInfo.setBaseType(BaseTypeId.CMIS_FOLDER);
			objectInfo.setTypeId(typeId);
			objectInfo.setContentType(null);
			objectInfo.setFileName(null);
			objectInfo.setHasAcl(true);
			objectInfo.setHasContent(false);
			objectInfo.setHasParent(true);
			objectInfo.setVersionSeriesId(null);
			objectInfo.setIsCurrentVersion(true);
			objectInfo.setRelationshipSourceIds(null);
			objectInfo.setRelationshipTargetIds(null);
			objectInfo.setRenditionInfos(null);
			objectInfo.setSupportsDescendants(true);
			objectInfo.setSupportsFolderTree(true);
			objectInfo.setSupportsPolicies(false);
			objectInfo.setSupportsRelationships(false);
			objectInfo.setWorkingCopyId(null);
			objectInfo.setWorkingCopyOriginalId(null);
		}
		else {
			typeId = BaseTypeId.CMIS_DOCUMENT.value();
			objectInfo.setBaseType(BaseTypeId.CMIS_DOCUMENT);
			objectInfo.setTypeId(typeId);
			objectInfo.setHasAcl(true);
			objectInfo.setHasContent(true);
			objectInfo.setHasParent(true);
			try {
				// A history object belongs to a version series named by the id of its belonging
				// object, while current objects use their own id. Failures here leave the series
				// id unset.
				isHistory = obj.isHistoryObject();
				if (isHistory) {
					objectInfo.setVersionSeriesId(obj.getBelongingObject().getId() + "");
				}
				else {
					objectInfo.setVersionSeriesId(obj.getId() + "");
				}
			} catch (Exception e) {
			}
			
			try {
				objectInfo.setIsCurrentVersion(!obj.isHistoryObject());
			} catch (Exception e1) {
			}
			objectInfo.setRelationshipSourceIds(null);
			objectInfo.setRelationshipTargetIds(null);
			objectInfo.setRenditionInfos(null);
			objectInfo.setSupportsDescendants(false);
			objectInfo.setSupportsFolderTree(false);
			objectInfo.setSupportsPolicies(false);
			objectInfo.setSupportsRelationships(true);
			objectInfo.setWorkingCopyId(null);
			objectInfo.setWorkingCopyOriginalId(null);
				
			try {
				isCheckedOut = obj.isCheckedOut();
				isWorkingCopy = obj.isPrivateWorkingCopy();
				// For a working copy, pwc is the object itself and no working-copy ids are set.
				// For an original, pwc is its working copy, if any, and both ids are recorded.
				if (isWorkingCopy) {
					pwc = obj;
				}
				else {
					pwc = obj.getWorkingCopy();
					if (pwc != null) {
						objectInfo.setWorkingCopyId(pwc.getId() + "");
						objectInfo.setWorkingCopyOriginalId(obj.getId() + "");
					}
				}
			} catch (Exception e) {
				throw new CmisRuntimeException("Error getting working copy id: " + e.getMessage(), e );
			}
			
			if (obj instanceof ContentInterface) {
				ContentInterface ci = (ContentInterface)obj;
				try {
					objectInfo.setContentType(ci.getFormat().getMimeType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		try {
			PropertiesImpl result = new PropertiesImpl();

			// id and name set always
			String id = obj.getId() + "";
			String name = obj.getName();

			// Filter maps from getRequestProperties always contain cmis:objectId, so the id is
			// present whenever such a map is used.
			if (useProperty(PropertyIds.OBJECT_ID, reqProp)) {
				addPropertyId(context, result, typeId, PropertyIds.OBJECT_ID, id, reqProp);
			}
			objectInfo.setId(id);
			if (useProperty(PropertyIds.NAME, reqProp)) {
				addPropertyString(context, result, typeId, PropertyIds.NAME, name, reqProp);
			}
			objectInfo.setName(name);

			// dates; history objects use the modify date as creation date
			GregorianCalendar createDate = new GregorianCalendar();
			createDate.setTime(obj.getCreateDate());

			GregorianCalendar modifyDate = new GregorianCalendar();
			modifyDate.setTime(obj.getLastModifyDate());
			
			if (isHistory) {
				createDate = modifyDate;
			}
			if (useProperty(PropertyIds.CREATION_DATE, reqProp)) {
				addPropertyDateTime(context, result, typeId, PropertyIds.CREATION_DATE, createDate, reqProp);
			}
			if (useProperty(PropertyIds.LAST_MODIFICATION_DATE, reqProp)) {
				addPropertyDateTime(context, result, typeId, PropertyIds.LAST_MODIFICATION_DATE, modifyDate, reqProp);
			}

			objectInfo.setCreationDate(createDate);
			objectInfo.setLastModificationDate(modifyDate);

			// types
			if (useProperty(PropertyIds.BASE_TYPE_ID, reqProp)) {
				addPropertyId(context, result, typeId, PropertyIds.BASE_TYPE_ID, typeId, reqProp);
			}
			if (useProperty(PropertyIds.OBJECT_TYPE_ID, reqProp)) {
				addPropertyId(context, result, typeId, PropertyIds.OBJECT_TYPE_ID, typeId, reqProp);
			}

			// creator and modifier
			try {
				if (useProperty(PropertyIds.CREATED_BY, reqProp)) {
					addPropertyId(context, result, typeId, PropertyIds.CREATED_BY, obj.getCreator().getName(), reqProp);
				}
			} catch (Exception e) {
				warn("Couldn't get creator of object " +  obj.getId(), e);
			}
			try {
				if (useProperty(PropertyIds.LAST_MODIFIED_BY, reqProp)) {
					addPropertyId(context, result, typeId, PropertyIds.LAST_MODIFIED_BY, obj.getLastModifier().getName(), reqProp);
				}
			} catch (Exception e) {
				warn("Couldn't get last modifier of object " +  obj.getId(), e);
			}

			// change token
			// not supported yet
			if (useProperty(PropertyIds.CHANGE_TOKEN, reqProp)) {
				// The change token is always null.
				addPropertyId(context, result, typeId, PropertyIds.CHANGE_TOKEN, null, reqProp);
			}
			
			if (useProperty(PropertyIds.DESCRIPTION, reqProp)) {
				String desc = obj.getDescription();
				// A null description is sent as an empty string.
				addPropertyId(context, result, typeId, PropertyIds.DESCRIPTION, desc == null ? "" : desc, reqProp);
			}
			
			// get cached rootFolderId
			Long rootFolderId = getCachedRootFolderId(context);
			
			if (obj.getIsFolder()) {
				// folder properties
				if (useProperty(PropertyIds.PATH, reqProp)) {
					String path = "/";
					// The root reports "/". Any other folder uses the first of its paths relative
					// to the root, and keeps "/" when it has none.
					if (!rootFolderId.equals(obj.getId())) {
						String[] allFolderPaths = obj.getAllFolderPath(rootFolderId);
						if (allFolderPaths != null && allFolderPaths.length > 0) {
							path = allFolderPaths[0];
						}
					}
					
					addPropertyString(context, result, typeId, PropertyIds.PATH, path, reqProp);
				}
				if (useProperty(PropertyIds.PARENT_ID, reqProp)) {
					System.out.println("RepoId: " + context.getRepositoryId());
					String parent = null;
					if (rootFolderId.equals(obj.getId())) {
						parent = null;
					}
					else {
						// Only the first parent is reported, and a non-root folder with no parents
						// fails here and ends in the catch below.
						parent = obj.getParents()[0].getId() + "";
					}
					addPropertyId(context, result, typeId, PropertyIds.PARENT_ID, parent, reqProp);
				}
				if (useProperty(PropertyIds.ALLOWED_CHILD_OBJECT_TYPE_IDS, reqProp)) {
					addPropertyId(context, result, typeId, PropertyIds.ALLOWED_CHILD_OBJECT_TYPE_IDS, null, reqProp);
				}

				FolderObjectClientBean folder = (FolderObjectClientBean)obj;
				if (useProperty("cmis:itemChildCount", reqProp)) {
					// Child counts are sent as id-typed strings built from the item counts without
					// folders and with only folders.
					addPropertyId(context, result, typeId, "cmis:itemChildCount", folder.getItemsCountNoFolder() + "", reqProp);
				}
				if (useProperty("cmis:folderChildCount", reqProp)) {
					addPropertyId(context, result, typeId, "cmis:folderChildCount", folder.getItemsCountOnlyFolder() + "", reqProp);
				}
				
				if (("" + obj.getId()).equals(getRootFolderId(context))) {
					objectInfo.setHasParent(false);
				}
			} else {
				// document properties

				if (useProperty(PropertyIds.IS_IMMUTABLE, reqProp)) {
					// Uses the same access flag as the update right in compileAllowableActions,
					// without the admin shortcut. A non-admin who may update sees immutable false.
					boolean immutable = !obj.checkEffectiveAccess(2L);
					addPropertyBoolean(context, result, typeId, PropertyIds.IS_IMMUTABLE, immutable, reqProp);
				}

				if (useProperty(PropertyIds.IS_LATEST_VERSION, reqProp)) {
					// Only a current, non-working-copy object is latest. Every object that is not
					// a working copy, history ones included, is reported as major.
					addPropertyBoolean(context, result, typeId, PropertyIds.IS_LATEST_VERSION, !obj.isHistoryObject() && !isWorkingCopy, reqProp);
				}
				if (useProperty(PropertyIds.IS_MAJOR_VERSION, reqProp)) {
					addPropertyBoolean(context, result, typeId, PropertyIds.IS_MAJOR_VERSION, !isWorkingCopy, reqProp);
				}
				if (useProperty(PropertyIds.IS_LATEST_MAJOR_VERSION, reqProp)) {
					addPropertyBoolean(context, result, typeId, PropertyIds.IS_LATEST_MAJOR_VERSION, !obj.isHistoryObject() && !isWorkingCopy, reqProp);
				}
				if (useProperty(PropertyIds.VERSION_LABEL, reqProp)) {
					addPropertyString(context, result, typeId, PropertyIds.VERSION_LABEL, obj.getVersionNumber(), reqProp);
				}
				
				if (useProperty(PropertyIds.IS_VERSION_SERIES_CHECKED_OUT, reqProp)) {
					addPropertyBoolean(context, result, typeId, PropertyIds.IS_VERSION_SERIES_CHECKED_OUT, isCheckedOut, reqProp);
				}
				if (useProperty(PropertyIds.VERSION_SERIES_CHECKED_OUT_BY, reqProp)) {
					String checkedOutBy = null;
					if (isCheckedOut) {
						// The checked-out-by name is the object's last modifier.
						checkedOutBy = obj.getLastModifier().getName();
					}
					addPropertyString(context, result, typeId, PropertyIds.VERSION_SERIES_CHECKED_OUT_BY, checkedOutBy, reqProp);
				}
				if (useProperty(PropertyIds.VERSION_SERIES_CHECKED_OUT_ID, reqProp)) {
					// The checked-out id is filled only when a working copy was found above, and
					// stays null otherwise.
					if (isCheckedOut && pwc != null) {
						addPropertyString(context, result, typeId, PropertyIds.VERSION_SERIES_CHECKED_OUT_ID, pwc.getId() + "", reqProp);
					}
					else {
						addPropertyString(context, result, typeId, PropertyIds.VERSION_SERIES_CHECKED_OUT_ID, null, reqProp);
					}
				}
				
				if (useProperty(PropertyIds.VERSION_SERIES_ID, reqProp)) {
					if (obj.isHistoryObject()) { 
						addPropertyId(context, result, typeId, PropertyIds.VERSION_SERIES_ID, obj.getBelongingObject().getId()	+ "", reqProp);
					} 
					else {
						addPropertyId(context, result, typeId, PropertyIds.VERSION_SERIES_ID, obj.getId() + "", reqProp);
					}					
				}
				
				if (useProperty(PropertyIds.CHECKIN_COMMENT, reqProp)) {
					// The checkin comment property is the object's description.
					addPropertyString(context, result, typeId, PropertyIds.CHECKIN_COMMENT, obj.getDescription(), reqProp);
				}
				
				if (obj instanceof ContentInterface) {
					ContentInterface ci = (ContentInterface)obj;
					if (useProperty(PropertyIds.CONTENT_STREAM_LENGTH, reqProp)) {
						addPropertyInteger(context, result, typeId, PropertyIds.CONTENT_STREAM_LENGTH, ci.getContentSize(), reqProp);
					}
					if (useProperty(PropertyIds.CONTENT_STREAM_MIME_TYPE, reqProp)) {
						addPropertyString(context, result, typeId, PropertyIds.CONTENT_STREAM_MIME_TYPE, ci.getFormat().getMimeType(), reqProp);
					}
					if (useProperty(PropertyIds.CONTENT_STREAM_FILE_NAME, reqProp)) {
						addPropertyString(context, result, typeId, PropertyIds.CONTENT_STREAM_FILE_NAME, name, reqProp);
					}
					
					// Content type and file name for object info come from the same format and
					// name as the properties above.
					objectInfo.setContentType(ci.getFormat().getMimeType());
					objectInfo.setFileName(name);
				}
				
				if (useProperty(PropertyIds.CONTENT_STREAM_ID, reqProp)) {
					addPropertyId(context, result, typeId, PropertyIds.CONTENT_STREAM_ID, null, reqProp);					
				}
			}

			return result;
		} catch (Exception e) {
			try {
				e.printStackTrace();
				warn("Couldn't compile properties of object " +  obj.getId(), e);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Copies display and local names from the type definition of the base type. The query name
	 * becomes the alias chosen by getPropertyNameToUse. When the type has no such property
	 * definition, an error is printed and the property is still added, just without those names.
	 */
	private void fillTypes(CallContext context, AbstractPropertyData<?> prop, String typeId, String id, String nameToUse) {
		TypeDefinition type = fTypes.getTypeDefinition(context, typeId);
		PropertyDefinition<?> propDef = type.getPropertyDefinitions().get(id);
		if (propDef == null) {
			System.out.println("Error type not found: " + id);
		}
		else {
			prop.setDisplayName(propDef.getDisplayName());
			prop.setLocalName(propDef.getLocalName());
			prop.setQueryName(nameToUse);
		}
	}
	
	/**
	 * Each addProperty helper wraps the value in its CMIS property type, fills names through
	 * fillTypes and adds it. The helpers differ only in the property class used.
	 */
	private void addPropertyId(CallContext context, PropertiesImpl props, String typeId, String id, String value, Map<String, String> reqProps) {
		PropertyIdImpl prop = new PropertyIdImpl(id, value); 
		String nameToUse = getPropertyNameToUse(id, reqProps);
		
		fillTypes(context, prop, typeId, id, nameToUse);
		props.addProperty(prop);
	}
	
	private void addPropertyString(CallContext context, PropertiesImpl props, String typeId, String id, String value, Map<String, String> reqProps) {
		PropertyStringImpl prop = new PropertyStringImpl(id, value);
		String nameToUse = getPropertyNameToUse(id, reqProps);
		
		fillTypes(context, prop, typeId, id, nameToUse);
		props.addProperty(prop);
	}

	private void addPropertyInteger(CallContext context, PropertiesImpl props, String typeId, String id, long value, Map<String, String> reqProps) {
		PropertyIntegerImpl prop = new PropertyIntegerImpl(id, BigInteger.valueOf(value));
		String nameToUse = getPropertyNameToUse(id, reqProps);
		
		fillTypes(context, prop, typeId, id, nameToUse);
		props.addProperty(prop);
	}
	
	private void addPropertyBoolean(CallContext context, PropertiesImpl props, String typeId, String id, boolean value, Map<String, String> reqProps) {
		PropertyBooleanImpl prop = new PropertyBooleanImpl(id, value);
		String nameToUse = getPropertyNameToUse(id, reqProps);
		
		fillTypes(context, prop, typeId, id, nameToUse);
		props.addProperty(prop);
	}
	
	private void addPropertyDateTime(CallContext context, PropertiesImpl props, String typeId, String id, GregorianCalendar value, Map<String, String> reqProps) {
		PropertyDateTimeImpl prop = new PropertyDateTimeImpl(id, value);
		String nameToUse = getPropertyNameToUse(id, reqProps);
		fillTypes(context, prop, typeId, id, nameToUse);
		props.addProperty(prop);
	}
	
	/**
	 * Picks the query name for a property. With no map, or when the id is itself a key, the id is
	 * used. Otherwise the key whose value equals the id is used: {"n" to "cmis:name"} gives query
	 * name "n" for cmis:name. If several keys share the value, the first met in map iteration
	 * order wins.
	 */
	private String getPropertyNameToUse(String id, Map<String, String> reqProps) {
		if (reqProps == null) {
			return id;
		}
		if (reqProps.containsKey(id)) {
			return id;
		}
		if (reqProps.containsValue (id)) {
			for (Map.Entry<String, String> reqProp : reqProps.entrySet()) {
				if (reqProp.getValue().equals(id)) {
					return reqProp.getKey();
				}
			}
		}
		return id;
	}
	
	/**
	 * The entry sessionController must already be in the context. Without it this returns null,
	 * and the callers then fail on first use.
	 */
	private SessionController getSessionController(org.apache.chemistry.opencmis.commons.server.CallContext context) {
		return (SessionController)context.get("sessionController");
	}
	
	/**
	 * Ids must parse as a Long. A null, non-numeric or unknown id all become
	 * CmisObjectNotFoundException with the cause attached.
	 */
	private GlobalObjectClientBean lookupObject(SessionController sessionController, String objectId) {
		try {
			return sessionController.getGlobalObjectById(new Long(objectId));
		} catch (Exception e) {
			e.printStackTrace();
			throw new CmisObjectNotFoundException("Object " + objectId + " not found", e);
		} 
	}
	
	/**
	 * Strips one leading slash and resolves the remainder below the caller's root folder, so
	 * "/a/b" and "a/b" resolve the same. Every failure returns null.
	 */
	private GlobalObjectClientBean lookupObjectByPath(SessionController sessionController, String fullPath, CallContext context) {
		try {
			if (fullPath.startsWith("/")) {
				fullPath = fullPath.substring(1);
			}
			if (fullPath.length() == 0) {
				return getRootFolder(sessionController, context);
			}
			return sessionController.findGlobalObjectByPath(getRootFolder(sessionController, context), fullPath);
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * A non-folder id becomes CmisObjectNotFoundException. A missing id already throws the same
	 * type from lookupObject.
	 */
	private FolderObjectClientBean lookupFolder(SessionController sessionController, String folderId) {
		try {
			return (FolderObjectClientBean)lookupObject(sessionController, folderId);
		} catch (ClassCastException e) {
			e.printStackTrace();
			throw new CmisObjectNotFoundException("Folder " + folderId + " not found", e);
		}
	}

	/**
	 * Checks out the object and writes the working copy's id back into objectId. contentCopied is
	 * set to true whenever a holder is given. A failure is reported as a permission error and
	 * nothing is committed.
	 */
	public void checkOut(CallContext context, Holder<String> objectId, Holder<Boolean> contentCopied) {
		try (Transaction t = new Transaction()) {
			debug("checkOut: " + objectId.getValue());
			SessionController sessionController = getSessionController(context);
			
			GlobalObjectClientBean obj = lookupObject(sessionController, objectId.getValue());
			
			try {
				GlobalObjectClientBean pwc = obj.checkOut(null);
				if (contentCopied != null) {
					contentCopied.setValue(true);
				}
				objectId.setValue(pwc.getId() + "");
			}
			catch (Exception e) {
				e.printStackTrace();
				throw new CmisPermissionDeniedException("Error checking out object: " + e.getMessage(), e);
			}

			t.commit();
		}
	}

	
	/**
	 * Accepts either the working copy or its original. Both ids are captured before cancelling,
	 * and the pair is remembered afterwards, so a later getObject on the working copy id returns
	 * the original, and a later deleteObject on it does nothing. An original without a working
	 * copy fails here and becomes CmisPermissionDeniedException.
	 */
	public void cancelCheckOut(CallContext context, String objectId) {
		try (Transaction t = new Transaction()) {
			debug("cancelcheckOut: " + objectId);
			SessionController sessionController = getSessionController(context);
			
			GlobalObjectClientBean obj = lookupObject(sessionController, objectId);
			
			try {
				String objId;
				String pwcId;
				if (obj.isPrivateWorkingCopy()) {
					objId = obj.getBelongingObject().getId() + "";
					pwcId = obj.getId() + "";
					
				}
				else {
					objId = obj.getId() + "";
					pwcId = obj.getWorkingCopy().getId() + "";
				}
				obj.cancelCheckOut();
				rememberPWC(objId, pwcId);
			} catch (Exception e) {
				throw new CmisPermissionDeniedException("Error cancel checkout object: " + e.getMessage(), e);
			}

			t.commit();
		}
	}

	/**
	 * Resolves the working copy and original ids from whichever was passed. It applies the given
	 * properties to the working copy without a read-back, then checks in the passed object with
	 * the comment and major flag. objectId then holds the new object's id, and the working copy id
	 * is remembered so later calls on it are redirected or ignored.
	 */
	public void checkIn(CallContext context, Holder<String> objectId, Boolean major, Properties properties, ContentStream contentStream, 
			String checkinComment, List<String> policies) {
		try (Transaction t = new Transaction()) {
			debug("checkIn: " + objectId.getValue());
			SessionController sessionController = getSessionController(context);
			
			GlobalObjectClientBean obj = lookupObject(sessionController, objectId.getValue());

			String pwcId;
			String objId;
			
			try {
				// determine the working copy
				GlobalObjectClientBean pwc = obj;
				if (!obj.isPrivateWorkingCopy()) {
					pwc = obj.getWorkingCopy();
					pwcId = pwc.getId() + "";
					objId = obj.getId() + "";
				}
				else {
					objId = obj.getBelongingObject().getId() + "";
					pwcId = obj.getId() + "";
				}
				// update properties
				Holder<String> pwcHolder = new Holder<String>(pwc.getId() + "");
				if (properties != null) {
					// updateProperties opens and commits its own Transaction inside this one
					// before the checkin runs.
					updateProperties(context, pwcHolder, properties, null);
				}
			} catch (Exception e) {
				throw new CmisRuntimeException("Error in checkin update: " + e.getMessage(), e);
			}
				
			try {
				GlobalObjectClientBean newObj = obj.checkIn(checkinComment, null, major);
				objectId.setValue(newObj.getId() + "");
				rememberPWC(objId, pwcId);
			} catch (Exception e) {
				throw new CmisPermissionDeniedException("Error checking in object: " + e.getMessage(), e);
			}
			t.commit();
		}
	}

	
	/**
	 * Stores the mapping from working copy id to original id in a GenericCache named CMISPWCCache.
	 * getRememberedPWC asks for the same name with the same arguments, so both methods read and
	 * write the same entries.
	 */
	private void rememberPWC(String objectId, String pwc) {
		GenericCache gc = GenericCache.getInstance("CMISPWCCache", Integer.MAX_VALUE, 10000, 60000);
		gc.put(pwc, objectId);
	}
	
	/**
	 * Returns the original object's id for a remembered working copy id, or null when the id was
	 * never stored or is no longer held.
	 */
	private String getRememberedPWC(String pwcId) {
		GenericCache gc = GenericCache.getInstance("CMISPWCCache", Integer.MAX_VALUE, 10000, 60000);
		return (String)gc.get(pwcId);
	}
}
