/*
 * Fills the attachment tab of a mail view mask. It loads the mail named by the form and wraps each
 * attachment together with its parent mail in a list container. It then hands the containers to
 * the file list loader, whose rows are stored in the form as "itemList".
 */
package valdator.roiwebui.viewmasks.mailobject.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.common.MailAttachmentItemContainer;
import valdator.roiwebui.list.loadhelper.DefaultFileListLoadHelper;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * ViewMaskLoadAction to get the attachment list of provided mail object.
 */
public class MailObjectAttachmentTabLoadAction implements ViewMaskLoadActionInterface {
    @Override
    public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm,
                    HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
                    throws Exception {
        ActionForward actionForward = null;
        // Without object ids the form is left untouched and no list is set.
        if (actionForm.getObjectIds() != null) {
            StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
            // Only the first comma-separated id is used: for "42,43" mail 42 is loaded and 43 is
            // ignored.
            String objectId = st.nextElement().toString();

            // The cast throws ClassCastException if the id refers to an object that is not a mail.
            MailObjectClientBean mail = (MailObjectClientBean) sessionController.getGlobalObjectById(new Long(objectId));
            GlobalObjectClientBean[] attachmentObjects = mail.getMailAttachments();

            // prepare container-array
            MailAttachmentItemContainer[] itemContainer = null;
            // When the mail has no attachment array, the container stays null and is passed to the
            // loader as such.
            if (attachmentObjects != null) {
                int len = attachmentObjects.length;
                itemContainer = new MailAttachmentItemContainer[len];
                for (int i = 0; i < len; i++) {
                    itemContainer[i] = new MailAttachmentItemContainer(attachmentObjects[i], mail, null);
                }
            }

            DefaultFileListLoadHelper listHelper =
                            new DefaultFileListLoadHelper(WebContext.getInstance(request), request);

            // The main mail tab makes the same loader call with the same bounds, so both tabs list
            // attachments alike.
            ArrayList itemList = listHelper.getItemList(null, itemContainer, 0, 20000);
            actionForm.setAttribute("itemList", itemList);
        }
        return null;
    }
}
