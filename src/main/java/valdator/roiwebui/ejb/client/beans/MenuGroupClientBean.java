package valdator.roiwebui.ejb.client.beans;

import java.io.Serializable;

/**
 * A group of menu entries; its items are shown in place of it.
 */
public class MenuGroupClientBean extends MenuEntryClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "MENUGROUP";
}
