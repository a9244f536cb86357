package valdator.roiprotocols.list.common;

import valdator.roiwebui.list.common.BaseOpenItemContainer;

/**
 * An object an SMB client holds open, a row of the list of unclosed SMB objects.
 */
public class UnclosedSmbObjectsItemContainer extends BaseOpenItemContainer
{

	public UnclosedSmbObjectsItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, "UnclosedSmbObjects");
	}
}
