package valdator.roiwebui.filetransfer.protocol.beans;

import java.util.Date;

/**
 * What an object is: whether it exists, id, name, dates, kind, size, and the user's access on it.
 */
public class ResponseObjectInfoFileTransferBean extends BaseResponseFileTransferBean {
	private boolean exists;
	private Long id;
	private String name;
	private Date lastModifyDate;
	private Date createDate;
	private boolean isFolder;
	private boolean isDocument;
	private long fileSize;
	private boolean hasFullAccess;
	private boolean hasWriteAccess;
	private boolean hasProtectedAccess;
	private boolean hasReadAccess;
	private boolean isVersioned;
	private boolean isCheckedOut;
	private boolean isCheckOutByUser;

	public boolean isExists() {
		return exists;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getLastModifyDate() {
		return lastModifyDate;
	}

	public void setLastModifyDate(Date lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public boolean isIsFolder() {
		return isFolder;
	}

	public void setIsFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	public boolean isIsDocument() {
		return isDocument;
	}

	public void setIsDocument(boolean isDocument) {
		this.isDocument = isDocument;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isHasFullAccess() {
		return hasFullAccess;
	}

	public void setHasFullAccess(boolean hasFullAccess) {
		this.hasFullAccess = hasFullAccess;
	}

	public boolean isHasWriteAccess() {
		return hasWriteAccess;
	}

	public void setHasWriteAccess(boolean hasWriteAccess) {
		this.hasWriteAccess = hasWriteAccess;
	}

	public boolean isHasProtectedAccess() {
		return hasProtectedAccess;
	}

	public void setHasProtectedAccess(boolean hasProtectedAccess) {
		this.hasProtectedAccess = hasProtectedAccess;
	}

	public boolean isHasReadAccess() {
		return hasReadAccess;
	}

	public void setHasReadAccess(boolean hasReadAccess) {
		this.hasReadAccess = hasReadAccess;
	}

	public boolean isIsVersioned() {
		return isVersioned;
	}

	public void setIsVersioned(boolean isVersioned) {
		this.isVersioned = isVersioned;
	}

	public boolean isIsCheckedOut() {
		return isCheckedOut;
	}

	public void setIsCheckedOut(boolean isCheckedOut) {
		this.isCheckedOut = isCheckedOut;
	}

	public boolean isIsCheckOutByUser() {
		return isCheckOutByUser;
	}

	public void setIsCheckOutByUser(boolean isCheckOutByUser) {
		this.isCheckOutByUser = isCheckOutByUser;
	}
}
