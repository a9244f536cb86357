package valdator.roiwebui.actionforms;

/**
 * A user or group found by the user and group search.
 */
public class UserGroupSearchItem {
	private Long id;
	private String name;
	private boolean isGroup;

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

	public boolean getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}
}
