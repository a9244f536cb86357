package valdator.roiwebui.clipboard.beans;

/**
 * An object pasted into a list of a page (id, display name).
 */
public class ClipBoardHtmlListItemBean {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
