/*
 * Holder form for the event assistance list; it copies its values only through the base class.
 */
package valdator.roiwebui.list.actionforms;

public class EventAssistanceListHolderActionForm extends BaseListHolderActionForm
{
	public EventAssistanceListHolderActionForm()
	{
		// nothing to do here
	}

	public void copyValues(BaseListActionForm actionForm)
	{
		super.copyValues(actionForm);
	}

}
