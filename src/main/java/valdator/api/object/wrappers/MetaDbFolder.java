package valdator.api.object.wrappers;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.session.ApiSession;
import valdator.api.common.session.ApiSessionFactory;
import valdator.api.common.utils.Objects;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Wrapper object of a MetaDb folder.
 */
public final class MetaDbFolder implements FolderObject {
	private final SessionController sessionController;
	/**
	 * Path of this entry in MetaDb. The Type, Name, DisplayName and Items properties are read
	 * below it.
	 */
	private final String metaDbPath;
	private static final BaseObject[] noObjects = new BaseObject[0];
	private static final FolderObject[] noFolders = new FolderObject[0];
	/**
	 * Created on first use by getApiSession and reused afterwards.
	 */
	private ApiSession session;

	private MetaDbFolder(SessionController sessionController, String metaDbPath) {
		this.sessionController = sessionController;
		this.metaDbPath = metaDbPath;
	}

	public static void register() {
		// Each resolution delegates to getFolder with the given id.
		Objects.registerNamespace("mdbf", new Objects.NamespaceHandler() {
			@Override
			public Object resolve(SessionController sessionController, String id) throws Exception {
				return getFolder(sessionController, id);
			}
		});
	}

	@Override
	public String id() {
		return "mdbf://" + metaDbPath;
	}

	@Override
	public BaseObject getMainObject() {
		return this;
	}

	@Override
	public boolean isMutable() {
		return false;
	}

	@Override
	public boolean isOrdinaryFolder() {
		return true;
	}

	@Override
	public String getName() throws ApiException {
		try {
			final MetaDb metaDb = sessionController.getMetaDbInstance();
			// Only the first value of the Name property is used. An empty value array makes this
			// fail with an internal server error.
			return getApiSession().translate(metaDb.getSimplePropertyValue(metaDbPath + "/Name")[0]);
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Could not get name of: " + metaDbPath, e);
		}
	}

	@Override
	public String getDisplayName() throws ApiException {
		try {
			String[] values = sessionController.getMetaDbInstance().getSimplePropertyValue(metaDbPath + "/DisplayName");
			// With no DisplayName value, falls back to the translated Name.
			if (values != null && values.length > 0) {
				return getApiSession().translate(values[0]);
			}
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Could not get display name of: " + metaDbPath, e);
		}
		return getName();
	}

	@Override
	public BaseObject[] items() throws ApiException {
		try {
			final MetaDb metaDb = sessionController.getMetaDbInstance();
			final String type = metaDb.getSimplePropertyValue(metaDbPath + "/Type")[0];
			// Only entries of type "metaDb" have children. A "folder" entry resolves to its target
			// through getFolder instead, so reaching here with that type is an error. Any other
			// type has no items.
			if ("metaDb".equals(type)) {
				final List<BaseObject> result = new ArrayList<BaseObject>();
				final String[] bundleNames = metaDb.listSimplePropertyBundle(metaDbPath + "/Items");
				if (bundleNames != null) {
					// Sorting returns the children in name order. A child whose lookup fails is
					// left out without notice.
					Arrays.sort(bundleNames);
					final String metaDbBase = metaDbPath + "/Items/";
					for (final String bundleName : bundleNames) {
						try {
							result.add(getFolder(sessionController, metaDbBase + bundleName));
						} catch (Exception e) {
							// ignore
						}
					}
				}
				return result.toArray(new BaseObject[result.size()]);
			} else if ("folder".equals(type)) {
				throw new ApiInternalServerErrorException("MetaDb folder getItems() called on regular folder");
			} else {
				return noObjects;
			}
		} catch (Exception e) {
			// Every failure, including the internal error above, is converted through
			// ApiException.get.
			throw ApiException.get(e);
		}
	}

	@Override
	public FolderObject[] parents() {
		// Drops the child name and the "Items" segment. For "/root/Items/x", the first search
		// finds the slash before "x" and the second finds the one before "Items", giving "/root".
		// An index of zero or below means there is no parent.
		int i = metaDbPath.lastIndexOf("/");
		if (i <= 0) {
			return noFolders;
		}
		i = metaDbPath.lastIndexOf("/", i - 1);
		if (i <= 0) {
			return noFolders;
		}
		try {
			return new FolderObject[] { getFolder(sessionController, metaDbPath.substring(0, i)) };
		} catch (Exception e) {
			return noFolders;
		}
	}

	private ApiSession getApiSession() {
		if (session == null) {
			session = ApiSessionFactory.getApiSession(sessionController);
		}
		return session;
	}

	/**
	 * Reads Type afresh on each call, and an unknown type raises an internal server error.
	 */
	private static FolderObject getFolder(SessionController sessionController, String metaDbPath) throws Exception {
		final MetaDb metaDb = sessionController.getMetaDbInstance();
		final String type = metaDb.getSimplePropertyValue(metaDbPath + "/Type")[0];
		if ("metaDb".equals(type)) {
			return new MetaDbFolder(sessionController, metaDbPath);
		} else if ("folder".equals(type)) {
			// A "folder" entry points at another object through its Target property, and that
			// object must be a FolderObject.
			return (FolderObject) Objects.findObject(sessionController,
					metaDb.getSimplePropertyValue(metaDbPath + "/Target")[0]);
		} else {
			throw new ApiInternalServerErrorException("Invalid MetaDb folder type: " + type);
		}
	}

	@Override
	public void setName(String name) throws Exception {
	}
	
	@Override
	public String getDescription() {
		return "";
	}
	
	@Override
	public void setDescription(String description) throws Exception {
	}
	
	@Override
	public String getId() {
		return id();
	}
	
	@Override
	public BaseObject getMainObj() {
		return getMainObject();
	}
	
	@Override
	public Date getCreateDate() {
		return new Date(0);
	}
	
	@Override
	public Date getUpdateDate() {
		return new Date(0);
	}
	
	@Override
	public boolean getIsFolder() {
		return true;
	}
	
	@Override
	public Date getLastModifyDate() {
		return new Date(0);
	}
	
	@Override
	public boolean hasAttachments() throws Exception {
		return false;
	}
	
	@Override
	public BaseObject[] attachments() throws Exception {
		return noObjects;
	}
	
	@Override
	public boolean isAttached() throws Exception {
		return false;
	}
	
	@Override
	public BaseObject[] attachedTo() throws Exception {
		return noObjects;
	}
	
	@Override
	public Object getExtendedAttribute(String name, boolean recursive) throws Exception {
		return null;
	}
	
	@Override
	public void setExtendedAttribute(String name, Object value, boolean recursive) throws Exception {
	}
	
	@Override
	public void saveExtendedAttributes() throws Exception {
	}
	
	@Override
	public void remove(BaseObject object) throws Exception {
		// Removing children is refused through ExceptionUtils.noAccess.
		ExceptionUtils.noAccess("Not supported");
	}
	
	@Override
	public void add(BaseObject object) throws Exception {
		// Adding children is refused the same way.
		ExceptionUtils.noAccess("Not supported");
	}
	
	@Override
	public int getRealItemsCount() throws Exception {
		// Both counts rebuild the full item list through items() on every call.
		return items().length;
	}
	
	@Override
	public int getItemsCount() throws Exception {
		return items().length;
	}
}
