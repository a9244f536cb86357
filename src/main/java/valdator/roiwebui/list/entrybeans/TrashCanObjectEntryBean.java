package valdator.roiwebui.list.entrybeans;

import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;

import java.util.Date;

/**
 * A row of the trash: the object deleted and its delete relation, the path it was deleted from (the
 * start folder of the undo and the object's own folder path), the last modifier, expiration date
 * and size (null or -1 until read).
 */
public class TrashCanObjectEntryBean extends DefaultEntryBean {
	private FolderDeleteRelationObjectClientBean deleteRelation;
	private String path;
	private String deletedPath;
	private String pathChainId;
	private String chainId;
	private String folderId;
	private String startFolderId;
	private String lastModifier;
	private Date expirationDate;
	private long size = -1L;

	public FolderDeleteRelationObjectClientBean getDeleteRelation() {
		return deleteRelation;
	}

	public void setDeleteRelation(FolderDeleteRelationObjectClientBean deleteRelation) {
		this.deleteRelation = deleteRelation;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDeletedPath() {
		return deletedPath;
	}

	public void setDeletedPath(String deletedPath) {
		this.deletedPath = deletedPath;
	}

	public String getPathChainId() {
		return pathChainId;
	}

	public void setPathChainId(String pathChainId) {
		this.pathChainId = pathChainId;
	}

	public String getChainId() {
		return chainId;
	}

	public void setChainId(String chainId) {
		this.chainId = chainId;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getStartFolderId() {
		return startFolderId;
	}

	public void setStartFolderId(String startFolderId) {
		this.startFolderId = startFolderId;
	}

	public String getLastModifier() {
		return lastModifier;
	}

	public void setLastModifier(String lastModifier) {
		this.lastModifier = lastModifier;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public TrashCanObjectEntryBean(Object object, FolderDeleteRelationObjectClientBean deleteRelation) {
		super(object);
		this.deleteRelation = deleteRelation;
	}
}
