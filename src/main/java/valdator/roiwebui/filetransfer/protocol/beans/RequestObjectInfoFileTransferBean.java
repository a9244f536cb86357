package valdator.roiwebui.filetransfer.protocol.beans;

import java.io.Serializable;

/**
 * Asks what an object is: by id, or by a path relative to a folder (or the path alone), with the
 * access of the user on it if asked.
 */
public class RequestObjectInfoFileTransferBean implements Serializable {
	private long objectId = -1;
	private long folderId = -1;
	private String relativePath;
	private boolean includeAccessInfo;
	private boolean includeVersionInfo;
	private long uploadId = -1;

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public long getFolderId() {
		return folderId;
	}

	public void setFolderId(long folderId) {
		this.folderId = folderId;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public boolean isIncludeAccessInfo() {
		return includeAccessInfo;
	}

	public void setIncludeAccessInfo(boolean includeAccessInfo) {
		this.includeAccessInfo = includeAccessInfo;
	}

	public boolean isIncludeVersionInfo() {
		return includeVersionInfo;
	}

	public void setIncludeVersionInfo(boolean includeVersionInfo) {
		this.includeVersionInfo = includeVersionInfo;
	}

	public long getUploadId() {
		return uploadId;
	}

	public void setUploadId(long uploadId) {
		this.uploadId = uploadId;
	}

	private static final long serialVersionUID = 1L;
}
