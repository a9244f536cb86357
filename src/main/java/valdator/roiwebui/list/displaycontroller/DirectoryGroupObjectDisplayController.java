/*
 * Fills a directory-group row with the base fill, then the name, the shortened description and the
 * group's quota as megabyte text.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.ContentQuotaObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roiwebui.list.entrybeans.DirectoryGroupObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class DirectoryGroupObjectDisplayController extends DefaultDisplayController {

	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		super.fillEntryBean(webContext, entryBean);
		fillName();
		fillDescription();
		fillQuota();
	}

	public synchronized void fillQuota() {
		DirectoryGroupObjectEntryBean entryBean = (DirectoryGroupObjectEntryBean) listEntryBean;

		// A null quota means it is not yet filled. Both the no-quota case and a failure store an
		// empty string, so neither is fetched again.
		if (entryBean.getQuota() == null) {
			try {
				DirectoryGroupObjectClientBean groupObject = (DirectoryGroupObjectClientBean) entryBean
						.getObject();
				String quotaS = "";
				ContentQuotaObjectClientBean quota = groupObject.getContenQuotaObject();
				// allocated storage shown in MB
				if (quota != null) {
					// Integer division gives whole megabytes, e.g. 5242880 bytes give "5 MB" and
					// 1572864 bytes give "1 MB".
					long q = quota.getAllocatedStorage() / 1024 / 1024;
					quotaS = q + " MB";
				}
				entryBean.setQuota(quotaS);
			} catch (Exception e) {
				entryBean.setQuota("");
			}
		}
	}
}
