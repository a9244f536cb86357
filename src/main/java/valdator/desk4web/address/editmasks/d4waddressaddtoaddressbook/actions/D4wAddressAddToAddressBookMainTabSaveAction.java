/*
 * Saves the add-to-address-book tab. It reads the chosen target folder and a packed list of
 * address records from the form. For each record it creates an address container holding one
 * person and one default mail address. It then asks, through a request attribute, for the tab to
 * be closed without a refresh.
 */
package valdator.desk4web.address.editmasks.d4waddressaddtoaddressbook.actions;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressContainerSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressEmailSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressPersonSessionFacade;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressAddToAddressBookMainTabSaveAction implements EditMaskSaveActionInterface {

	/**
	 * Holds the controller passed to the most recent preSaveTabValues call, so one instance shared
	 * by several requests would share this value.
	 */
	SessionController sessionController = null;

	public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionform, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		this.sessionController = sessionController;
		
		ActionForward actionforward = null;
		
		// The form attribute holds the folder id as a string. A null or non-numeric value throws
		// here, before anything is created.
		Long folderId = new Long((String)actionform.getAttribute("addressBookFolderList"));
		FolderObjectClientBean folder = (FolderObjectClientBean)sessionController.getGlobalObjectById(folderId);

		String addressList = (String)actionform.getAttribute("addressList");

		// StringTokenizer treats each character of "$//$" as a delimiter, so records are cut at
		// every '$' or '/'. Empty tokens between adjacent delimiters are dropped.
		StringTokenizer st = new StringTokenizer(addressList, "$//$");
		while (st.hasMoreTokens()) {
			// Empty fields are kept as empty strings, so a record with an empty first or last
			// name still yields all four fields.
			String[] st2 = st.nextToken().split("\\|\\|", -1);
			
			String salutation = st2[0].trim();
			String firstName = st2[1].trim();
			String lastName = st2[2].trim();
			String mailAddress = st2[3].trim();

			// The person's name attribute is the class name followed by an "_$$ID$$" suffix, with
			// setNameWithId(true), and the names from the record go into the given-name and
			// family-name attributes.
			D4wAddressPersonSessionFacade personSessionFacade = new D4wAddressPersonSessionFacade(sessionController);
			personSessionFacade.setWithTransaction(true);
			personSessionFacade.setNameWithId(true);
			personSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressPersonClientBean.CLASS_NAME+"_$$ID$$");
			personSessionFacade.setAttribute("GIVENNAME", firstName);
			personSessionFacade.setAttribute("FAMILYNAME", lastName);
			personSessionFacade.setAttribute("SALUTATION", salutation);

			// Builds one mail-type address marked as the default for the person.
			D4wAddressEmailSessionFacade emailSessionFacade = new D4wAddressEmailSessionFacade(sessionController);
			emailSessionFacade.setWithTransaction(true);
			emailSessionFacade.setNameWithId(true);
			emailSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressEmailClientBean.CLASS_NAME+"_$$ID$$");
			emailSessionFacade.setAttribute("TYPE", "mail");
			emailSessionFacade.setAttribute("MAILADDRESS", mailAddress);
			emailSessionFacade.setAttribute("DEFAULTMAILADDRESS", new Boolean(true));

			// The container ties the person and the e-mail together and is placed in the chosen
			// folder. Calling create on it saves the whole record, once for each record in the
			// list.
			D4wAddressContainerSessionFacade containerSessionFacade = new D4wAddressContainerSessionFacade(sessionController);
			containerSessionFacade.setWithTransaction(true);
			containerSessionFacade.setNameWithId(true);
			containerSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressContainerClientBean.CLASS_NAME+"_$$ID$$");
			containerSessionFacade.setDestinationFolder(folder);
			containerSessionFacade.setD4wAddressPersonSessionFacade(personSessionFacade);
			containerSessionFacade.addD4wAddressEmailSessionFacade(emailSessionFacade);

			containerSessionFacade.create();
		}
		
        // close this tab ...                

        CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();  
        // Uses the form's own tab number and its portal tab number to tell the page which tab to
        // close.
        closeTabInfo.setActualTabNumber(actionform.getMyTabNumber());
        closeTabInfo.setPortalTabNumber(actionform.getPortalTabNumber());
	    closeTabInfo.setRefresh(false);                     
        // Stored on the request under the attribute name "CloseTabInfoBean".
        request.setAttribute("CloseTabInfoBean", closeTabInfo);        		
		
		return actionforward;
	}

	public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionform, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		ActionForward actionforward = null;
		
		return actionforward;
	}

}
