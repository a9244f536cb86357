/*
 * Fills the trash-can filter mask from the filter bean held on the list form of the window named
 * by the mask's window id, so the mask opens showing the current filter. Name, last modifier and
 * both dates are copied as attributes, each date also split into hour and minute. A missing from
 * date defaults to 24 hours before now. The window id is written back for the save action to find
 * the same window.
 */
package valdator.roiwebui.editmasks.trashcanfilter.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.editmasks.trashcanfilter.beans.TrashCanFilterBean;
import valdator.roiwebui.list.actionforms.TrashCanListActionForm;
import valdator.webcomponents.filelist.common.ListHolder;
import valdator.webcomponents.filelist.common.ListHolderHelper;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TrashCanFilterMainTabLoadAction implements EditMaskLoadActionInterface {

	public TrashCanFilterMainTabLoadAction() {
		super();
	}

	public ActionForward preLoadTabValues(
			EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping) throws Exception {
		ActionForward actionForward=null;

		String windowId=actionForm.getWindowId();
		ListHolderHelper lhh=new ListHolderHelper(request);
		// The list form found for this window is cast to the trash-can list form, so a window
		// holding any other form type makes the cast throw.
		ListHolder listHolder = lhh.getWindowForm(windowId, true);
		TrashCanListActionForm listActionForm = (TrashCanListActionForm) listHolder.getListActionForm();
		
		TrashCanFilterBean filterBean = listActionForm.getFilterBean();
		
		// With no filter bean yet, only the windowId attribute is set.
		if(filterBean!=null)
		{
			actionForm.setAttribute("name", filterBean.getName());
			actionForm.setAttribute("lastModifier", filterBean.getLastModifier());
			GregorianCalendar fromDate=new GregorianCalendar();
			if(filterBean.getFromDate()!=null)
			{
				actionForm.setAttribute("fromDate", filterBean.getFromDate());
				fromDate.setTime(filterBean.getFromDate());
			}
			else
			{
				// 86400000 ms is 24 hours, so the default from date is this moment one day
				// earlier; its hour and minute fill the time fields below.
				Date date=new Date(new Date().getTime()-(86400000));
				actionForm.setAttribute("fromDate", date);
				fromDate.setTime(date);
			}
			actionForm.setAttribute("fromDate_Hour", new Integer(fromDate.get(GregorianCalendar.HOUR_OF_DAY)));
			actionForm.setAttribute("fromDate_Minute", new Integer(fromDate.get(GregorianCalendar.MINUTE)));
			
			// A missing to date leaves toDate and its hour and minute attributes unset, unlike the
			// from date.
			if(filterBean.getToDate()!=null)
			{
				GregorianCalendar toDate=new GregorianCalendar();
				actionForm.setAttribute("toDate", filterBean.getToDate());
				toDate.setTime(filterBean.getToDate());
				actionForm.setAttribute("toDate_Hour", new Integer(toDate.get(GregorianCalendar.HOUR_OF_DAY)));
				actionForm.setAttribute("toDate_Minute", new Integer(toDate.get(GregorianCalendar.MINUTE)));
			}
		}
		actionForm.setAttribute("windowId", windowId);
		return null;
	}

	public ActionForward postLoadTabValues(
			EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping) throws Exception {
		return null;
	}

}
