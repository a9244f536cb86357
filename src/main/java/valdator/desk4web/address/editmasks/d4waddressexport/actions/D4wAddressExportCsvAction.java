/*
 * Exports the addresses whose ids arrive as a comma-separated form value into a CSV file, then
 * shows a message box that links to the file. The session check runs first: if it returns a
 * forward, that forward is returned unchanged and nothing is exported. Otherwise each id is
 * resolved through the session controller and the objects are passed to
 * AddressExportCsv.exportAsFile. The result is turned into two buttons and a download link bean,
 * and the request forwards to "showExportMsgBox". Any exception is printed and shown in an error
 * message box instead.
 */
package valdator.desk4web.address.editmasks.d4waddressexport.actions;

import valdator.desk4web.address.beans.AddressCsvFileBean;
import valdator.desk4web.address.common.AddressExportCsv;
import valdator.desk4web.address.editmasks.d4waddressexport.actionforms.D4wAddressExportActionForm;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressExportCsvAction extends Action {
    /*
     * (non-Javadoc)
     * 
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm,
     *      javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        try {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            ActionForward actionForward = login.checkSessionTimeOut(mapping);

            if (actionForward == null) {
                D4wAddressExportActionForm actionForm = (D4wAddressExportActionForm) form;
                SessionController sessionController = login
                        .getSessionController();

                String addressIds = actionForm.getAddressIds();
                ArrayList exportList = new ArrayList();
                // The ids are split on commas. An empty string gives zero tokens and an empty
                // export list, and a non-numeric token makes new Long throw, which ends in the
                // catch block.
                StringTokenizer st = new StringTokenizer(addressIds, ",");
                // The count is taken once before the loop, so the loop calls nextToken exactly
                // once per token.
                int len = st.countTokens();
                for (int i = 0; i < len; i++) {
                    exportList.add(sessionController
                            .getGlobalObjectById(new Long(st.nextToken())));
                }
                AddressExportCsv addressExport = new AddressExportCsv();
                GlobalObjectClientBean csvFile = addressExport.exportAsFile(
                        exportList, request, sessionController);

                MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                ArrayList buttonList = new ArrayList();
                // The copy button's script passes the file id and the id of its first parent, so
                // the exported file must have at least one parent. The \\' sequences emit
                // backslash-escaped single quotes into the generated script.
                buttonList
                        .add(msgBoxHelper
                                .generateButton(
                                        "valdator.d4w.editmask.addressexport.Copy",
                                        "atta_icon_copy.gif",
                                        "JavaScript:parent.executeWithParam(\\'parameter.clipboard.CopyFromHtmlList\\',\\'&p=objectIds||"
                                                + csvFile.getId()
                                                + "&p=folderId||"
                                                + csvFile.getParents()[0]
                                                        .getId() + "\\');"));
                buttonList
                        .add(msgBoxHelper
                                .generateButton(
                                        "valdator.roiwebui.editmask.Abort",
                                        "button_abort.gif",
                                        "JavaScript:parent.hideMessageIFrame();"));

                ArrayList csvFileList = new ArrayList();
                AddressCsvFileBean csvFileBean = new AddressCsvFileBean();
                csvFileBean.setName(csvFile.getName());
                // The link is built from the file id and the URL-encoded name. For example, id 7
                // and name "my export.csv" give "/roiwebui/files/7/my+export.csv", because
                // URLEncoder encodes a space as '+'.
                csvFileBean.setUrl("/roiwebui/files/" + csvFile.getId() + "/"
                        + URLEncoder.encode(csvFile.getName()));
                csvFileList.add(csvFileBean);

                msgBoxHelper.generateMsgBox(
                        "valdator.d4w.editmask.addressexport.CsvMessageBox", null,
                        csvFileList, "2", buttonList, null);

                actionForward = mapping.findForward("showExportMsgBox");
            }

            return actionForward;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
            return msgBoxHelper.showFunctionIFMsgBox("", e);
        }
    }
}
