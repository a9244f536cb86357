package valdator.roiwebui.ejb.client.beans;

import java.io.Serializable;

/**
 * A section of the portal menu (its entries are PortalMenuEntryClientBean).
 */
public class PortalMenuEntryMainClientBean extends MenuEntryMainClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "PORTALMENUENTRYMAIN";
}
