package valdator.roiwebui.editmasks.mailobject.beans;

/**
 * An attachment of a mail in the mail mask.
 */
public class AttachmentEntryBean {
	private Long objectId;
	private String name;

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
