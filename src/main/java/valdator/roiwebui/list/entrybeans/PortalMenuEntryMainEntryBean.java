package valdator.roiwebui.list.entrybeans;

/**
 * A row of a portal menu section: the text shown and its place in the list (index, first, last).
 */
public class PortalMenuEntryMainEntryBean extends DefaultEntryBean {
	private String displayName;
	private int index;
	private boolean isFirst;
	private boolean isLast;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public boolean getIsLast() {
		return isLast;
	}

	public void setIsLast(boolean isLast) {
		this.isLast = isLast;
	}

	public PortalMenuEntryMainEntryBean(Object object) {
		super(object);
	}
}
