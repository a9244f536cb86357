/*
 * List entry for a directory group, shown as a folder, holding a quota string that stays null
 * until set.
 */
package valdator.roiwebui.list.entrybeans;

public class DirectoryGroupObjectEntryBean extends DefaultEntryBean
{
	private String quota = null;

    public DirectoryGroupObjectEntryBean(Object groupObject)
    {
        super(groupObject);
        setIsFolder(true);
    }

	public String getQuota()
	{
		return quota;
	}

	public void setQuota(String quota)
	{
		this.quota =  quota;
	}
}
