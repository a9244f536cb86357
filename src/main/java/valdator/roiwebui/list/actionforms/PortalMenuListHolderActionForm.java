package valdator.roiwebui.list.actionforms;

/**
 * The form the portal menu list page posts: whether the menu was changed (reloaded) before.
 */
public class PortalMenuListHolderActionForm extends BaseListHolderActionForm {
	private boolean hasBeenReloaded;

	public boolean getHasBeenReloaded() {
		return hasBeenReloaded;
	}

	public void setHasBeenReloaded(boolean hasBeenReloaded) {
		this.hasBeenReloaded = hasBeenReloaded;
	}
}
