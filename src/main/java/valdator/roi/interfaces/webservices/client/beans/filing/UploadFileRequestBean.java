package valdator.roi.interfaces.webservices.client.beans.filing;

import javax.servlet.ServletInputStream;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

import java.io.Serializable;

/**
 * Upload of a file: into the destination folder as a new file with the name, or as new content of the object.
 */
public class UploadFileRequestBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private ObjectLookupBean destinationFolder;
	private ObjectLookupBean object;
	private String name;
	private String wsSessionId;
	private String transactionId;
	private transient ServletInputStream inStream;

	public ObjectLookupBean getDestinationFolder() {
		return destinationFolder;
	}

	public void setDestinationFolder(ObjectLookupBean destinationFolder) {
		this.destinationFolder = destinationFolder;
	}

	public ObjectLookupBean getObject() {
		return object;
	}

	public void setObject(ObjectLookupBean object) {
		this.object = object;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public ServletInputStream getInStream() {
		return inStream;
	}

	public void setInStream(ServletInputStream inStream) {
		this.inStream = inStream;
	}
}
