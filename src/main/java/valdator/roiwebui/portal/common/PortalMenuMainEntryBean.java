package valdator.roiwebui.portal.common;

import java.util.ArrayList;

/**
 * A section of the portal menu: id, text key, icon, access identifier, whether it is the one open,
 * and its entries (PortalMenuEntryBean).
 */
public class PortalMenuMainEntryBean {
	private Long id;
	private String menuTextKey;
	private String imageName;
	private String parameterAccessIdentifier;
	private boolean selected;
	private ArrayList subMenuEntries;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMenuTextKey() {
		return menuTextKey;
	}

	public void setMenuTextKey(String menuTextKey) {
		this.menuTextKey = menuTextKey;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getParameterAccessIdentifier() {
		return parameterAccessIdentifier;
	}

	public void setParameterAccessIdentifier(String parameterAccessIdentifier) {
		this.parameterAccessIdentifier = parameterAccessIdentifier;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ArrayList getSubMenuEntries() {
		return subMenuEntries;
	}

	public void setSubMenuEntries(ArrayList subMenuEntries) {
		this.subMenuEntries = subMenuEntries;
	}
}
