package valdator.roiwebui.editmasks.fileobject.actions;

/**
 * A format (extension, MIME type) offered by the file mask; selected is the file's own.
 */
public class FormatObjectBean {
	private String id;
	private String extension;
	private String mimeType;
	private boolean isSelected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
