package valdator.roiwebui.editmasks.userobject.actionforms;

/**
 * A user found by the user mask's search.
 */
public class UserObjectSearchItem {
	private Long id;
	private String name;
	private String givenName;
	private String familyName;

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

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}
}
