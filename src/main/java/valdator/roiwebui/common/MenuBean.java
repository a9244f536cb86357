package valdator.roiwebui.common;

import java.util.ArrayList;

/**
 * A sub menu of a toolbar or context menu: its text, icon and entries (MenuBean, MenuEntryBean).
 */
public class MenuBean {
	private int type;
	private String textKey;
	private String icon;
	private ArrayList menuEntries;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTextKey() {
		return textKey;
	}

	public void setTextKey(String textKey) {
		this.textKey = textKey;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public ArrayList getMenuEntries() {
		return menuEntries;
	}

	public void setMenuEntries(ArrayList menuEntries) {
		this.menuEntries = menuEntries;
	}
}
