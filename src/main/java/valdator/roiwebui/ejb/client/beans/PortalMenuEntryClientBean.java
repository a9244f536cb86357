package valdator.roiwebui.ejb.client.beans;

import java.io.Serializable;

/**
 * An entry of the portal menu (or a user's bookmark).
 */
public class PortalMenuEntryClientBean extends MenuEntryClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "PORTALMENUENTRY";
}
