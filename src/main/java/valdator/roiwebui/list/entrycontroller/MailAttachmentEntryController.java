/*
 * Creates a mail-attachment row bean whose name is the display name WebHelper derives for the
 * current web context, together with the object's id as text. No date is set.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.list.entrybeans.MailAttachmentEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * @see valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface
 */
public class MailAttachmentEntryController implements ListEntryControllerInterface {
    public MailAttachmentEntryController() {
    }

    /**
     * Input that is not a GlobalObjectClientBean throws ClassCastException at the cast.
     */
    @Override
    public ListEntryBean fillEntryBean(WebContext webContext, Object obj) throws Exception {
        WebHelper webHelper = new WebHelper();
        // cast
        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) obj;

        // create objectEntryBean
        MailAttachmentEntryBean objectEntryBean = new MailAttachmentEntryBean(obj);

        // Unlike AttachmentEntryController, which copies the raw name, this needs webContext to
        // resolve the name that is shown.
        objectEntryBean.setName(webHelper.getObjectDisplayName(webContext, globalObject));
        objectEntryBean.setId("" + globalObject.getId());

        return objectEntryBean;
    }
}
