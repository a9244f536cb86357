package valdator.roiwebui.editmasks.mailfilterobject.common;

/**
 * A search criterion of a mail filter: the attribute, the value (';' masked) and the value shown.
 */
public class MailFilterBean {
	private String attribute;
	private String value;
	private String displayValue;

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}
}
