/*
 * Creates a download ticket for a content object. The pre-save step does nothing. The post-save
 * step fetches the object, turns the form's expiration day into an end-of-day date, and has
 * DownloadLinkHelper create a link folder. It then reads the link back from that folder and shows
 * it in a link-list message box.
 */
package valdator.roiwebui.editmasks.downloadticket.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.DownloadLinkHelper;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;
import valdator.roiwebui.msgbox.beans.MsgBoxListBean;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DownloadTicketMainTabSaveAction implements EditMaskSaveActionInterface {


    public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
                                          GenericEditMaskActionForm actionForm,
                                          HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

        // Returns null so the save flow goes on; the ticket is created only in the post-save step.
        ActionForward actionForward = null;


        return actionForward;


    }

    public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
                                           GenericEditMaskActionForm actionForm,
                                           HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {


        String objectIds = actionForm.getObjectIds();
        GlobalObjectClientBean obj = sessionController.getGlobalObjectById(new Long(objectIds));
        DownloadLinkHelper dlh = new DownloadLinkHelper();

        // expirationDate is expected as an eight-digit yyyyMMdd day. Appending "235959" makes the
        // ticket valid until 23:59:59 of that day, and text that does not fit throws a
        // ParseException to the caller.
        String expDateS = (String) actionForm.getAttribute("expirationDate");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date expirationDate = sdf.parse(expDateS + "235959");        
        // The cast relies on the object being content, which the load step checks before the mask
        // is shown.
        FolderObjectClientBean folder = dlh.createDownloadLink((ContentInterface) obj, expirationDate,null);
        String downloadLink = dlh.getDownloadLinkFromFolder(folder);

        ArrayList linkList = new ArrayList();
        // The message box lists a single entry labelled "Download-Ticket" whose value is the
        // generated link.
        linkList.add(new MsgBoxListBean("Download-Ticket", downloadLink));

        MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
        ActionForward actionForward = msgBoxHelper.showLinkListMsgBox("valdator.roiwebui.editmasks.downloadticket.List", linkList);


        // The returned forward displays the link box instead of the normal post-save page.
        return actionForward;
    }


}
