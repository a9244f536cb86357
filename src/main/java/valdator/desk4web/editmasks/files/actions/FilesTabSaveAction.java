/*
 * Turns the two delimited strings posted by the files tab back into arrays and hands them to the
 * allocation session facade taken from the "sessionFacade" context attribute. The "fileList" and
 * "fileListNoAccess" form attributes are each split on "$//$". A missing value, or a single token
 * whose raw string starts with "-1", becomes an empty array; otherwise every token is copied in
 * order. setFiles therefore never receives a null array, and postSaveTabValues does nothing.
 */
package valdator.desk4web.editmasks.files.actions;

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

public class FilesTabSaveAction implements EditMaskSaveActionInterface
{
  public FilesTabSaveAction()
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

    // A context value of another type fails here with a ClassCastException; a null value only
    // fails later, with a NullPointerException at setFiles.
    AllocationFileObjectSessionFacade allocationSessionFacade = (AllocationFileObjectSessionFacade) editMaskContext.getAttribute("sessionFacade");

    String fileList = (String) actionForm.getAttribute("fileList");
    String[] files = null;
    
    if (fileList != null)
    {
      List<String> tokens = StringReaderUtils.tokenizer(fileList, "$//$");

      int count = tokens.size();

      // a single "-1" entry stands for an empty list
      if (count > 1 || !fileList.startsWith("-1"))
      {
        // The array is sized to the token count, so the loop fills every slot in the order the
        // tokenizer returns them.
        files = new String[count];
        int i = 0;

        for (Iterator iterator = tokens.iterator(); iterator.hasNext();)
        {
          String oneFile = (String) iterator.next();
          files[i] = oneFile;
          i++;
        }
      }
      else
      {
        files = new String[0];
      }
    }
    else
    {
      files = new String[0];
    }
    
    // The no-access list follows exactly the same parsing rules as the accessible list above.
    String fileListNoAccess = (String) actionForm.getAttribute("fileListNoAccess");
    String[] filesNoAccess = null;
    
    if (fileListNoAccess != null) {
      List<String> tokens = StringReaderUtils.tokenizer(fileListNoAccess, "$//$");

      int count = tokens.size();

      if (count > 1 || !fileListNoAccess.startsWith("-1"))
      {
        filesNoAccess = new String[count];
        int i = 0;

        for (Iterator iterator = tokens.iterator(); iterator.hasNext();)
        {
          String oneFile = (String) iterator.next();
          filesNoAccess[i] = oneFile;
          i++;
        }
      }
      else
      {
        filesNoAccess = new String[0];
      }
    }
    else
    {
      filesNoAccess = new String[0];
    }
    
    // Both arrays are non-null here, at worst empty.
    allocationSessionFacade.setFiles(files, filesNoAccess);
    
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
