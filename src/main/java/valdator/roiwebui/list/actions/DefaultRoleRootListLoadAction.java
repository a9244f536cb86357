/*
 * Loads the role list shown at the role root, or at a role object, into the session list form and
 * forwards to "showRoleList". After the session-timeout check, the load helper supplies the list
 * form and resolves the folder and its parent. It then builds item containers from the object with
 * the form's folder id and turns them into the item list. The list then gets path navigation, a
 * header from createFileListHeader, the session's sort attribute, sorting, paging from
 * navigateStartPos, and menus whose area depends on the object's type.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.common.VersionInfo;
import valdator.roi.ejb.client.beans.CustomAclObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;
import valdator.roiwebui.list.actionforms.DefaultRoleListActionForm;
import valdator.roiwebui.list.actionforms.DefaultRoleListHolderActionForm;
import valdator.roiwebui.list.common.RoleItemContainer;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.roiwebui.list.loadhelper.DefaultRoleRootListLoadHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * Loading role-root <code>DefaultRoleRootListLoadAction</code>
 * 
 */
public class DefaultRoleRootListLoadAction extends DefaultRoleListLoadAction
{

    private DefaultRoleListHolderActionForm listHolderActionForm = null;

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException
    {
        try
        {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // Check SessionTimeOut
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            BaseListActionForm listForm = null;
            if (actionForward == null)
            {
                SessionController sessionController = login.getSessionController();
                BaseListHolderActionForm holderForm = (BaseListHolderActionForm) form;
                int startPos = 0;
                if (holderForm.getNavigateStartPos() != null)
                {
                    // A missing start position means 0; a value such as "20" starts paging at 20,
                    // while a non-numeric one throws and the catch returns null.
                    startPos = Integer.parseInt(holderForm.getNavigateStartPos());
                }

                DefaultRoleListHolderActionForm listHolderActionForm = (DefaultRoleListHolderActionForm) form;
                DefaultRoleRootListLoadHelper listHelper = new DefaultRoleRootListLoadHelper(WebContext.getInstance(request),
                        request);
                // The helper gets a fresh DefaultRoleListActionForm plus the submitted form; its
                // result is cast to DefaultRoleListActionForm, so any other type throws into the
                // catch.
                listForm = listHelper.getSessionActionForm(request, new DefaultRoleListActionForm(), form);
                DefaultRoleListActionForm roleListForm = (DefaultRoleListActionForm) listForm;
                // Get folder
                FolderObjectClientBean folder = listHelper.getFolderObject(sessionController, roleListForm);
                // now handle parent if necessary
                listHelper.handleParentFolder(sessionController, roleListForm, folder);
                // Fetched after handleParentFolder, so it uses whatever folder id that call leaves
                // on the form; items come from this object, while path navigation uses folder.
                GlobalObjectClientBean roleOrFolder = sessionController
                        .getGlobalObjectById(new Long(roleListForm.getFolderId()));
                RoleItemContainer[] itemContainer = listHelper.getItemContainer(sessionController,
                        roleOrFolder, roleListForm.getDisplayIdentifier());
                PathHelper pathHelper = new PathHelper();
                ArrayList naviList = pathHelper.generatePathNavigation(roleListForm.getChainId(), sessionController,
                        folder, request, roleListForm.getStartFolderId());

                roleListForm.setPathNavigation(naviList);
                // next lines fill the list for the jsp page
                ArrayList itemList = listHelper.getItemList(roleListForm.getChainId(), itemContainer, 0);
                listForm.setItemList(itemList);
                // create header for list
                listForm.setListHeader(createFileListHeader(listForm));
                // sort the list
                // first read the sort attribute from the session and set it at
                // the listform
                reSetSortAttribute(listForm, sessionController);
                // reSetSortAttribute runs first so that sortList orders by the attribute it places
                // on the form; sortFolderList then applies the secondary folder ordering.
                listHelper.sortList(listForm);
                // secondary sort list for folders
                listHelper.sortFolderList(listForm);

                // A null item list counts as zero items for paging.
                int subItemsCount = itemList == null ? 0 : itemList.size();
                listHelper.createListNavigation(startPos, subItemsCount, listForm);
                // find start position
                listHelper.findStartPosition(roleListForm);
                String areaName = "RoleRoot";
                // A CustomAclObjectClientBean switches both menus to the "RoleAdmin" area; any
                // other object keeps "RoleRoot".
                if (roleOrFolder instanceof CustomAclObjectClientBean)
                    areaName = "RoleAdmin";
                listHelper.createPullDownMenu(request, listForm, areaName, roleOrFolder);
                listHelper.createToolbarMenu(request, listForm, areaName, roleOrFolder);
                listForm.setLoadAction("roleListLoadAction");

                actionForward = mapping.findForward("showRoleList");
            }
            return actionForward;
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
            // Any exception, including a failed cast or parse, prints its trace and returns a null
            // forward, so Struts forwards nowhere.
            return null;
        }
    }

    /**
     * Returns the list-header of the role list.
     * 
     * @return <code>ListHeaderBean</code> the list-header
     */

    protected ListHeaderBean createFileListHeader(BaseListActionForm listForm)
    {
        // Columns appear in insertion order: name, then the admin rows from the helper, then
        // adminsAffected only when isValdatorCoreProInstalled is true, then description and date.
        // "name" is the initial sort attribute.
        ListHeaderBean headerBean = new ListHeaderBean();
        // Column beans are collected here and attached to headerBean only after the last one is
        // added.
        ArrayList alH = new ArrayList();
        // Widths mix percentages such as "50%" with plain numbers such as "100"; the final true
        // flag is set only on name and date.
        ListHeaderTitleBean headerTitleBean = new ListHeaderTitleBean(headerBean, "name",
                "VALDATOR.ROIWEBUI.ROLELIST.HEADER.Name", true, "50%", "left", true);
        headerBean.setSortAttribute("name");
        alH.add(headerTitleBean);

        BaseListLoadHelper.createAdminListRows(listForm, alH, headerBean);
        if (VersionInfo.isValdatorCoreProInstalled())
        {
            alH.add(new ListHeaderTitleBean(headerBean, "adminsAffected", "VALDATOR.ROIWEBUI.ROLELIST.HEADER.AdminsAffected", true, "10",
                    "left", false));
        }
        alH.add(new ListHeaderTitleBean(headerBean, "description", "VALDATOR.ROIWEBUI.ROLELIST.HEADER.Description", true, "50%",
                "left", false));
        alH.add(new ListHeaderTitleBean(headerBean, "date", "VALDATOR.ROIWEBUI.ROLELIST.HEADER.Date", true, "100", "left", true));

        headerBean.setHeaderTitleBeans(alH);
        return headerBean;
    }
}
