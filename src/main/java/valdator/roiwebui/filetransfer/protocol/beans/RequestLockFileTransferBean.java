package valdator.roiwebui.filetransfer.protocol.beans;

import java.io.Serializable;

/**
 * Asks to lock (or unlock) the document for the upload of the given id.
 */
public class RequestLockFileTransferBean implements Serializable {
	private long objectId = -1;
	private boolean shouldUnlock;
	private long uploadId = -1;

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public boolean getShouldUnlock() {
		return shouldUnlock;
	}

	public void setShouldUnlock(boolean shouldUnlock) {
		this.shouldUnlock = shouldUnlock;
	}

	public long getUploadId() {
		return uploadId;
	}

	public void setUploadId(long uploadId) {
		this.uploadId = uploadId;
	}

	private static final long serialVersionUID = 1L;
}
