package valdator.roiwebui.actionforms;

import java.util.Hashtable;

import org.apache.struts.action.ActionForm;

/**
 * A form that also takes every request parameter by name (ValdatorRequestProcessor copies them
 * in: a single value as a String, several as the String[]), for the parameters no property of
 * the form names.
 */
public class ValdatorActionForm extends ActionForm {
	private Hashtable attributes = new Hashtable();

	/**
	 * A null name or value is ignored.
	 */
	public void setAttribute(String name, Object value) {
		if (name != null && value != null) {
			attributes.put(name, value);
		}
	}

	public Object getAttribute(String name) {
		if (name == null) {
			return null;
		}
		return attributes.get(name);
	}

	public Hashtable getAttributes() {
		return attributes;
	}
}
