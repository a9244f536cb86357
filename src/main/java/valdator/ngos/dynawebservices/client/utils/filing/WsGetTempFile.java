/*
 * Fetches the content of a temporary file on the server with a POST to the wsfiling endpoint,
 * action getTemp, and returns the response stream. Callers set the temp file name with setTmpFile
 * and then call doWs.
 */
package valdator.ngos.dynawebservices.client.utils.filing;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesClientProperties;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.http.HTTPUtils;
import valdator.commons.string.StringUtils;

import java.io.InputStream;
import java.net.URLEncoder;

/**
 * fetch a temp file
 * 
 * 
 */
public class WsGetTempFile {
	private LoginResponseBean loginResponseBean = null;
	private InputStream inputStream = null;
	private String transactionId = null;
	private MetaDb metaDb = null;
	private String tmpFile = null;

	public WsGetTempFile(final LoginResponseBean loginResponseBean,
			final String transactionId, final MetaDb metaDb) {
		this.metaDb = metaDb;
		this.loginResponseBean = loginResponseBean;
		this.transactionId = transactionId;
	}

	public InputStream doWs() throws DynaWebservicesException {
		InputStream is = null;
		try {
			final HTTPUtils httpUtils = new HTTPUtils();
			final StringUtils su = new StringUtils();
			final DynaWebservicesClientProperties props = new DynaWebservicesClientProperties();
			// The endpoint comes from the configured web-service URL, cut at its last slash with
			// wsfiling appended.
			String url = props.getWebServiceUrl();
			url = url.substring(0, url.lastIndexOf("/")) + "/wsfiling";
			// Only tmpFile is URL-encoded, by the one-argument URLEncoder.encode, which uses the
			// platform default charset. A null tmpFile throws there, and the catch below turns
			// that into a null return.
			final String upload = url
					+ "?action=getTemp"
					+ "&wsSessionId="
					+ loginResponseBean.getWsSessionId()
					+ (transactionId == null ? "" : "&transactionId="
							+ transactionId) + "&tmpFile="
					+ URLEncoder.encode(tmpFile);
			is = httpUtils.sendPostRequest(upload);
		} catch (final Exception e) {
			// Exceptions are printed to standard error and not rethrown, so the caller sees null.
			e.printStackTrace(System.err);
		}
		return is;
	}

	public void setInputStream(final InputStream inputStream) {
		this.inputStream = inputStream;

	}

	public void setTmpFile(final String tmpFile) {
		this.tmpFile = tmpFile;

	}

}
