package valdator.roiwebui.editmasks.common.actionforms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Form of the object searches of the masks: the query and the objects found (ObjectSearchItem).
 */
public class ObjectSearchActionForm extends ActionForm {
	private String query;
	private ArrayList result;

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public ArrayList getResult() {
		return result;
	}

	public void setResult(ArrayList result) {
		this.result = result;
	}
}
