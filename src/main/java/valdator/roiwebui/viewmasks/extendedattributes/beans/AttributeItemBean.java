package valdator.roiwebui.viewmasks.extendedattributes.beans;

import java.util.Hashtable;

/**
 * An extended attribute shown in a mask: its name as shown, its value (and a second value, e.g.
 * the id of an object it names), and further attributes by name (e.g. isGlobalObject, id, symbol).
 */
public class AttributeItemBean {
	private String text;
	private String value;
	private String secondValue;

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

	public String getSecondValue() {
		return secondValue;
	}

	public void setSecondValue(String secondValue) {
		this.secondValue = secondValue;
	}

	private Hashtable attributes = new Hashtable();

	/**
	 * A null value removes the attribute.
	 */
	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public Hashtable getAttributes() {
		return attributes;
	}
}
