package valdator.roiwebui.list.entrybeans;

/**
 * A row of a MetaDb property group.
 */
public class MetaDbPropertyGroupObjectEntryBean extends DefaultEntryBean {
	public MetaDbPropertyGroupObjectEntryBean(Object object) {
		super(object);
	}
}
