package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of saving a user setting (valdator.roiwebui.<keyIdent>) in his profile.
 */
public class SaveParamsActionForm extends ActionForm {
	private String keyIdent;
	private String value;

	public String getKeyIdent() {
		return keyIdent;
	}

	public void setKeyIdent(String keyIdent) {
		this.keyIdent = keyIdent;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
