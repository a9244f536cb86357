package valdator.roiwebui.list.entrybeans;

/**
 * A row of a portal menu entry: the text shown and its place in the list (index, first, last).
 */
public class PortalMenuEntryEntryBean extends DefaultEntryBean {
	private String displayName;
	private int index;
	private boolean isFirst;
	private boolean isLast;
	private String parameterIdentifier;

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

	public String getParameterIdentifier() {
		return parameterIdentifier;
	}

	public void setParameterIdentifier(String parameterIdentifier) {
		this.parameterIdentifier = parameterIdentifier;
	}

	public PortalMenuEntryEntryBean(Object object) {
		super(object);
	}
}
