/*
 * Fills an edit mask's attachments tab before it is shown. It reads the global object stored in
 * the edit mask context under "globalObject" and turns each of that object's attachments into an
 * AttachmentBean holding the id as text and a display name. The resulting list is stored on the
 * form. The post-load hook does nothing, and both hooks return null.
 */
package valdator.roiwebui.editmasks.attachmentstab.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.attachmentstab.common.AttachmentBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AttachmentsTabLoadAction implements EditMaskLoadActionInterface
{
  public ActionForward preLoadTabValues (EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
      HttpServletRequest request,
      SessionController sessionController, ActionMapping mapping) throws Exception
  {
    ActionForward actionForward = null;
    GlobalObjectClientBean globalObject = (GlobalObjectClientBean) editMaskContext.getAttribute ("globalObject");
    // When the context holds no global object, neither form attribute is touched at all, so any
    // earlier values stay in place.
    if (globalObject != null)
    {
      WebContext webContext = WebContext.getInstance (request);
      WebHelper webHelper = new WebHelper ();
      GlobalObjectClientBean attachments[] = globalObject.getAllAttachments ();
      // Stays null when the object returns no attachments array, so both form keys then get null,
      // while an empty array gives an empty list.
      ArrayList attachmentList = null;
      if (attachments != null)
      {
        attachmentList = new ArrayList ();
        int len = attachments.length;
        GlobalObjectClientBean attachmentObject;
        AttachmentBean attachmentBean;
        for (int i = 0; i < len; i++)
        {
          attachmentObject = attachments[i];
          attachmentBean = new AttachmentBean ();
          // String concatenation turns the id into its text form, so an id of 42 is stored as
          // "42".
          attachmentBean.setObjectId ("" + attachmentObject.getId ());
          attachmentBean.setName (webHelper.getObjectDisplayName (webContext, attachmentObject));
          attachmentList.add (attachmentBean);
        }
      }
      // The same list instance goes under two attribute names, so a change made through one key
      // also shows through the other.
      actionForm.setAttribute ("attachmentList", attachmentList);
      actionForm.setAttribute ("attachmentItemList", attachmentList);
    }
    return null;
  }

  public ActionForward postLoadTabValues (EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
      HttpServletRequest request,
      SessionController sessionController, ActionMapping mapping) throws Exception
  {
    return null;
  }
}
