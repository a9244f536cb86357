/*
 * Exports the entries of one mailing list to a CSV file and answers with a message box that offers
 * a download link and a copy button for that file. The form's folder id is resolved through the
 * session controller to the mailing-list bean. AddressMailingListHelper collects that list's
 * items, and AddressExportCsv writes them into a stored file object. The file's id, name and first
 * parent id then feed the message box. Any exception on this path ends in the generic error box.
 */
package valdator.desk4web.address.actions;

import valdator.desk4web.address.actionforms.D4wAddressExportCsvFromMailingListActionForm;
import valdator.desk4web.address.beans.AddressCsvFileBean;
import valdator.desk4web.address.common.AddressExportCsv;
import valdator.desk4web.address.common.AddressMailingListHelper;
import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class export all Adresses from a Mailinglist as CSV File
 * 
 * 
 */
public class D4wAddressExportCsvFromMailingListAction extends Action {

	/**
	 * Returns the "showExportMsgBox" forward after the message box has been set up on the helper.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			// Runs before any lookup, so the timeout check happens before the session controller
			// is used.
			login.checkSessionTimeOut(mapping);

			D4wAddressExportCsvFromMailingListActionForm actionForm = (D4wAddressExportCsvFromMailingListActionForm) form;
			SessionController sessionController = login.getSessionController();
			
			AddressMailingListHelper mailingListHelper = new AddressMailingListHelper(sessionController);
			// The cast expects the folder id to name a mailing list. Any other object type raises
			// ClassCastException, which the catch below turns into the generic error box.
			D4wAddressMailingListClientBean mailingList = (D4wAddressMailingListClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
			
			ArrayList itemList = mailingListHelper.getAllObjectsFromMailingList(mailingList);
			
			// CSV Export
			AddressExportCsv addressExport = new AddressExportCsv();
			// The returned file object supplies the copy button's parameters. For example, file id
			// 7 whose first parent has id 3 gives "&p=objectIds||7&p=folderId||3".
			GlobalObjectClientBean csvFile = addressExport.exportAsFile(itemList, request, sessionController);
			
			/*
			 * MessageBox
			 */
			// MessageBox and Functions
			MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
			// MessageBox Buttons
			ArrayList buttonList = new ArrayList();
			// Copy to Clipboard
			buttonList.add(msgBoxHelper.generateButton("valdator.d4w.editmask.addressexport.Copy"
					,"atta_icon_copy.gif"
					,"JavaScript:parent.executeWithParam(\\'parameter.clipboard.CopyFromHtmlList\\',\\'&p=objectIds||"+csvFile.getId()+"&p=folderId||"+csvFile.getParents()[0].getId()+"\\');"));
			// Close MsgBox
			buttonList.add(msgBoxHelper.generateButton("valdator.roiwebui.editmask.Abort"
					,"button_abort.gif"
					,"JavaScript:parent.hideMessageIFrame();"));
			// MsgBox Datas
			ArrayList csvFileList = new ArrayList();
			AddressCsvFileBean csvFileBean = new AddressCsvFileBean();
			csvFileBean.setName(csvFile.getName());
			// The file name is URL-encoded so that it can be used as the last path segment. For
			// example, id 7 and name "my list.csv" give "/roiwebui/files/7/my+list.csv", because
			// URLEncoder turns spaces into "+".
			csvFileBean.setUrl("/roiwebui/files/"+csvFile.getId()+"/"+URLEncoder.encode(csvFile.getName()));
			csvFileList.add(csvFileBean);
			// generate MessageBox
			msgBoxHelper.generateMsgBox("valdator.d4w.editmask.addressexport.CsvMessageBox"
					,null
					,csvFileList
					,"2"
					,buttonList
					,null);
			// Load MessageBox
			return (mapping.findForward("showExportMsgBox"));
			
			
		} catch (Exception e) {
			// Every kind of failure lands here, including a bad cast, a failed export and a file
			// without parents.
			e.printStackTrace(System.err);
			MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
			return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
		}
	}
}
