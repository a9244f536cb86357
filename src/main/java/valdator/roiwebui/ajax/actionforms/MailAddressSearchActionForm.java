package valdator.roiwebui.ajax.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of the ajax mail address search: the field (the request parameter holding the input).
 */
public class MailAddressSearchActionForm extends ActionForm {
	private String field;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}
}
