/*
 * Turns the attachment list posted from the attachments tab into an array of id strings and hands
 * it to the session facade held in the edit mask context under "sessionFacade". The posted text is
 * split on "$//$". A lone token starting with "-1" clears the attachments, and a missing attribute
 * passes null on. The post-save hook does nothing.
 */
package valdator.roiwebui.editmasks.attachmentstab.actions;

import valdator.commons.string.StringReaderUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AttachmentsTabSaveAction implements EditMaskSaveActionInterface
{
  public ActionForward preSaveTabValues (EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
      HttpServletRequest request,
      SessionController sessionController, ActionMapping mapping) throws Exception
  {
    ActionForward actionForward = null;
    GlobalObjectSessionFacade globalObjectSessionFacade = (GlobalObjectSessionFacade)
    editMaskContext.getAttribute ("sessionFacade");
    String attachmentList = (String) actionForm.getAttribute ("attachmentList");
    String attachments[] = null;
    if (attachmentList != null)
    {
      List<String> tokens = StringReaderUtils.tokenizer (attachmentList, "$//$");
      int count = tokens.size ();
      // If the split yields at most one token and the text starts with "-1", an empty array is
      // passed, which clears all attachments. Any other input, including a single ordinary id or
      // several tokens led by "-1", goes to the else branch and is copied token by token.
      if (count <= 1 && attachmentList.startsWith ("-1"))
      {
        if (attachmentList.startsWith ("-1"))
        {
          attachments = new String[0];
        }
      }
      else
      {
        // The array is sized from the token count and filled in iteration order, so the ids keep
        // the order in which they were posted.
        attachments = new String[count];
        int i = 0;
        Iterator iterator = tokens.iterator ();
        while (iterator.hasNext ())
        {
          String oneToken = (String) iterator.next ();
          attachments[i] = oneToken;
          i++;
        }
      }
    }
    // attachments is still null here when the form had no attachmentList attribute, and the second
    // argument is always null in this call.
    globalObjectSessionFacade.setAttachments (attachments, null);
    return null;
  }

  public ActionForward postSaveTabValues (EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
      HttpServletRequest request,
      SessionController sessionController, ActionMapping mapping) throws Exception
  {
    return null;
  }
}
