package valdator.roiwebui.filetransfer.protocol.beans;

import java.io.Serializable;

/**
 * Asks for the content of the document.
 */
public class RequestDownloadFileTransferBean implements Serializable {
	private long objectId = -1;

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	private static final long serialVersionUID = 1L;
}
