/*
 * Builds the two file lists for a files tab of an edit mask from the global object stored in the
 * edit mask context. preLoadTabValues reads the "globalObject" context attribute and converts its
 * rightward file relation objects to file client beans. It wraps each one in a FileBean holding
 * its id and name, then splits the beans by an effective access check into the "fileList" and
 * "fileListNoAccess" form attributes. postLoadTabValues does nothing, and both methods return a
 * null forward.
 */
package valdator.desk4web.editmasks.files.actions;

import valdator.desk4web.editmasks.files.common.FileBean;
import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.FileRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.ObjectFileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FilesTabLoadAction implements EditMaskLoadActionInterface
{
  public FilesTabLoadAction()
  {}

  /*******************************************************
   * Load
   ********************************************************/

  /**
   * pre processing of the entityfacade
   */
  public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController,
      ActionMapping mapping) throws Exception
  {
    ActionForward actionForward = null;

    GlobalObjectClientBean globalObject = (GlobalObjectClientBean) editMaskContext.getAttribute("globalObject");
    // Without a global object neither form attribute is written by this method.
    if (globalObject != null)
    {
      JavaUtil ju = new JavaUtil();
      ObjectFileObjectClientBean[] files = (ObjectFileObjectClientBean[]) ju.convertArray(globalObject.getRightwardRelationObjects(FileRelationObjectClientBean.CLASS_NAME),
          ObjectFileObjectClientBean.class.getName());
      
      // Both lists are created lazily, so a group with no entries is stored on the form as null,
      // not as an empty list; for example, three files that all pass the check give a fileList of
      // size 3 and a null fileListNoAccess.
      ArrayList fileList = null;
      ArrayList fileListNoAccess = null;
      
      if (files != null)
      {
        int len = files.length;
        
        for (int i = 0; i < len; i++) {
          ObjectFileObjectClientBean fileObject = files[i];
          
          FileBean fileBean = new FileBean();
          
          // The id is stored as text, built by string concatenation.
          fileBean.setObjectId(""+fileObject.getId());
          fileBean.setName(fileObject.getName());
          
          // files without this access right go to the separate no-access list
          if (fileObject.checkEffectiveAccess(16L))
          {
            if (fileList == null)
            {
              fileList = new ArrayList();
            }
            
            fileList.add(fileBean);
          }
          else
          {
            if (fileListNoAccess == null)
            {
              fileListNoAccess = new ArrayList();
            }
            
            fileListNoAccess.add(fileBean);
          }
        }
      }
      
      // Both attributes are set on every pass that has a global object, even when one of them is
      // still null.
      actionForm.setAttribute("fileList", fileList);
      actionForm.setAttribute("fileListNoAccess", fileListNoAccess);
    }

    return actionForward;
  }

  /**
   * post processing of the entityfacade
   */
  public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController,
      ActionMapping mapping) throws Exception
  {
    ActionForward actionForward = null;

    return actionForward;
  }
}
