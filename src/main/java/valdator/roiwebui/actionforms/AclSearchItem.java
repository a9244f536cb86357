package valdator.roiwebui.actionforms;

/**
 * An ACL found by the ACL search.
 */
public class AclSearchItem {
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
