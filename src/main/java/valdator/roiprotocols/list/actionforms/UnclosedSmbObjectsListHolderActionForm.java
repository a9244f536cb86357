/*
 * List holder form for unclosed SMB objects; its copyValues override just delegates to the base
 * class.
 */
package valdator.roiprotocols.list.actionforms;

import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;

public class UnclosedSmbObjectsListHolderActionForm extends BaseListHolderActionForm {

	@Override
	public void copyValues(BaseListActionForm actionForm) {
		super.copyValues(actionForm);
	}

}
