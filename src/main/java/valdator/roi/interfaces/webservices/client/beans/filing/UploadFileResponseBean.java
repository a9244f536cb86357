package valdator.roi.interfaces.webservices.client.beans.filing;

import java.io.Serializable;

/**
 * Result of an upload: the id of the file, or the error.
 */
public class UploadFileResponseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long objectId;
	private String errorKey;
	private String logError;

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public String getErrorKey() {
		return errorKey;
	}

	public void setErrorKey(String errorKey) {
		this.errorKey = errorKey;
	}

	public String getLogError() {
		return logError;
	}

	public void setLogError(String logError) {
		this.logError = logError;
	}
}
