package valdator.roiwebui.editmasks.common.actionforms;

/**
 * An object found by a mask's object search.
 */
public class ObjectSearchItem {
	private Long id;
	private String name;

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
}
