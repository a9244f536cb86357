/*
 * Fills the name, the size in kilobytes and the MIME type of a list entry backed by a
 * FileObjectClientBean, each computed only while its marker (-1 size, null format) shows it unset.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roiwebui.list.entrybeans.FileObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class FileObjectDisplayController extends DefaultDisplayController {

	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		super.fillEntryBean(webContext, entryBean);
		fillName();
		fillSize();
		fillFormat();
	}

	public synchronized void fillSize() {
		FileObjectEntryBean entryBean = (FileObjectEntryBean) this.listEntryBean;
		if (entryBean.getSize() == -1) {
			try {
				FileObjectClientBean fileObject = (FileObjectClientBean) entryBean
						.getObject();

				long fileSize = roundUpFilesize(fileObject.getContentSize());

				entryBean.setSize(fileSize);
			} catch (Exception ex) {
				// A failing cast or lookup records 0, which also stops later recomputation because
				// the -1 marker is gone.
				entryBean.setSize(0);
			}
		}
	}

	/**
	 * Rounds a byte count up to whole kilobytes: 1 gives 1, 1024 gives 1, 1025 gives 2, and zero
	 * or negative sizes give 0.
	 */
	public synchronized long roundUpFilesize(long fileSize) {
		if (fileSize <= 0)
			return 0;
		long fileSizeRounded;
		if (fileSize % 1024 == 0) {
			fileSizeRounded = (fileSize / 1024);
		} else {
			fileSizeRounded = (fileSize / 1024) + 1;
		}
		return fileSizeRounded;
	}

	public synchronized void fillFormat() {
		FileObjectEntryBean entryBean = (FileObjectEntryBean) this.listEntryBean;
		if (entryBean.getFormat() == null) {
			try {
				FileObjectClientBean fileObject = (FileObjectClientBean) entryBean
						.getObject();
				entryBean.setFormat(fileObject.getFormat().getMimeType());
			} catch (Exception ex) {
				entryBean.setFormat("");
			}
		}
	}
}
