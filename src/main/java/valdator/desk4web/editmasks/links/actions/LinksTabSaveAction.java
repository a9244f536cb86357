/*
 * Parses the "linkList" string posted by the links tab, splitting it on "$//$", and passes the
 * tokens to setLinks on the session facade stored as "sessionFacade". The same single "-1" token
 * rule as on the files tab marks an empty list. Here, though, a missing attribute or that empty
 * marker leaves the array null instead of empty. postSaveTabValues does nothing.
 */
package valdator.desk4web.editmasks.links.actions;

import valdator.commons.string.StringReaderUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AllocationFileObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LinksTabSaveAction implements EditMaskSaveActionInterface
{
  public LinksTabSaveAction()
  {}

  /*******************************************************
   * Save
   ********************************************************/

  /**
   * pre processing of the entityfacade
   */
  public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController,
      ActionMapping mapping) throws Exception
  {
    ActionForward actionForward = null;

    // The facade is cast to the same allocation facade type the files tab uses.
    AllocationFileObjectSessionFacade allocationSessionFacade = (AllocationFileObjectSessionFacade) editMaskContext.getAttribute("sessionFacade");

    String linkList = (String) actionForm.getAttribute("linkList");
    String[] links = null;
    
    if (linkList != null)
    {
      List<String> tokens = StringReaderUtils.tokenizer(linkList, "$//$");

      int count = tokens.size();

      // More than one token, or a single token not starting with "-1", fills the array in token
      // order.
      if (count > 1 || !linkList.startsWith("-1"))
      {
        links = new String[count];
        int i = 0;

        for (Iterator iterator = tokens.iterator(); iterator.hasNext();)
        {
          String oneLink = (String) iterator.next();
          links[i] = oneLink;
          i++;
        }
      }
    }
  
    // The second argument is always a fresh empty array, since this tab posts no second list.
    allocationSessionFacade.setLinks(links, new String[0]);
    
    return actionForward;
  }

  /**
   * post processing of the entityfacade
   */
  public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController,
      ActionMapping mapping) throws Exception
  {
    ActionForward actionForward = null;

    return actionForward;
  }
}
