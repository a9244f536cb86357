package valdator.roiwebui.list.actionforms;

public class TrashCanListHolderActionForm extends BaseListHolderActionForm
{

	public TrashCanListHolderActionForm()
	{
	}

	private String totalObjectsCount = null;

	/**
	 * @param actionForm
	 */
	public void copyValues(BaseListActionForm actionForm)
	{
		// The target must be a TrashCanListActionForm. Any other form throws ClassCastException
		// before anything is copied.
		TrashCanListActionForm trashCanListActionForm = (TrashCanListActionForm)actionForm;
		
		// A null count is skipped, so the target keeps whatever count it already had.
		if (getTotalObjectsCount() != null)
		{
			trashCanListActionForm.setTotalObjectsCount(getTotalObjectsCount());
		}
		
		// für die anderen gibts nichts mehr zutun :o)
		super.copyValues(actionForm);
	}

	/**
	 * @return Returns the totalObjectsCount.
	 */
	public String getTotalObjectsCount() {
		return totalObjectsCount;
	}


	/**
	 * @param totalObjectsCount The totalObjectsCount to set.
	 */
	public void setTotalObjectsCount(String totalObjectsCount) {
		this.totalObjectsCount = totalObjectsCount;
	}
}
