/*
 * Holder form for the user list; it copies its values only through the base class.
 */
package valdator.roiwebui.list.actionforms;

public class DefaultUserListHolderActionForm extends BaseListHolderActionForm {

	public DefaultUserListHolderActionForm() 
	{

	}

	public void copyValues(BaseListActionForm actionForm)
	{
		super.copyValues(actionForm);
	}

}
