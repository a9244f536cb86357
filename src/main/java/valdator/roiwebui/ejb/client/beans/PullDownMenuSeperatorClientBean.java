package valdator.roiwebui.ejb.client.beans;

import java.io.Serializable;

/**
 * A separator line of a pull-down menu.
 */
public class PullDownMenuSeperatorClientBean extends MenuEntryClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "PULLDOWNMENUSEPERATOR";
}
