/*
 * Fills a version-history list entry: its name, the last modifier's full name, the size in
 * kilobytes, and the creator and creation date of the entry's first leftward change-history
 * relation. Each value is computed only while the HistoryObjectEntryBean still holds its unset
 * marker (null, or -1 for size), and failures store an empty string, 0 or the epoch date instead.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.list.entrybeans.HistoryObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.Date;

public class HistoryObjectDisplayController extends DefaultDisplayController {

	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean)
			throws Exception {
		super.fillEntryBean(webContext, entryBean);

		fillName();
		fillLastModifier();
		fillSize();
		fillVersionCreator();
		fillVersionCreateDate();
	}

	public synchronized void fillLastModifier() {
		HistoryObjectEntryBean entryBean = (HistoryObjectEntryBean) this.listEntryBean;
		if (entryBean.getLastModifier() == null)
			try {
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) this.listEntryBean.getObject();
				entryBean.setLastModifier(globalObject.getLastModifier()
						.getInfoUserProfile().getFullName());
			} catch (Exception ex) {
				entryBean.setLastModifier("");
			}
	}

	public synchronized void fillSize() {
		HistoryObjectEntryBean entryBean = (HistoryObjectEntryBean) this.listEntryBean;
		if (entryBean.getSize() == -1) {
			try {
				FileObjectClientBean fileObject = (FileObjectClientBean) entryBean
						.getObject();
				// Integer division truncates, so 1023 bytes show as 0 and 2047 as 1, unlike the
				// rounding up in FileObjectDisplayController.
				entryBean.setSize((fileObject.getContentSize() / 1024));
			} catch (Exception ex) {
				entryBean.setSize(0);
			}
		}
	}

	public synchronized void fillVersionCreator() {
		HistoryObjectEntryBean entryBean = (HistoryObjectEntryBean) this.listEntryBean;
		if (entryBean.getVersionCreator() == null) {
			try {
				RoiWebUIHelper webUIHelper = new RoiWebUIHelper();

				RelationObjectClientBean[] relations = ((GlobalObjectClientBean) entryBean.getObject())
						.getLeftwardRelations(ChangeHistoryRelationObjectClientBean.CLASS_NAME);

				// With no change-history relation nothing is stored, so the creator stays null and
				// the lookup repeats on the next call; only relations[0] is used when several
				// exist.
				if (relations != null && relations.length > 0) {
					RelationObjectClientBean relBean = relations[0];
					entryBean.setVersionCreator(webUIHelper.getFullName(
							this.webContext, relBean.getCreator()));
				}
			} catch (Exception ex) {
				entryBean.setVersionCreator("");
			}
		}
	}

	public synchronized void fillVersionCreateDate() {
		HistoryObjectEntryBean entryBean = (HistoryObjectEntryBean) this.listEntryBean;
		if (entryBean.getVersionCreateDate() == null) {
			try {
				// The relations are fetched again rather than shared with fillVersionCreator, so
				// each value comes from whatever relations[0] is at the time of its own call.
				RelationObjectClientBean[] relations = ((GlobalObjectClientBean) entryBean.getObject())
						.getLeftwardRelations(ChangeHistoryRelationObjectClientBean.CLASS_NAME);

				if (relations != null && relations.length > 0) {
					RelationObjectClientBean relBean = relations[0];
					entryBean.setVersionCreateDate(relBean.getCreateDate());
				}
			} catch (Exception ex) {
				// Date(0) is the epoch, used here as the failure value.
				entryBean.setVersionCreateDate(new Date(0));
			}
		}
	}
}
