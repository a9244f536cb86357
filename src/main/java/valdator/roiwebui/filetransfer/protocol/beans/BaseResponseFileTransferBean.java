package valdator.roiwebui.filetransfer.protocol.beans;

import java.io.Serializable;

/**
 * The answer of the file transfer servlet to a request object: whether it was carried out.
 */
public class BaseResponseFileTransferBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int STATUS_OK = 0;
	public static final int STATUS_ERROR = 1;

	private int responseStatus = STATUS_OK;

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}
}
