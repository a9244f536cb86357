/*
 * Prepares the mail mask for sending to a whole mailing list by putting a display name and pseudo
 * address for the list into the form. The form's folder id is resolved to the mailing-list bean. A
 * localized label, read in the request's locale, is then combined with the list's name and id, and
 * the result goes back into the form before forwarding to "showMailMask". Failures show the
 * generic error box.
 */
package valdator.desk4web.address.actions;

import valdator.desk4web.address.actionforms.D4wAddressMailToMailingListActionForm;
import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.webcomponents.common.WebContext;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class is to Mail to all Mailaddress in selected Mailinglist
 * ( generate Mailinglist-Name from MailinglistID)
 * 
 *
 */
public class D4wAddressMailToMailingListAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			login.checkSessionTimeOut(mapping);

			D4wAddressMailToMailingListActionForm actionForm = (D4wAddressMailToMailingListActionForm) form;
			SessionController sessionController = login.getSessionController();

			Long mlId = new Long(actionForm.getFolderId());
			// The cast fails with ClassCastException if the id names some other object type, and
			// that exception ends in the catch below.
			D4wAddressMailingListClientBean mailingList  = (D4wAddressMailingListClientBean) sessionController.getGlobalObjectById(mlId);
			String mlName = mailingList.getName();
			
			WebContext webContext = WebContext.getInstance(request);
			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			
			// The same localized label is used twice, as the prefix of the display name and as the
			// local part of the address.
			String mlText = wrp.getText(webContext.getLocale(), "valdator.desk4web.address.mailtomailinglist.Mailinglist");
			String mailingListName = "\"" + mlText + " " + mlName + "\" <"+mlText+"@"+mlId+".list>"; 
			
			actionForm.setMailingList(mailingListName);
			
			return mapping.findForward("showMailMask");

		} catch (Exception e) {
			// Any failure during lookup or text building falls through to the generic error box.
			e.printStackTrace(System.err);
			
	    	MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
	    	return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
		}
	}
}
