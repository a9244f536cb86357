package valdator.roiwebui.portal.actionforms;

import valdator.roiwebui.portal.common.PortalMenuMainEntryBean;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Form of the portal menu (kept in the session): its sections (PortalMenuMainEntryBean), the
 * section chosen (by id, and the one shown), and whether the menu was changed since it was loaded.
 */
public class PortalMenuActionForm extends ActionForm {
	private ArrayList mainMenuList;
	private long actualMenuId;
	private long newActualMenuEntry;
	private PortalMenuMainEntryBean actualMainMenuEntry;
	private boolean menuHasBeenUpdated;

	public ArrayList getMainMenuList() {
		return mainMenuList;
	}

	public void setMainMenuList(ArrayList mainMenuList) {
		this.mainMenuList = mainMenuList;
	}

	public long getActualMenuId() {
		return actualMenuId;
	}

	public void setActualMenuId(long actualMenuId) {
		this.actualMenuId = actualMenuId;
	}

	public long getNewActualMenuEntry() {
		return newActualMenuEntry;
	}

	public void setNewActualMenuEntry(long newActualMenuEntry) {
		this.newActualMenuEntry = newActualMenuEntry;
	}

	public PortalMenuMainEntryBean getActualMainMenuEntry() {
		return actualMainMenuEntry;
	}

	public void setActualMainMenuEntry(PortalMenuMainEntryBean actualMainMenuEntry) {
		this.actualMainMenuEntry = actualMainMenuEntry;
	}

	public boolean getMenuHasBeenUpdated() {
		return menuHasBeenUpdated;
	}

	public void setMenuHasBeenUpdated(boolean menuHasBeenUpdated) {
		this.menuHasBeenUpdated = menuHasBeenUpdated;
	}
}
