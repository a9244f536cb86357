package valdator.roiwebui.tools.translation.beans;

/**
 * A text key with its text.
 */
public class TextKeyBean {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public TextKeyBean(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
