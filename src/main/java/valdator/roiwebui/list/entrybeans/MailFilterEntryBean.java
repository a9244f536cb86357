package valdator.roiwebui.list.entrybeans;

/**
 * A row of a mail filter: its action and flags as shown (null until read), and its place in the list (index, first, last).
 */
public class MailFilterEntryBean extends DefaultEntryBean {
	private String action;
	private String global;
	private String allMails;
	private String active;
	private String stopFilter;
	private int index;
	private boolean isFirst;
	private boolean isLast;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getGlobal() {
		return global;
	}

	public void setGlobal(String global) {
		this.global = global;
	}

	public String getAllMails() {
		return allMails;
	}

	public void setAllMails(String allMails) {
		this.allMails = allMails;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getStopFilter() {
		return stopFilter;
	}

	public void setStopFilter(String stopFilter) {
		this.stopFilter = stopFilter;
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

	public MailFilterEntryBean(Object object) {
		super(object);
	}
}
