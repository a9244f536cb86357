/*
 * Struts action that hard-locks each object in a comma-separated id list inside one transaction.
 * It checks the session and the id list, resolves each id, and locks objects the current user may
 * edit. Directory users are locked through UserManager with lock state "1", and all other objects
 * through lock with the hard-lock state. Objects without edit access are collected for a message
 * box instead of stopping the loop. With no denials, the request is forwarded to "finishLocking";
 * any exception ends in the unknown-error message box.
 */
package valdator.roiwebui.locking.actions;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.locking.actionforms.FinishLockingActionForm;
import valdator.roiwebui.locking.actionforms.LockingActionForm;
import valdator.roiwebui.locking.common.LockHelper;
import valdator.roiwebui.msgbox.beans.MsgBoxListBean;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.webcomponents.common.WebContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
* Sperrt mehre Objekte. 
* 
**/
public class HardLockAction extends Action {
  
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
		HttpServletResponse response) throws IOException, ServletException {
		
		try {
		  	RoiWebUILogin login = RoiWebUILogin.getInstance(request);
		  	ActionForward actionForward = login.checkSessionTimeOut(mapping);
		  	LockingActionForm actionForm = (LockingActionForm) form;
		  	// An empty or missing id list replaces the timeout forward, if there is one, with the
		  	// NoId message box, and the next line returns whichever forward is set.
		  	if (actionForm.getObjectIds() == null || actionForm.getObjectIds().equals("")) {
		  		MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
		  		actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.locking.NoId");		   	 
		  	}
			if (actionForward != null) return actionForward; // show msgbox or true when session is timed out

			SessionController sessionController = login.getSessionController();
		  	WebResourcesProperties wrp = WebResourcesProperties.getInstance();
	  	 	WebContext webContext = WebContext.getInstance(request);
	  	 	WebHelper webHelper = new WebHelper();
	  	 	RoiTransactionHandler rth = new RoiTransactionHandler();
	  	 	LockHelper lockHelper = new LockHelper();
	  	 	
	  	 	boolean hasAccess = true;	  	 	
	  	 	ArrayList noAccessList = new ArrayList();
			try {
				rth.begin(); 
				// StringTokenizer skips empty tokens, so "5,,7" gives two ids; Long.decode also
				// accepts hex such as "0x1F" (31), and a malformed id throws and lands in the
				// catch below.
				StringTokenizer stObject = new StringTokenizer(actionForm.getObjectIds(),",");
				int len = stObject.countTokens();
				for(int i=0; i<len; i++) {
					GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(Long.decode(stObject.nextToken()).longValue());
					// A denied object doesn't stop the loop: later accessible objects are still
					// locked and end() is still called before the denials are reported.
					if(lockHelper.checkObjectEditAccess(globalObject)) {
						if (globalObject instanceof DirectoryUserObjectClientBean) {
							UserManagerBean umb = new UserManagerBean();
							umb.setLockstate("1");
							umb.setUserName(((DirectoryUserObjectClientBean)globalObject).getName());
							UserManager um = new UserManager(sessionController);
							um.update(umb, (DirectoryUserObjectClientBean) globalObject);
						} else {
							globalObject.lock(GlobalObjectClientBean.LOCKSTATE_HARDLOCK);
						}
					}
					else {
						hasAccess = false;
						String icon = wrp.getSmallIcon(globalObject);
						String name = webHelper.getObjectDisplayName(webContext, globalObject);
						noAccessList.add(new MsgBoxListBean(icon, name, null));						
					}
				}
				rth.end();
			} catch (Exception e) {
				e.printStackTrace(System.err);
				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
				return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
			} finally {
				// abort runs on every path through the block, after end() as well as after the
				// early return from the catch.
				rth.abort();
			}
		  
			if (hasAccess == false) {
				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
				// The message box gets the form's portal tab number, the same value the finish
				// form receives on success.
				msgBoxHelper.setReloadTabNumber("" + actionForm.getPortalTabNumber());		    
				actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.locking.NoAccessLock", noAccessList);
				return actionForward;
			}
				
			FinishLockingActionForm finishActionForm = new FinishLockingActionForm();
			finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
			finishActionForm.setReloadTab(true);
		 	// The finish form is handed over as a request attribute named
		 	// "FinishLockingActionForm" before forwarding.
		 	request.setAttribute("FinishLockingActionForm", finishActionForm);
			actionForward = mapping.findForward("finishLocking");
			return actionForward;
		
		} catch (Exception e) {
			e.printStackTrace(System.err);
			MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
			return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
		}
	}
}
