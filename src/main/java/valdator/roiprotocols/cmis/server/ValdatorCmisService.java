package valdator.roiprotocols.cmis.server;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.cmis.repository.ValdatorRepository;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.chemistry.opencmis.commons.data.Acl;
import org.apache.chemistry.opencmis.commons.data.AllowableActions;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.data.ExtensionsData;
import org.apache.chemistry.opencmis.commons.data.FailedToDeleteData;
import org.apache.chemistry.opencmis.commons.data.ObjectData;
import org.apache.chemistry.opencmis.commons.data.ObjectInFolderContainer;
import org.apache.chemistry.opencmis.commons.data.ObjectInFolderList;
import org.apache.chemistry.opencmis.commons.data.ObjectList;
import org.apache.chemistry.opencmis.commons.data.ObjectParentData;
import org.apache.chemistry.opencmis.commons.data.Properties;
import org.apache.chemistry.opencmis.commons.data.RepositoryInfo;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinition;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinitionContainer;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinitionList;
import org.apache.chemistry.opencmis.commons.enums.IncludeRelationships;
import org.apache.chemistry.opencmis.commons.enums.UnfileObject;
import org.apache.chemistry.opencmis.commons.enums.VersioningState;
import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisPermissionDeniedException;
import org.apache.chemistry.opencmis.commons.impl.server.AbstractCmisService;
import org.apache.chemistry.opencmis.commons.server.CallContext;
import org.apache.chemistry.opencmis.commons.server.MutableCallContext;
import org.apache.chemistry.opencmis.commons.spi.Holder;

/**
 * One CMIS call: logs the caller in with the user and password of the request (the session is kept
 * in a cache per user, like the WebDAV server's), puts the session into the call context under
 * "sessionController" (where ValdatorRepository takes it from) and hands the call to the repository
 * it names.
 */
public class ValdatorCmisService extends AbstractCmisService {

	private static final BigInteger DEFAULT_MAX_ITEMS = BigInteger.valueOf(1000);

	private final Map<String, ValdatorRepository> repositories;

	private CallContext context;

	public ValdatorCmisService(Map<String, ValdatorRepository> repositories) {
		this.repositories = repositories;
	}

	public void setCallContext(CallContext context) {
		this.context = context;
	}

	public CallContext getCallContext() {
		return context;
	}

	/**
	 * The caller's session in the call context (made or taken from the cache), then the repository.
	 */
	private ValdatorRepository getRepository(String repositoryId) {
		login();
		ValdatorRepository repository = repositories.get(repositoryId);
		if (repository == null) {
			throw new CmisObjectNotFoundException("Unknown repository '" + repositoryId + "'!");
		}
		return repository;
	}

	private void login() {
		if (context.get("sessionController") != null) {
			return;
		}
		String user = context.getUsername();
		String password = context.getPassword();
		if (user == null || password == null) {
			throw new CmisPermissionDeniedException("Authentication required");
		}
		GenericCache gc = GenericCache.getInstance("CMIS.SessionCache", Integer.MAX_VALUE, 10000, 600000);
		SessionController sessionController = null;
		Object[] cached = (Object[]) gc.get(user);
		if (cached != null && password.equals(cached[1])) {
			sessionController = (SessionController) cached[0];
			try {
				sessionController.reconnectIfNeeded();
			} catch (Exception e) {
				gc.remove(user);
				sessionController = null;
			}
		}
		if (sessionController == null) {
			try {
				CredentialObject credential = new CredentialObject();
				credential.setUserName(user);
				credential.setPassWord(password);
				credential.setModulInfo("CMIS");
				sessionController = SessionController.connect(credential);
			} catch (Exception e) {
				throw new CmisPermissionDeniedException("Login failed for " + user);
			}
			gc.put(user, new Object[] { sessionController, password });
		}
		((MutableCallContext) context).put("sessionController", sessionController);
	}

	private static BigInteger max(BigInteger maxItems) {
		return maxItems != null ? maxItems : DEFAULT_MAX_ITEMS;
	}

	private static BigInteger skip(BigInteger skipCount) {
		return skipCount != null ? skipCount : BigInteger.ZERO;
	}

	@Override
	public List<RepositoryInfo> getRepositoryInfos(ExtensionsData extension) {
		login();
		List<RepositoryInfo> infos = new ArrayList<RepositoryInfo>();
		for (ValdatorRepository repository : repositories.values()) {
			infos.add(repository.getRepositoryInfo(context));
		}
		return infos;
	}

	@Override
	public RepositoryInfo getRepositoryInfo(String repositoryId, ExtensionsData extension) {
		return getRepository(repositoryId).getRepositoryInfo(context);
	}

	@Override
	public TypeDefinitionList getTypeChildren(String repositoryId, String typeId, Boolean includePropertyDefinitions,
			BigInteger maxItems, BigInteger skipCount, ExtensionsData extension) {
		return getRepository(repositoryId).getTypeChildren(context, typeId, Boolean.TRUE.equals(includePropertyDefinitions),
				maxItems, skipCount);
	}

	@Override
	public List<TypeDefinitionContainer> getTypeDescendants(String repositoryId, String typeId, BigInteger depth,
			Boolean includePropertyDefinitions, ExtensionsData extension) {
		return getRepository(repositoryId).getTypeDescendants(context, typeId, depth, includePropertyDefinitions);
	}

	@Override
	public TypeDefinition getTypeDefinition(String repositoryId, String typeId, ExtensionsData extension) {
		return getRepository(repositoryId).getTypeDefinition(context, typeId);
	}

	@Override
	public ObjectInFolderList getChildren(String repositoryId, String folderId, String filter, String orderBy,
			Boolean includeAllowableActions, IncludeRelationships includeRelationships, String renditionFilter,
			Boolean includePathSegment, BigInteger maxItems, BigInteger skipCount, ExtensionsData extension) {
		return getRepository(repositoryId).getChildren(context, folderId, filter, includeAllowableActions, includePathSegment,
				max(maxItems), skip(skipCount), this);
	}

	@Override
	public List<ObjectInFolderContainer> getDescendants(String repositoryId, String folderId, BigInteger depth, String filter,
			Boolean includeAllowableActions, IncludeRelationships includeRelationships, String renditionFilter,
			Boolean includePathSegment, ExtensionsData extension) {
		return getRepository(repositoryId).getDescendants(context, folderId, depth, filter, includeAllowableActions,
				includePathSegment, this, false);
	}

	@Override
	public List<ObjectInFolderContainer> getFolderTree(String repositoryId, String folderId, BigInteger depth, String filter,
			Boolean includeAllowableActions, IncludeRelationships includeRelationships, String renditionFilter,
			Boolean includePathSegment, ExtensionsData extension) {
		return getRepository(repositoryId).getDescendants(context, folderId, depth, filter, includeAllowableActions,
				includePathSegment, this, true);
	}

	@Override
	public List<ObjectParentData> getObjectParents(String repositoryId, String objectId, String filter,
			Boolean includeAllowableActions, IncludeRelationships includeRelationships, String renditionFilter,
			Boolean includeRelativePathSegment, ExtensionsData extension) {
		return getRepository(repositoryId).getObjectParents(context, objectId, filter, includeAllowableActions,
				includeRelativePathSegment, this);
	}

	@Override
	public ObjectData getFolderParent(String repositoryId, String folderId, String filter, ExtensionsData extension) {
		return getRepository(repositoryId).getFolderParent(context, folderId, filter, this);
	}

	@Override
	public ObjectData getObject(String repositoryId, String objectId, String filter, Boolean includeAllowableActions,
			IncludeRelationships includeRelationships, String renditionFilter, Boolean includePolicyIds, Boolean includeAcl,
			ExtensionsData extension) {
		return getRepository(repositoryId).getObject(context, objectId, null, filter, includeAllowableActions, includeAcl, this);
	}

	@Override
	public ObjectData getObjectByPath(String repositoryId, String path, String filter, Boolean includeAllowableActions,
			IncludeRelationships includeRelationships, String renditionFilter, Boolean includePolicyIds, Boolean includeAcl,
			ExtensionsData extension) {
		return getRepository(repositoryId).getObjectByPath(context, path, filter, includeAllowableActions,
				Boolean.TRUE.equals(includeAcl), this);
	}

	@Override
	public AllowableActions getAllowableActions(String repositoryId, String objectId, ExtensionsData extension) {
		return getRepository(repositoryId).getAllowableActions(context, objectId);
	}

	@Override
	public Acl getAcl(String repositoryId, String objectId, Boolean onlyBasicPermissions, ExtensionsData extension) {
		return getRepository(repositoryId).getAcl(context, objectId);
	}

	@Override
	public ContentStream getContentStream(String repositoryId, String objectId, String streamId, BigInteger offset,
			BigInteger length, ExtensionsData extension) {
		return getRepository(repositoryId).getContentStream(context, objectId, offset, length);
	}

	@Override
	public String create(String repositoryId, Properties properties, String folderId, ContentStream contentStream,
			VersioningState versioningState, List<String> policies, ExtensionsData extension) {
		return getRepository(repositoryId).create(context, properties, folderId, contentStream, versioningState, this);
	}

	@Override
	public String createDocument(String repositoryId, Properties properties, String folderId, ContentStream contentStream,
			VersioningState versioningState, List<String> policies, Acl addAces, Acl removeAces, ExtensionsData extension) {
		return getRepository(repositoryId).create(context, properties, folderId, contentStream, versioningState, this);
	}

	@Override
	public String createDocumentFromSource(String repositoryId, String sourceId, Properties properties, String folderId,
			VersioningState versioningState, List<String> policies, Acl addAces, Acl removeAces, ExtensionsData extension) {
		return getRepository(repositoryId).createDocumentFromSource(context, sourceId, properties, folderId, versioningState);
	}

	@Override
	public String createFolder(String repositoryId, Properties properties, String folderId, List<String> policies,
			Acl addAces, Acl removeAces, ExtensionsData extension) {
		return getRepository(repositoryId).create(context, properties, folderId, null, null, this);
	}

	@Override
	public void moveObject(String repositoryId, Holder<String> objectId, String targetFolderId, String sourceFolderId,
			ExtensionsData extension) {
		getRepository(repositoryId).moveObject(context, objectId, targetFolderId, sourceFolderId, this);
	}

	@Override
	public void setContentStream(String repositoryId, Holder<String> objectId, Boolean overwriteFlag,
			Holder<String> changeToken, ContentStream contentStream, ExtensionsData extension) {
		getRepository(repositoryId).setContentStream(context, objectId, overwriteFlag, contentStream);
	}

	@Override
	public void appendContentStream(String repositoryId, Holder<String> objectId, Holder<String> changeToken,
			ContentStream contentStream, boolean isLastChunk, ExtensionsData extension) {
		getRepository(repositoryId).appendContentStream(context, objectId, changeToken, contentStream, isLastChunk);
	}

	@Override
	public void deleteContentStream(String repositoryId, Holder<String> objectId, Holder<String> changeToken,
			ExtensionsData extension) {
		getRepository(repositoryId).deleteContentStream(context, objectId);
	}

	@Override
	public void deleteObjectOrCancelCheckOut(String repositoryId, String objectId, Boolean allVersions,
			ExtensionsData extension) {
		getRepository(repositoryId).deleteObject(context, objectId);
	}

	@Override
	public FailedToDeleteData deleteTree(String repositoryId, String folderId, Boolean allVersions,
			UnfileObject unfileObjects, Boolean continueOnFailure, ExtensionsData extension) {
		return getRepository(repositoryId).deleteTree(context, folderId, continueOnFailure);
	}

	@Override
	public void updateProperties(String repositoryId, Holder<String> objectId, Holder<String> changeToken,
			Properties properties, ExtensionsData extension) {
		getRepository(repositoryId).updateProperties(context, objectId, properties, this);
	}

	@Override
	public void checkOut(String repositoryId, Holder<String> objectId, ExtensionsData extension,
			Holder<Boolean> contentCopied) {
		getRepository(repositoryId).checkOut(context, objectId, contentCopied);
	}

	@Override
	public void cancelCheckOut(String repositoryId, String objectId, ExtensionsData extension) {
		getRepository(repositoryId).cancelCheckOut(context, objectId);
	}

	@Override
	public void checkIn(String repositoryId, Holder<String> objectId, Boolean major, Properties properties,
			ContentStream contentStream, String checkinComment, List<String> policies, Acl addAces, Acl removeAces,
			ExtensionsData extension) {
		getRepository(repositoryId).checkIn(context, objectId, major, properties, contentStream, checkinComment, policies);
	}

	@Override
	public ObjectData getObjectOfLatestVersion(String repositoryId, String objectId, String versionSeriesId, Boolean major,
			String filter, Boolean includeAllowableActions, IncludeRelationships includeRelationships,
			String renditionFilter, Boolean includePolicyIds, Boolean includeAcl, ExtensionsData extension) {
		return getRepository(repositoryId).getObjectOfLatestVersion(context, objectId, versionSeriesId, filter,
				includeAllowableActions, includeAcl, this);
	}

	@Override
	public List<ObjectData> getAllVersions(String repositoryId, String objectId, String versionSeriesId, String filter,
			Boolean includeAllowableActions, ExtensionsData extension) {
		return getRepository(repositoryId).getAllVersions(context, objectId, versionSeriesId, filter,
				includeAllowableActions, false, this);
	}

	@Override
	public ObjectList query(String repositoryId, String statement, Boolean searchAllVersions,
			Boolean includeAllowableActions, IncludeRelationships includeRelationships, String renditionFilter,
			BigInteger maxItems, BigInteger skipCount, ExtensionsData extension) {
		return getRepository(repositoryId).query(context, statement, searchAllVersions, includeAllowableActions,
				includeRelationships, renditionFilter, max(maxItems), skip(skipCount), this);
	}
}
