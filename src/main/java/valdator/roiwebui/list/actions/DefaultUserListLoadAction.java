/*
 * Loads the contents of a user folder into the session list form and forwards to "showUserList".
 * After the session-timeout check, the load helper supplies the list form and the folder. Item
 * containers are built from that folder and turned into the item list. The list then gets path
 * navigation, a header from createFileListHeader, the session's sort attribute, sorting, paging
 * from navigateStartPos and menus for the folder's own area.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;
import valdator.roiwebui.list.actionforms.DefaultUserListActionForm;
import valdator.roiwebui.list.actionforms.DefaultUserListHolderActionForm;
import valdator.roiwebui.list.common.UserItemContainer;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.roiwebui.list.loadhelper.DefaultUserListLoadHelper;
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

public class DefaultUserListLoadAction extends BaseListLoadAction
{   
    /* (non-Javadoc)
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        try{
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // Check SessionTimeOut
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            BaseListActionForm listForm = null;
            // A non-null forward from checkSessionTimeOut is returned without loading anything.
            if(actionForward == null)
            {
	            SessionController sessionController = login.getSessionController();
	            BaseListHolderActionForm holderForm = (BaseListHolderActionForm) form;
	            int startPos = 0;
	            if (holderForm.getNavigateStartPos() != null)
	            {
	                // A missing start position leaves 0; "40" pages from 40, and a non-numeric
	                // value throws so the catch returns null.
	                startPos = Integer.parseInt(holderForm.getNavigateStartPos());
	            }
	
	            DefaultUserListHolderActionForm listHolderActionForm = (DefaultUserListHolderActionForm) form;
        
	            DefaultUserListLoadHelper listHelper = new DefaultUserListLoadHelper(WebContext.getInstance(request), request);
	            // The helper is handed a fresh DefaultUserListActionForm and the submitted form;
	            // its result must be a DefaultUserListActionForm or the next cast throws.
	            listForm = listHelper.getSessionActionForm(request, new DefaultUserListActionForm(), form);
	            DefaultUserListActionForm userListForm = (DefaultUserListActionForm)listForm;
	            
	            // Get folder 
	            FolderObjectClientBean folder = listHelper.getFolderObject(sessionController, userListForm);
	            // now handle parent if necessary
	            listHelper.handleParentFolder(sessionController, userListForm, folder);
					    
	            // Unlike the role root action, containers come straight from the folder rather
	            // than from an object fetched by id, and the display identifier is read from
	            // listForm.
	            UserItemContainer[] itemContainer = listHelper.getItemContainerFromFolder(sessionController, folder ,listForm.getDisplayIdentifier());
	            PathHelper pathHelper = new PathHelper();
	            ArrayList naviList = pathHelper.generatePathNavigation(userListForm.getChainId(), sessionController, folder, request, userListForm.getStartFolderId());
	            userListForm.setPathNavigation(naviList);
	            // next lines fill the list for the jsp page
	            ArrayList itemList = listHelper.getItemList(userListForm.getChainId(), itemContainer, 0);
	            listForm.setItemList(itemList);
	            // create header for list
	            listForm.setListHeader(createFileListHeader(listForm));
	            // sort the list
	            // first read the sort attribute from the session and set it at the listform
	            reSetSortAttribute(listForm, sessionController);
	            // The sort attribute taken from the session is set on the form just before, so
	            // sortList orders by it; sortFolderList follows as a secondary sort.
	            listHelper.sortList(listForm);
	            // secondary sort list for folders
	            listHelper.sortFolderList(listForm);
	
	            // A null item list is treated as zero items.
	            int subItemsCount = (itemList == null) ? 0 : itemList.size();
	            // Navigation is built after sorting, so pages cut the list in its sorted order.
	            listHelper.createListNavigation(startPos, subItemsCount, listForm);
	            // find start position
	            listHelper.findStartPosition(userListForm);
	            // Menus use the folder's own area name; a null folder throws here at the latest,
	            // and the catch returns null.
	            listHelper.createPullDownMenu(request, listForm, folder.getAreaName(), folder);
	            listHelper.createToolbarMenu(request, listForm, folder.getAreaName(), folder);
	            // The load action name is stored on the form with the list.
	            listForm.setLoadAction("userListLoadAction");
	            
	            actionForward = mapping.findForward("showUserList");
            }
            return actionForward;
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
            // Any failure prints its stack trace and yields a null forward, so Struts forwards
            // nowhere.
            return null;
        }
    }
    
    /**
     * Returns the list-header of the user list.
     * 
     * @return <code>ListHeaderBean</code> the list-header
     */
    protected ListHeaderBean createFileListHeader(BaseListActionForm listForm)
    {
        // Columns appear in insertion order: name, nine user attributes up to mandatorIdentifier,
        // any admin columns from the helper, then description, defaultRole, associatedRole,
        // isRole, quota and date.
        ListHeaderBean headerBean = new ListHeaderBean();
        ArrayList alH = new ArrayList();
        alH.add(new ListHeaderTitleBean(headerBean, "name", "VALDATOR.ROIWEBUI.USERLIST.HEADER.Name", true, "20%", "left", true));
        // The header's sort attribute is "name", the first column.
        headerBean.setSortAttribute("name");        
        // Widths mix percentages such as "30%" with plain numbers such as "10"; the final flag is
        // true only for name and date.
        alH.add(new ListHeaderTitleBean(headerBean, "aliases", "VALDATOR.ROIWEBUI.USERLIST.HEADER.Aliases", true, "10", "left", false));
        alH.add(new ListHeaderTitleBean(headerBean, "givenname", "VALDATOR.ROIWEBUI.USERLIST.HEADER.Givenname", true, "30%", "left", false));
        alH.add(new ListHeaderTitleBean(headerBean, "familyname", "VALDATOR.ROIWEBUI.USERLIST.HEADER.Familyname", true, "30%", "left", false));
        alH.add(new ListHeaderTitleBean(headerBean, "credential", "VALDATOR.ROIWEBUI.USERLIST.HEADER.Credential", true, "10", "left", false));
        alH.add(new ListHeaderTitleBean(headerBean, "adminEnabled", "VALDATOR.ROIWEBUI.USERLIST.HEADER.AdminEnabled", true, "10", "left", false));
        alH.add(new ListHeaderTitleBean(headerBean, "emailAddresses", "VALDATOR.ROIWEBUI.USERLIST.HEADER.EmailAddresses", true, "10", "left", false));
        alH.add(new ListHeaderTitleBean(headerBean, "sendingEmailAddresses", "VALDATOR.ROIWEBUI.USERLIST.HEADER.SendingEmailAddresses", true, "10", "left", false));
        alH.add(new ListHeaderTitleBean(headerBean, "language", "VALDATOR.ROIWEBUI.USERLIST.HEADER.Language", true, "10", "left", false));
        alH.add(new ListHeaderTitleBean(headerBean, "mandatorIdentifier", "VALDATOR.ROIWEBUI.USERLIST.HEADER.MandatorIdentifier", true, "10", "left", false));
        
        // Whatever admin columns the helper adds for this form land between mandatorIdentifier and
        // description.
        BaseListLoadHelper.createAdminListRows(listForm, alH, headerBean);
        alH.add(new ListHeaderTitleBean(headerBean, "description", "VALDATOR.ROIWEBUI.USERLIST.HEADER.Description", true, "50%", "left", false));
        alH.add(new ListHeaderTitleBean(headerBean, "defaultRole", "VALDATOR.ROIWEBUI.USERLIST.HEADER.DefaultRole", true, "10", "left", false));
        alH.add(new ListHeaderTitleBean(headerBean, "associatedRole", "VALDATOR.ROIWEBUI.USERLIST.HEADER.AssociatedRole", true, "10", "left", false));
        alH.add(new ListHeaderTitleBean(headerBean, "isRole", "VALDATOR.ROIWEBUI.USERLIST.HEADER.IsRole", true, "10", "left", false));
        alH.add(new ListHeaderTitleBean(headerBean, "quota", "VALDATOR.ROIWEBUI.USERLIST.HEADER.Quota", true, "100", "left", false));
        alH.add(new ListHeaderTitleBean(headerBean, "date", "VALDATOR.ROIWEBUI.USERLIST.HEADER.Date", true, "100", "left", true));
        // The full column list is attached in one call after all columns are added.
        headerBean.setHeaderTitleBeans(alH);
        return headerBean;
    }

}
