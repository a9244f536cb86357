package valdator.roiwebui.actionforms;

/**
 * An object found by the object path search.
 */
public class ObjectPathSearchItem {
	private Long id;
	private String name;
	private String path;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
