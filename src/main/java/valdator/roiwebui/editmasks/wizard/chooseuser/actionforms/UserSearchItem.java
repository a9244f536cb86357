package valdator.roiwebui.editmasks.wizard.chooseuser.actionforms;

/**
 * A user found by the wizard's user search.
 */
public class UserSearchItem {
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
