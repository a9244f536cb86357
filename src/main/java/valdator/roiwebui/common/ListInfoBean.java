package valdator.roiwebui.common;

/**
 * An option of a select list: the text shown, the value sent, and "selected" when it is chosen.
 */
public class ListInfoBean {
	private String text;
	private String value;
	private String selected;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}
}
