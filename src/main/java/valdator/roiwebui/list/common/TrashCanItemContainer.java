package valdator.roiwebui.list.common;

/**
 * A delete relation of the trash list (the object deleted and where from).
 */
public class TrashCanItemContainer extends BaseOpenItemContainer
{

	public TrashCanItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, "TrashCan");
	}
}
