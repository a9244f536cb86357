package valdator.roiwebui.actionforms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Form of the portal footer: the quick searches offered.
 */
public class PortalFooterActionForm extends ActionForm {
	private ArrayList quickSearchEntries;

	public ArrayList getQuickSearchEntries() {
		return quickSearchEntries;
	}

	public void setQuickSearchEntries(ArrayList quickSearchEntries) {
		this.quickSearchEntries = quickSearchEntries;
	}
}
