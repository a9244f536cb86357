package valdator.roiwebui.actionforms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Form of the test page.
 */
public class TestActionForm extends ActionForm {
	private ArrayList testList;

	public ArrayList getTestList() {
		return testList;
	}

	public void setTestList(ArrayList testList) {
		this.testList = testList;
	}
}
