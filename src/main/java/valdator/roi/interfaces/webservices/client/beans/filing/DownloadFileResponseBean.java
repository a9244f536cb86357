package valdator.roi.interfaces.webservices.client.beans.filing;

import java.io.Serializable;

/**
 * Result of a download: the error, if any.
 */
public class DownloadFileResponseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorKey;
	private String logError;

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
