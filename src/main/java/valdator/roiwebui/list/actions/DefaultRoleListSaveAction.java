/*
 * Saves an edited role access list back to the server when the role list page is submitted. After
 * a session-timeout check, an admin-enabled session reads the list kept in the session and applies
 * the submitted values to its entry beans. It then empties the target access control list and
 * re-adds one entry per bean through a session facade, all between begin and end of a
 * RoiTransactionHandler. Sessions without admin rights skip the save, and both kinds then forward
 * to "showList".
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AccessControlListObjectSessionFacade;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.DefaultRoleListHolderActionForm;
import valdator.roiwebui.list.common.RoleRestoreHelper;
import valdator.roiwebui.list.displaycontroller.AccessControlEntryObjectDisplayController;
import valdator.roiwebui.list.entrybeans.AccessControlEntryObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.actionforms.ListActionForm;
import valdator.webcomponents.filelist.common.ListHolderHelper;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DefaultRoleListSaveAction extends Action
{
	public ActionForward execute(	ActionMapping mapping, ActionForm form, HttpServletRequest request,
									HttpServletResponse response) throws IOException, ServletException
	{
		try
		{
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			// A non-null forward from checkSessionTimeOut skips all work and is returned as is.
			if (actionForward == null)
			{
				SessionController sessionController = login.getSessionController();
				DefaultRoleListHolderActionForm actionForm = (DefaultRoleListHolderActionForm) form;
				// Without admin rights nothing is written, yet the code below still forwards to
				// "showList".
				if (sessionController.isAdminEnabled())
				{
					RoiTransactionHandler rth = new RoiTransactionHandler();
					try
					{
						rth.begin();
						ListHolderHelper listHolderHelper = new ListHolderHelper(request);
						ListActionForm listForm = listHolderHelper.getSessionActionForm(actionForm, null);
						// The session list form is cast to BaseListActionForm; a form of another
						// type throws here and ends in the inner catch.
						actionForm.setStoredListActionForm((valdator.roiwebui.list.actionforms.BaseListActionForm) listForm);
						ArrayList itemList = listForm.getItemList();
						RoleRestoreHelper restoreHelper = new RoleRestoreHelper();
						// Submitted values go onto the session beans before any bean is read, so
						// the flags checked in the loop below are those restoreValues leaves
						// behind.
						restoreHelper.restoreValues(actionForm, itemList);
						int len = itemList.size();
						AccessControlEntryObjectDisplayController aceDisplayController = new AccessControlEntryObjectDisplayController();
						for (int i = 0; i < len; i++)
						{
						    aceDisplayController.fillEntryBean(WebContext.getInstance(request),
						            (AccessControlEntryObjectEntryBean) itemList.get(i));
						}
						AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) sessionController
								.getGlobalObjectById(new Long(actionForm.getFolderId()));
						// Clearing first makes the saved list replace the entries rather than
						// merge with them; a bean missing from itemList leaves no entry.
						acl.removeAllAccessControlEntryObject();
						AccessControlListObjectSessionFacade aclSessionFacade = new AccessControlListObjectSessionFacade(
								sessionController);
						aclSessionFacade.setNameWithId(false);
						aclSessionFacade.setWithTransaction(true);
						aclSessionFacade.setGlobalObject(acl);
						for (int i = 0; i < len; i++)
						{
							AccessControlEntryObjectEntryBean aclObject = (AccessControlEntryObjectEntryBean) itemList.get(i);
							String permissionBundle = null;
                            // Only the first set flag counts, in the order All, Write, Protected,
                            // CheckOut: a bean with both pbWrite and pbCheckOut gets
                            // "AG_PB_WRITE", one with no flag gets "AG_PB_READ".
                            if(aclObject.isPbAll())
						    {
						        permissionBundle = "AG_PB_ALL";
						    }
						    else if(aclObject.isPbWrite())
						    {
						        permissionBundle = "AG_PB_WRITE";
						    }
						    else if(aclObject.isPbProtected())
						    {
						        permissionBundle = "AG_PB_PROTECTED";
						    }
						    else if(aclObject.isPbCheckOut())
						    {
						        permissionBundle = "AG_PB_CHECK_OUT";
						    }
						    else
						    {
						        permissionBundle = "AG_PB_READ";
						    }
							
							
							// The last argument is false for a revoked bean and true otherwise; a
							// non-numeric guId makes new Long throw and stops the save.
							if (aclObject.isRevoked())
							{
								aclSessionFacade.addGranteeOrRevokee(new Long(((AccessControlEntryObjectEntryBean) itemList.get(i)).getGuId()),
												permissionBundle, false);
							}
							else
							{
								aclSessionFacade.addGranteeOrRevokee(new Long(((AccessControlEntryObjectEntryBean) itemList.get(i)).getGuId()),
												permissionBundle, true);
							}							
						}
						AccessControlListObjectClientBean aclTemp = (AccessControlListObjectClientBean) aclSessionFacade.update();
						System.err.println("role : " + aclTemp.getId());
						rth.end();
					}
					catch (Exception e)
					{
						e.printStackTrace(System.err);
						// A null forward tells Struts not to forward anywhere, so a failed save
						// renders no page from this action.
						return null;
					}
					finally
					{
						rth.abort();
					}
				}
				actionForward = mapping.findForward("showList");
			}
			return actionForward;
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
			return null;
		}
	}
}
