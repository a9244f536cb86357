/*
 * Builds a flat, indented list of the folders inside one address book so a page can show them as a
 * tree. After the session check, the book becomes the root entry, and a depth-first recursion
 * appends each qualifying child right after its parent. The list is set on the form and the
 * "showResult" forward is returned.
 */
package valdator.desk4web.address.editmasks.d4waddressaddtoaddressbook.actions;

import valdator.desk4web.address.editmasks.d4waddressaddtoaddressbook.actionforms.D4wAddressBookFolderBuildActionForm;
import valdator.desk4web.address.editmasks.d4waddressaddtoaddressbook.beans.AddressBookFolderBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressFolderClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressBookFolderBuildAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException,ServletException {
		try {
			ActionForward actionforward = null;

			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			// A non-null forward means the session timed out, and that forward is returned
			// unchanged.
			actionforward = login.checkSessionTimeOut(mapping);

            if (actionforward == null) {			
				SessionController sessionController = login.getSessionController();
	            
				D4wAddressBookFolderBuildActionForm actionForm = (D4wAddressBookFolderBuildActionForm)form;
				
				Long addressBookId = actionForm.getAddressBookId();
				
				// The id must refer to an address book. Any failure, including a missing object,
				// is caught below.
				D4wAddressBookClientBean addressBook = (D4wAddressBookClientBean)sessionController.getGlobalObjectById(addressBookId);
				
				ArrayList folderTree = new ArrayList();
				AddressBookFolderBean folderBean = new AddressBookFolderBean();
				folderBean.setId(addressBook.getId());
				folderBean.setDisplayName("/" + addressBook.getName());
				folderTree.add(folderBean);
				
				getChildsFromFolder(addressBook, folderTree, 0);
				
				actionForm.setResult(folderTree);
				
				actionforward = mapping.findForward("showResult");			
			}
            return actionforward;
            
		} catch (Exception e) {
			// Every exception is printed to standard error and turned into a null forward.
			e.printStackTrace(System.err);
			return null;
		}
	}
	
	/**
	 * Adds each child of folder that is an address or an address folder, then that child's own
	 * children, so every folder appears just before its subtree.
	 */
	private void getChildsFromFolder(GlobalObjectClientBean folder, ArrayList folderTree, int level) throws Exception {
		// The cast requires every object passed in, including qualifying children on recursion, to
		// be a folder object.
		GlobalObjectClientBean[] childs = ((FolderObjectClientBean)folder).getItemsOnlyFolder();
		
		if (childs != null && childs.length > 0) {
			// Depth rises only when children exist, and each level adds two non-breaking spaces
			// before the "/". A first-level child "Sales" shows as two spaces plus "/Sales", and
			// its child "North" shows as four spaces plus "/North".
			level++;
			
			String treeFiller = "";
			for (int i=0; i<level; i++) {
				treeFiller = treeFiller + "\u00a0\u00a0";
			}
			treeFiller = treeFiller + "/";
			
			AddressBookFolderBean folderBean;
			
			int len = childs.length;
			for (int i=0; i<len; i++) {
				if (childs[i] instanceof D4wAddressClientBean || childs[i] instanceof D4wAddressFolderClientBean) {
					folderBean = new AddressBookFolderBean();
					folderBean.setId(childs[i].getId());
					folderBean.setDisplayName(treeFiller + childs[i].getName());
					folderTree.add(folderBean);
					
					getChildsFromFolder(childs[i], folderTree, level);
				}
			}
		}
	}
}
