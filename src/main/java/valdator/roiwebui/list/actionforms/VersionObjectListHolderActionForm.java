package valdator.roiwebui.list.actionforms;

public class VersionObjectListHolderActionForm extends BaseListHolderActionForm
{

	public VersionObjectListHolderActionForm()
	{
		// nothing to do here
	}

	/**
	 * @param actionForm
	 */
	public void copyValues(BaseListActionForm actionForm)
	{
		// Delegates fully to the base copy, so no version-specific values are added.
		super.copyValues(actionForm);
	}

}
