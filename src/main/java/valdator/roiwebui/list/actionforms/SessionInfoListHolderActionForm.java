/*
 * Holder form for the session info list; it copies its values only through the base class.
 */
package valdator.roiwebui.list.actionforms;

public class SessionInfoListHolderActionForm extends BaseListHolderActionForm
{
	public SessionInfoListHolderActionForm()
	{
		// nothing to do here
	}

	public void copyValues(BaseListActionForm actionForm)
	{
		super.copyValues(actionForm);
	}
}
