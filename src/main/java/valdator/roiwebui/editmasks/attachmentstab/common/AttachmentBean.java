package valdator.roiwebui.editmasks.attachmentstab.common;

/**
 * An attachment of an object shown in the attachments tab.
 */
public class AttachmentBean {
	private String objectId;
	private String name;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
