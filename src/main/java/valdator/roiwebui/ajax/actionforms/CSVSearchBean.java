package valdator.roiwebui.ajax.actionforms;

/**
 * One line of a CSV list offered by the CSV search: the text shown and the value taken.
 */
public class CSVSearchBean {
	private String text;
	private String value;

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
}
