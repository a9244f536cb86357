package valdator.roiprotocols.editmasks.unclosedsmbobjectsfilter.beans;

import java.util.Date;

/**
 * The filter of the list of unclosed SMB objects: name, last modifier (the user holding the
 * object open) and update date range.
 */
public class UnclosedSmbObjectsFilterBean {

	private String name;

	private String lastModifier;

	private Date fromDate;

	private Date toDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastModifier() {
		return lastModifier;
	}

	public void setLastModifier(String lastModifier) {
		this.lastModifier = lastModifier;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}
}
