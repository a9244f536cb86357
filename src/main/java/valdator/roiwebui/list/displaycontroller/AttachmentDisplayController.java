/*
 * Fills an attachment row with the base fill, then the name, then the size in kilobytes, which is
 * fetched only while the size still holds the -1 marker.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roiwebui.list.entrybeans.AttachmentEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class AttachmentDisplayController extends DefaultDisplayController {

	public void fillEntryBean(final WebContext webContext, final ListEntryBean entryBean) throws Exception {
		super.fillEntryBean(webContext, entryBean);
		fillName();
		fillSize();
	}

	public synchronized void fillSize() {
		AttachmentEntryBean entryBean = (AttachmentEntryBean) this.listEntryBean;
		// The size is the content size divided by 1024, e.g. 2048 bytes give 2. A failure stores
		// 0, which is not -1, so the size is not fetched again.
		if (entryBean.getSize() == -1) {
			try {
				FileObjectClientBean fileObject = (FileObjectClientBean) entryBean.getObject();
				entryBean.setSize(fileObject.getContentSize() / 1024);
			} catch (Exception e) {
				entryBean.setSize(0);
			}
		}
	}
}
