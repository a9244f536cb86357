/*
 * Grants read access for each grantee and ACL pair selected on the check tab, all between one
 * RoiTransactionHandler begin and end. The pairs arrive in the form attribute "setAclIds". Each
 * pair gets its own ACL session facade, which adds the grantee with "AG_PB_READ" and updates the
 * ACL. Afterwards the view is asked to close this tab and refresh. The post-save hook does
 * nothing.
 */
package valdator.roiwebui.editmasks.checkaclstructure.actions;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AccessControlListObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CheckAclStructureMainTabSaveAction implements EditMaskSaveActionInterface
{
  public ActionForward preSaveTabValues (EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
      HttpServletRequest request, SessionController sessionController,
      ActionMapping mapping) throws Exception
  {
    ActionForward actionForward = null;
    RoiTransactionHandler rth = new RoiTransactionHandler ();
    try
    {
      rth.begin ();
      String setAclIds = (String) actionForm.getAttribute ("setAclIds");
      // Entries are comma separated, each as granteeId|aclId, so "12|40,13|40" grants grantees 12
      // and 13 on ACL 40. A missing attribute makes the tokenizer constructor throw, and an entry
      // without '|' throws on the second nextElement, which aborts the whole transaction.
      StringTokenizer stt = new StringTokenizer (setAclIds, ",");
      String oneToken = null;
      String granteeId = null;
      String aclId = null;
      StringTokenizer stt1 = null;
      AccessControlListObjectClientBean acl = null;
      DirectoryObjectClientBean grantee = null;
      AccessControlListObjectSessionFacade aclsf = null;
      while (stt.hasMoreElements ())
      {
        oneToken = (String) stt.nextElement ();
        stt1 = new StringTokenizer (oneToken, "|");
        granteeId = (String) stt1.nextElement ();
        aclId = (String) stt1.nextElement ();
        acl = (AccessControlListObjectClientBean) sessionController.getGlobalObjectById (new Long (aclId));
        grantee = (DirectoryObjectClientBean) sessionController.getGlobalObjectById (new Long (granteeId));
        aclsf = new AccessControlListObjectSessionFacade (sessionController);
        aclsf.setWithTransaction (true);
        aclsf.setGlobalObject (acl);
        aclsf.addGranteeOrRevokee (grantee, "AG_PB_READ", true);
        aclsf.update ();
      }
      rth.end ();
      // Clearing rth marks success, so the finally block aborts only when an exception left the
      // handler set.
      rth = null;
    }
    finally
    {
      if (rth != null)
        rth.abort ();
    }
    // Reached only after rth.end, because any exception propagates past this point. The bean
    // carries this tab's number and the portal tab number and requests a refresh.
    CloseTabInfoBean closeTabInfo = new CloseTabInfoBean ();
    closeTabInfo.setActualTabNumber (actionForm.getMyTabNumber ());
    closeTabInfo.setPortalTabNumber (actionForm.getPortalTabNumber ());
    closeTabInfo.setRefresh (true);
    request.setAttribute ("CloseTabInfoBean", closeTabInfo);
    return null;
  }

  public ActionForward postSaveTabValues (EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
      HttpServletRequest request, SessionController sessionController,
      ActionMapping mapping) throws Exception
  {
    return null;
  }
}
