package valdator.roiwebui.list.entrybeans;

/**
 * A row of a MetaDb property bundle.
 */
public class MetaDbPropertyBundleObjectEntryBean extends DefaultEntryBean {
	public MetaDbPropertyBundleObjectEntryBean(Object object) {
		super(object);
	}
}
