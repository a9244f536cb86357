package valdator.roi.interfaces.webservices.client.beans.common;

import java.io.Serializable;

/**
 * Names an object by its id or, without id, by its full path.
 */
public class ObjectLookupBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long objectId;
	private String fullPath;

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}
}
