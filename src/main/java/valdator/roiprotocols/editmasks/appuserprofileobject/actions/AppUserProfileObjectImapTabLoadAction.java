/*
 * Fills the IMAP tab of the application user profile edit mask before it is shown:
 * preLoadTabValues reads the login user's own mailbox timespan profile and the system default from
 * MetaDb, while postLoadTabValues does nothing.
 */
package valdator.roiprotocols.editmasks.appuserprofileobject.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AppUserProfileObjectImapTabLoadAction implements EditMaskLoadActionInterface {

	public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
					throws Exception {
		DirectoryUserObjectClientBean user = sessionController.getLoginUser();
    	AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("roiprotocols", "valdator.roiprotocols.imap.MailboxSelectedTimespan");
    	// With a stored profile the form shows the override as "true" with its value; without one
    	// it shows "false" and an empty value.
    	if (aupocb != null) {
        	actionForm.setAttribute("overwriteMailboxTimespan", "true");
        	actionForm.setAttribute("mailboxTimespan", aupocb.getAppValue());
    	} else {
        	actionForm.setAttribute("overwriteMailboxTimespan", "false");
        	actionForm.setAttribute("mailboxTimespan", "");
    	}
    	try {
    		MetaDb metaDb = sessionController.getMetaDbInstance();
        	// The first MetaDb value must parse as a long, e.g. "30" shows as "30"; a missing
        	// property, empty array or non-numeric text is caught and shown as "-".
        	actionForm.setAttribute("mailboxTimespanDefaultValue", ""+
    			Long.parseLong(metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/imap/control/MailboxSelectedTimespan")[0])
    		);
    	} catch (Throwable t) {
        	actionForm.setAttribute("mailboxTimespanDefaultValue", "-");
    	}
		return null;
	}

	public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
					throws Exception {
		return null;
	}
}
