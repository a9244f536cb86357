/*
 * Builds the result list for a tab that checks folder access structure. After EditMaskHelper
 * handles the path infos, it loads the folder named by the form's folder id and asks
 * FolderTreeAccessStructure for the folder trees without granted access. Each protocol bean in the
 * result is then filled with navigation data for five referenced objects: grantee, ACL, path,
 * origin ACL and origin path. Each gets start folder and chain ids, and the two paths also get
 * their path text. The list goes on the form under "resultList", and the post-load hook does
 * nothing.
 */
package valdator.roiwebui.editmasks.checkaclstructure.actions;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.FolderTreeAccessStructure;
import valdator.roi.ejb.common.FolderTreeAccessStructureProtocolBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CheckAclStructureMainTabLoadAction implements EditMaskLoadActionInterface
{
  public ActionForward preLoadTabValues (EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
      HttpServletRequest request, SessionController sessionController,
      ActionMapping mapping) throws Exception
  {
    ActionForward actionForward = null;
    GlobalObjectClientBean globalObject = null;
    EditMaskHelper editMaskHelper = new EditMaskHelper ();
    editMaskHelper.handlePathInfos (sessionController, request, actionForm);
    PathHelper pathHelper = new PathHelper ();
    // The object found is cast to a folder bean on the next line, so the form's folder id must
    // refer to a folder or the cast throws.
    GlobalObjectClientBean parent = sessionController.getGlobalObjectById (new Long (actionForm.getFolderId ()));
    FolderTreeAccessStructure ftas = new FolderTreeAccessStructure (sessionController);
    ftas.findNonGrantedFolderTrees ((FolderObjectClientBean) parent);
    ArrayList resultList = ftas.getResultList ();
    // Without a result list the loop is skipped and null is stored on the form.
    if (resultList != null)
    {
      FolderTreeAccessStructureProtocolBean pBean = null;
      GlobalObjectClientBean gocb;
      PathInfoBean pathInfoBean = null;
      int len = resultList.size ();
      for (int i = 0; i < len; i++)
      {
        pBean = (FolderTreeAccessStructureProtocolBean) resultList.get (i);
        // Each of the five lookups sits in its own try block with an empty catch. A failure in one
        // leaves only that group of fields unset, and the rest of this bean and all later beans
        // are still filled.
        try
        {
          gocb = sessionController.getGlobalObjectById (pBean.getGranteeId ());
          // Reset so that a path found for the previous bean is not applied to this grantee.
          pathInfoBean = null;
          // A directory user is located through its first parent, so the link points to the folder
          // holding the user, and that folder's id is recorded too. If the user has no parents,
          // the array access throws and the catch below skips the grantee fields.
          if (gocb instanceof DirectoryUserObjectClientBean)
          {
            pathInfoBean = pathHelper.getPath (gocb.getParents ()[0], request);
            pBean.setGranteeFolderId (gocb.getParents ()[0].getId ());
          }
          else
          {
            pathInfoBean = pathHelper.getPath (gocb, request);
          }
          if (pathInfoBean != null)
          {
            pBean.setGranteeStartId (pathInfoBean.getStartFolderId ());
            pBean.setGranteeChainId (pathInfoBean.getChainId ());
          }
        }
        catch (Exception e)
        {}
        try
        {
          gocb = sessionController.getGlobalObjectById (pBean.getAclId ());
          pathInfoBean = pathHelper.getPath (gocb, request);
          if (pathInfoBean != null)
          {
            pBean.setAclStartId (pathInfoBean.getStartFolderId ());
            pBean.setAclChainId (pathInfoBean.getChainId ());
          }
        }
        catch (Exception e)
        {}
        try
        {
          // Only the path and origin path lookups also copy the readable path text onto the bean.
          gocb = sessionController.getGlobalObjectById (pBean.getPathId ());
          pathInfoBean = pathHelper.getPath (gocb, request);
          if (pathInfoBean != null)
          {
            pBean.setPath (pathInfoBean.getPath ());
            pBean.setPathStartId (pathInfoBean.getStartFolderId ());
            pBean.setPathChainId (pathInfoBean.getChainId ());
          }
        }
        catch (Exception e)
        {}
        try
        {
          gocb = sessionController.getGlobalObjectById (pBean.getOriginAclId ());
          pathInfoBean = pathHelper.getPath (gocb, request);
          if (pathInfoBean != null)
          {
            pBean.setOriginAclStartId (pathInfoBean.getStartFolderId ());
            pBean.setOriginAclChainId (pathInfoBean.getChainId ());
          }
        }
        catch (Exception e)
        {}
        try
        {
          gocb = sessionController.getGlobalObjectById (pBean.getOriginPathId ());
          pathInfoBean = pathHelper.getPath (gocb, request);
          if (pathInfoBean != null)
          {
            pBean.setOriginPath (pathInfoBean.getPath ());
            pBean.setOriginPathStartId (pathInfoBean.getStartFolderId ());
            pBean.setOriginPathChainId (pathInfoBean.getChainId ());
          }
        }
        catch (Exception e)
        {}
      }
    }
    actionForm.setAttribute ("resultList", resultList);
    return null;
  }

  public ActionForward postLoadTabValues (EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
      HttpServletRequest request, SessionController sessionController,
      ActionMapping mapping) throws Exception
  {
    return null;
  }
}
