package valdator.roiwebui.common;

import valdator.roiwebui.pagecontrol.beans.ParameterBean;

/**
 * An entry of a toolbar or context menu: type (3 separator, 4 break, 5 entry), text, icon, the
 * parameter identifier it runs, whether it is active, whether it takes several selected objects,
 * and its parameters.
 */
public class MenuEntryBean {
	private int type;
	private String textKey;
	private String icon;
	private String parameterIdentifier;
	private boolean isActive;
	private boolean multipleIds;
	private ParameterBean parameters;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTextKey() {
		return textKey;
	}

	public void setTextKey(String textKey) {
		this.textKey = textKey;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getParameterIdentifier() {
		return parameterIdentifier;
	}

	public void setParameterIdentifier(String parameterIdentifier) {
		this.parameterIdentifier = parameterIdentifier;
	}

	public boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean isMultipleIds() {
		return multipleIds;
	}

	public void setMultipleIds(boolean multipleIds) {
		this.multipleIds = multipleIds;
	}

	public ParameterBean getParameters() {
		return parameters;
	}

	public void setParameters(ParameterBean parameters) {
		this.parameters = parameters;
	}
}
