package valdator.roiwebui.editmasks.timephasedactionstab.beans;

/**
 * A time-phased action offered by the mask's tab: its action, name shown, and whether it is the
 * one the object has.
 */
public class TimePhasedActionBean {
	private String action;
	private String name;
	private boolean selected;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
