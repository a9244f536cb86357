package valdator.roi.metadb.beans;

/**
 * A MetaDb bundle found by MetaDbUtils.
 */
public class MetaDbPropertyBundleBean extends MetaDbPropertyBean {

	private static final long serialVersionUID = 1L;

	public MetaDbPropertyBundleBean() {
		setIsFolder(true);
	}
}
