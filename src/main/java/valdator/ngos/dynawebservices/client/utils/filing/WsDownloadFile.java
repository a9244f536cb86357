/*
 * Downloads a stored object's content through a GET to the wsfiling endpoint with action download
 * and returns the response stream. One constructor takes the session id from a login bean, the
 * other takes it directly. Callers then set fileId, and optionally targetFormat and customUrl,
 * before calling doWs.
 */
package valdator.ngos.dynawebservices.client.utils.filing;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesClientProperties;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.http.HTTPUtils;
import valdator.commons.string.StringUtils;

import java.io.InputStream;

/**
 * download a file
 * 
 * 
 */
public class WsDownloadFile {
	private LoginResponseBean loginResponseBean = null;
	private String url = null;
	private Long fileId = null;
	private String targetFormat = null;
	private String transactionId = null;
	private MetaDb metaDb = null;
	private String wsSessionId = null;
	/**
	 * When set, replaces the configured web-service URL as the base; it is still cut at its last
	 * slash before wsfiling is appended.
	 */
	private String customUrl = null;

	public String getCustomUrl() {
		return customUrl;
	}

	public void setCustomUrl(final String customUrl) {
		this.customUrl = customUrl;
	}

	public WsDownloadFile(final LoginResponseBean loginResponseBean,
			final String transactionId, final MetaDb metaDb) {
		this.metaDb = metaDb;
		this.loginResponseBean = loginResponseBean;
		// Reads the session id immediately, so the login bean must be non-null.
		this.wsSessionId = loginResponseBean.getWsSessionId();
		this.transactionId = transactionId;
	}

	public WsDownloadFile(final String wsSessionId,
			final String transactionId, final MetaDb metaDb) {
		this.metaDb = metaDb;
		this.loginResponseBean = loginResponseBean;
		this.transactionId = transactionId;
		this.wsSessionId = wsSessionId;
	}

	public InputStream doWs() throws DynaWebservicesException {
		Long id = null;
		InputStream inStream = null;
		try {
			final HTTPUtils httpUtils = new HTTPUtils();
			final StringUtils su = new StringUtils();
			final DynaWebservicesClientProperties props = new DynaWebservicesClientProperties();

			if (customUrl != null) {
				url = customUrl;
			} else {
				url = props.getWebServiceUrl();
			}

			// Drops the last path segment and appends wsfiling, so "x/y/z" becomes "x/y/wsfiling".
			url = url.substring(0, url.lastIndexOf("/")) + "/wsfiling";
			String download = url
					+ "?action=download&wsSessionId="
					+ wsSessionId
					+ (transactionId == null ? "" : "&transactionId="
							+ transactionId);
			// The id is appended by string concatenation, so an unset fileId appears as the text
			// null.
			download += "&objectId=" + fileId;
			// targetFormat is added only when set and is not URL-encoded.
			if (targetFormat != null) {
				download += "&targetFormat=" + targetFormat;
			}
			inStream = httpUtils.sendGetRequest(download);
		} catch (final Exception e) {
			e.printStackTrace(System.err);
		}
		return inStream;
	}

	public void setFileId(final Long id) {
		fileId = id;
	}

	public String getTargetFormat() {
		return targetFormat;
	}

	public void setTargetFormat(final String targetFormat) {
		this.targetFormat = targetFormat;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(final String transactionId) {
		this.transactionId = transactionId;
	}
}
