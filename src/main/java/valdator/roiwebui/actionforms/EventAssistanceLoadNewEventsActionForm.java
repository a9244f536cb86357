/*
 * Carries one integer count of new objects, starting at zero, through a getter and setter.
 */
package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

public class EventAssistanceLoadNewEventsActionForm extends ActionForm {
	private int newObjects = 0;

	public int getNewObjects() {
		return newObjects;
	}

	public void setNewObjects(int newObjects) {
		this.newObjects = newObjects;
	}
}
