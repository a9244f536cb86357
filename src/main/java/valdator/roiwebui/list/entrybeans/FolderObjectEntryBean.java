package valdator.roiwebui.list.entrybeans;

/**
 * A row of a folder.
 */
public class FolderObjectEntryBean extends DefaultEntryBean {
	public FolderObjectEntryBean(Object object) {
		super(object);
	}
}
