package valdator.roiwebui.actionforms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Form of the mini calendar: the month and week day names.
 */
public class MiniCalendarActionForm extends ActionForm {
	private ArrayList<String> monthTextList;
	private ArrayList<String> weekTextList;

	public ArrayList<String> getMonthTextList() {
		return monthTextList;
	}

	public void setMonthTextList(ArrayList<String> monthTextList) {
		this.monthTextList = monthTextList;
	}

	public ArrayList<String> getWeekTextList() {
		return weekTextList;
	}

	public void setWeekTextList(ArrayList<String> weekTextList) {
		this.weekTextList = weekTextList;
	}
}
