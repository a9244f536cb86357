/*
 * Fills a mail attachment entry's name and its size in kilobytes from the underlying
 * FileObjectClientBean.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roiwebui.list.entrybeans.MailAttachmentEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class MailAttachmentDisplayController extends DefaultDisplayController {

	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		super.fillEntryBean(webContext, entryBean);
		fillName();
		fillSize();
	}

	public synchronized void fillSize() {
		MailAttachmentEntryBean entryBean = (MailAttachmentEntryBean) this.listEntryBean;
		if (entryBean.getSize() == -1) {
			try {
				FileObjectClientBean fileObject = (FileObjectClientBean) entryBean
						.getObject();
				// Truncating division: 1500 bytes show as 1 and anything under 1024 as 0; -1 marks
				// the size as not yet computed.
				entryBean.setSize(fileObject.getContentSize() / 1024);
			} catch (Exception ex) {
				entryBean.setSize(0);
			}
		}
	}
}
