/*
 * Uploads a stream to the wsfiling endpoint with action createTemp and returns the server's reply
 * as a temporary path. Callers set the stream and its length and then call doWs. The endpoint is
 * derived from the configured web-service URL, and the session id from the login bean.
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
 * upload a temp file
 *
 *
 */
public class WsCreateTempFile{
	private LoginResponseBean loginResponseBean=null;
	private InputStream inputStream=null;
	/**
	 * Stays -1 until setFileLength is called and is passed to sendStream as it is.
	 */
	private int fileLength=-1;
	private String transactionId=null;
	private MetaDb metaDb=null;

	public WsCreateTempFile(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb){
		this.metaDb=metaDb;
		this.loginResponseBean=loginResponseBean;
		this.transactionId=transactionId;
	}

	public String doWs() throws DynaWebservicesException{
		String tmpPath=null;
		try {
			HTTPUtils httpUtils = new HTTPUtils();
			StringUtils su = new StringUtils();
			DynaWebservicesClientProperties props = new DynaWebservicesClientProperties();
			String url=props.getWebServiceUrl();
			// Keeps everything up to the last slash and appends wsfiling, so "x/y/z" becomes
			// "x/y/wsfiling".
			url = url.substring(0,url.lastIndexOf("/")) + "/wsfiling";
			String upload=url +"?action=createTemp" +
					"&wsSessionId=" + loginResponseBean.getWsSessionId()+
					(transactionId==null?"":"&transactionId="+transactionId);
			String ret=httpUtils.sendStream(inputStream, fileLength, upload);
			// Strips newlines and double quotes from the reply, leaving the bare path.
			ret=su.strReplace(ret, "\n", "");
			tmpPath=su.strReplace(ret, "\"", "");
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return tmpPath;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream=inputStream;

	}

	public void setFileLength(int fileLength) {
		this.fileLength=fileLength;

	}
}
