/*
 * Fills the portal footer form with quick-search entries and forwards to the "showPortalFooter"
 * view. The session is checked first, and a timeout forward is returned in place of the footer.
 * The entries come from QuickSearchHelper, using the request and the session controller. Any
 * exception is logged and the action returns null.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.PortalFooterActionForm;
import valdator.roiwebui.common.QuickSearchHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.pagecontrol.beans.QuickSearchControlBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PortalFooterLoadAction extends Action {

	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response
	)
			throws IOException, ServletException {
		
		try
		{
			ActionForward af = null;
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			
			if(actionForward == null) {
				
				PortalFooterActionForm actionForm = (PortalFooterActionForm)form;
				
				SessionController sessionController = login.getSessionController();
				
				QuickSearchHelper qsh = new QuickSearchHelper();
				// QuickSearchHelper builds the entry list from the current request and the session
				// controller. The form stores that list for the footer view to render.
				ArrayList quickSearchItems = qsh.getQuickSearchItems(request, sessionController);
				
				actionForm.setQuickSearchEntries(quickSearchItems);
				
				actionForward = mapping.findForward("showPortalFooter");
				
			}
			return actionForward;
		} 
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
		// Reached only after an exception has been logged.
		return null;
	}
	
	/**
	 * Orders QuickSearchControlBean items by ascending sort order.
	 */
	private class CustomSortComparator implements Comparator {

		public CustomSortComparator() {
		}

		public int compare(Object o1, Object o2) {
			int iRet = 0;
			Integer i1 = ((QuickSearchControlBean)o1).getSortOrder();
			Integer i2 = ((QuickSearchControlBean)o2).getSortOrder();
			try
			{
				// A null sort order on the first item raises an exception here, which is caught.
				// The pair then counts as equal, so the compare returns 0.
				iRet = i1.compareTo(i2);
			} 
			catch (Exception e) {
				e.printStackTrace(System.err);
			}

			return iRet;
			
		}

	}

}
