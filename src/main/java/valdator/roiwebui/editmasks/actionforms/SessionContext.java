package valdator.roiwebui.editmasks.actionforms;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The context of a chain of edit masks (a mask forwarding to the next): the masks gone through,
 * last on top, and the transport variables the masks hand on to each other.
 */
public class SessionContext {
	private Vector masks = new Vector();
	private Hashtable transportVariables = new Hashtable();

	public void addMask(String maskName) {
		masks.addElement(maskName);
	}

	/**
	 * The mask added last; null if there is none.
	 */
	public String getLastMask() {
		if (masks.isEmpty()) {
			return null;
		}
		return (String) masks.lastElement();
	}

	/**
	 * Drops the mask added last.
	 */
	public void removeMask() {
		if (!masks.isEmpty()) {
			masks.removeElementAt(masks.size() - 1);
		}
	}

	public boolean hasMasks() {
		return !masks.isEmpty();
	}

	public Hashtable getTransportVariables() {
		return transportVariables;
	}
}
