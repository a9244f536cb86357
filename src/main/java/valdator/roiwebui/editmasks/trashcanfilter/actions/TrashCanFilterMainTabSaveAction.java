/*
 * Builds a new trash-can filter from the values posted in the filter mask and stores it on the
 * list form of the window named by the windowId attribute, replacing any earlier filter. It then
 * puts a close-tab bean on the request that asks for the mask tab to close with a refresh.
 */
package valdator.roiwebui.editmasks.trashcanfilter.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;
import valdator.roiwebui.editmasks.trashcanfilter.beans.TrashCanFilterBean;
import valdator.roiwebui.list.actionforms.TrashCanListActionForm;
import valdator.webcomponents.filelist.common.ListHolder;
import valdator.webcomponents.filelist.common.ListHolderHelper;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TrashCanFilterMainTabSaveAction implements EditMaskSaveActionInterface {

	public TrashCanFilterMainTabSaveAction() {
		super();
	}

	public ActionForward preSaveTabValues(
			EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping) throws Exception {
		ActionForward actionForward=null;
		
		TrashCanFilterBean filterBean=new TrashCanFilterBean();
		
		// Each attribute read here is dereferenced with toString, so if getAttribute yields null
		// for name, lastModifier, fromDate, toDate or windowId, a NullPointerException leaves the
		// method.
		filterBean.setName(actionForm.getAttribute("name").toString());
		filterBean.setLastModifier(actionForm.getAttribute("lastModifier").toString());
		
		// Dates arrive as twelve digits, year, month, day, hour and minute run together; a value
		// that does not parse throws ParseException, which propagates.
		java.text.SimpleDateFormat sdf=new java.text.SimpleDateFormat("yyyyMMddHHmm");
		
		String fromDate=actionForm.getAttribute("fromDate").toString();
		// An empty string leaves the from date unset instead of failing the parse; the to date
		// below works the same way.
		if(fromDate.length()>0)
		{
			filterBean.setFromDate(sdf.parse(fromDate));
		}
		String toDate=actionForm.getAttribute("toDate").toString();
		if(toDate.length()>0)
		{
			filterBean.setToDate(sdf.parse(toDate));
		}
		// The expiration date is always set to time 0, the epoch.
		filterBean.setExpirationDate(new Date(0));
		
		String windowId=actionForm.getAttribute("windowId").toString();
		ListHolderHelper lhh=new ListHolderHelper(request);
		ListHolder listHolder = lhh.getWindowForm(windowId, true);
		TrashCanListActionForm listActionForm = (TrashCanListActionForm) listHolder.getListActionForm();
		listActionForm.setFilterBean(filterBean);
		listHolder.setListActionForm(listActionForm);
		

		CloseTabInfoBean closeTabInfo=new CloseTabInfoBean();
		closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
		closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
		closeTabInfo.setRefresh(true);
		request.setAttribute("CloseTabInfoBean", closeTabInfo);
		
		return actionForward;
	}

	public ActionForward postSaveTabValues(
			EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController,
			ActionMapping mapping) throws Exception {
		return null;
	}

}
