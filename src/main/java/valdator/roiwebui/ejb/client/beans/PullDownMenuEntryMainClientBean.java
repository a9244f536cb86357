package valdator.roiwebui.ejb.client.beans;

import java.io.Serializable;

/**
 * A pull-down menu of a list's menu bar.
 */
public class PullDownMenuEntryMainClientBean extends MenuEntryMainClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "PULLDOWNMENUENTRYMAIN";
}
