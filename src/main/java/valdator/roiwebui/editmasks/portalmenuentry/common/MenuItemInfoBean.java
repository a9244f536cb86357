package valdator.roiwebui.editmasks.portalmenuentry.common;

/**
 * A function offered for a new portal menu entry (its parameter identifier and text).
 */
public class MenuItemInfoBean {
	private String identifier;
	private String textKey;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getTextKey() {
		return textKey;
	}

	public void setTextKey(String textKey) {
		this.textKey = textKey;
	}
}
