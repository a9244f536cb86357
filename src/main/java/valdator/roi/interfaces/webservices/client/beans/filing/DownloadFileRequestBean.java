package valdator.roi.interfaces.webservices.client.beans.filing;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

import java.io.Serializable;

/**
 * Download of the content of a file into the stream of the servlet response (in the target format: the format of the file).
 */
public class DownloadFileRequestBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private ObjectLookupBean object;
	private String targetFormat;
	private String wsSessionId;
	private String transactionId;
	private transient ServletOutputStream outStream;
	private transient HttpServletResponse servletResponse;

	public ObjectLookupBean getObject() {
		return object;
	}

	public void setObject(ObjectLookupBean object) {
		this.object = object;
	}

	public String getTargetFormat() {
		return targetFormat;
	}

	public void setTargetFormat(String targetFormat) {
		this.targetFormat = targetFormat;
	}

	public String getWsSessionId() {
		return wsSessionId;
	}

	public void setWsSessionId(String wsSessionId) {
		this.wsSessionId = wsSessionId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public ServletOutputStream getOutStream() {
		return outStream;
	}

	public void setOutStream(ServletOutputStream outStream) {
		this.outStream = outStream;
	}

	public HttpServletResponse getServletResponse() {
		return servletResponse;
	}

	public void setServletResponse(HttpServletResponse servletResponse) {
		this.servletResponse = servletResponse;
	}
}
