package valdator.roiwebui.filetransfer.protocol.beans;

import java.io.Serializable;

/**
 * Asks for a folder of the name in the folder (for the upload of the given id).
 */
public class RequestCreateFolderFileTransferBean implements Serializable {
	private long folderId = -1;
	private String name;
	private long uploadId = -1;

	public long getFolderId() {
		return folderId;
	}

	public void setFolderId(long folderId) {
		this.folderId = folderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getUploadId() {
		return uploadId;
	}

	public void setUploadId(long uploadId) {
		this.uploadId = uploadId;
	}

	private static final long serialVersionUID = 1L;
}
