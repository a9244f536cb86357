package valdator.roiwebui.portal.common;

/**
 * An entry of a portal menu section: id, text key, icon, the parameter identifier it runs and the
 * access identifier it needs.
 */
public class PortalMenuEntryBean {
	private Long id;
	private String menuTextKey;
	private String imageName;
	private String parameterIdentifier;
	private String parameterAccessIdentifier;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMenuTextKey() {
		return menuTextKey;
	}

	public void setMenuTextKey(String menuTextKey) {
		this.menuTextKey = menuTextKey;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getParameterIdentifier() {
		return parameterIdentifier;
	}

	public void setParameterIdentifier(String parameterIdentifier) {
		this.parameterIdentifier = parameterIdentifier;
	}

	public String getParameterAccessIdentifier() {
		return parameterAccessIdentifier;
	}

	public void setParameterAccessIdentifier(String parameterAccessIdentifier) {
		this.parameterAccessIdentifier = parameterAccessIdentifier;
	}
}
