package valdator.roiwebui.editmasks.common;

import java.util.Hashtable;

/**
 * What the tabs of one load or save of an edit mask hand on to each other (the tab control bean
 * running, the object saved, where to go next ...), by name.
 */
public class EditMaskContext {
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

	public void removeAttribute(String name) {
		attributes.remove(name);
	}
}
