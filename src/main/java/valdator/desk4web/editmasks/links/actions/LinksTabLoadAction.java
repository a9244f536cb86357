/*
 * Builds the link list for a links tab of an edit mask from the global object stored in the edit
 * mask context. preLoadTabValues converts the object's rightward link relation objects to link
 * client beans. It wraps each one in a LinkBean with its id, link and subject, and stores the
 * result as the "linkList" form attribute. Unlike the files tab there is no access split.
 * postLoadTabValues does nothing.
 */
package valdator.desk4web.editmasks.links.actions;

import valdator.desk4web.editmasks.links.common.LinkBean;
import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.LinkObjectClientBean;
import valdator.roi.ejb.client.beans.LinkRelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LinksTabLoadAction implements EditMaskLoadActionInterface
{
  public LinksTabLoadAction()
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
    // Without a global object the "linkList" attribute is not written.
    if (globalObject != null)
    {
      JavaUtil ju = new JavaUtil();
      LinkObjectClientBean[] links = (LinkObjectClientBean[]) ju.convertArray(globalObject.getRightwardRelationObjects(LinkRelationObjectClientBean.CLASS_NAME),
          LinkObjectClientBean.class.getName());
      
      ArrayList linkList = null;
      
      if (links != null)
      {
        // The list is created as soon as the converted array exists, so zero relations give an
        // empty list; it stays null only when the conversion returns null.
        linkList = new ArrayList();
        
        int len = links.length;
        
        for (int i = 0; i < len; i++) {
          LinkObjectClientBean linkObject = links[i];
          
          LinkBean linkBean = new LinkBean();
          
          linkBean.setObjectId(""+linkObject.getId());
          linkBean.setLink(linkObject.getLink());
          // The bean's description comes from the link object's subject.
          linkBean.setDescription(linkObject.getSubject());
          
          linkList.add(linkBean);
        }
      }
      
      actionForm.setAttribute("linkList", linkList);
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
