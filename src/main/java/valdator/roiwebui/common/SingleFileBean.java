package valdator.roiwebui.common;

/**
 * A file stored by an upload: its object id and name.
 */
public class SingleFileBean {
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
