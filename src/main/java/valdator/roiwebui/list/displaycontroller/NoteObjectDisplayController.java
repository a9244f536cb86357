/*
 * Fills a note's list entry with display strings. After the default fill, it sets the content, the
 * owner's full name, the creator's full name and a comma-separated recipient list, plus a flag
 * telling whether the logged-in user is one of the recipients. Each fill method is synchronized
 * and runs only while its field is still null. When a lookup throws, the field gets an empty
 * string, so a field that has been filled is not computed again.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.NoteRecipientRelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.common.NoteDisplayHelper;
import valdator.roiwebui.list.entrybeans.NoteObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class NoteObjectDisplayController extends DefaultDisplayController {
	@Override
	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		super.fillEntryBean(webContext, entryBean);
		fillContent();
		fillOwner();
		fillCreator();
		fillRecipients();
	}

	public synchronized void fillContent() {
		NoteObjectEntryBean entryBean = (NoteObjectEntryBean) listEntryBean;

		if (entryBean.getContent() == null) {
			try {
				NoteObjectClientBean noteObject = (NoteObjectClientBean) listEntryBean.getObject();
				entryBean.setContent(NoteDisplayHelper.getNoteContentForDisplay(noteObject));
			} catch (Exception e) {
				entryBean.setContent("");
			}
		}
	}

	public synchronized void fillOwner() {
		NoteObjectEntryBean entryBean = (NoteObjectEntryBean) listEntryBean;

		if (entryBean.getOwner() == null) {
			try {
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
				// Any null along the owner, profile and full-name chain throws and lands in the
				// catch, which leaves the owner empty.
				entryBean.setOwner(globalObject.getOwner().getInfoUserProfile().getFullName());
			} catch (Exception e) {
				entryBean.setOwner("");
			}
		}
	}

	public synchronized void fillCreator() {
		NoteObjectEntryBean entryBean = (NoteObjectEntryBean) listEntryBean;

		if (entryBean.getCreator() == null) {
			try {
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
				entryBean.setCreator(globalObject.getCreator().getInfoUserProfile().getFullName());
			} catch (Exception e) {
				entryBean.setCreator("");
			}
		}
	}

	public synchronized void fillRecipients() {
		NoteObjectEntryBean entryBean = (NoteObjectEntryBean) listEntryBean;

		if (entryBean.getRecipients() == null) {
			try {
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
				SessionController sessionController = globalObject.getSessionController();
				Long loginUserId = sessionController.getLoginUserId();
				GlobalObjectClientBean[] recipients = globalObject
						.getRightwardRelationObjects(NoteRecipientRelationObjectClientBean.CLASS_NAME);

				String recipientsString = "";
				// The flag starts as "false" on every computation, and only a matching recipient
				// in this pass sets it to "true".
				entryBean.setForCurrentUser("false");

				if (recipients != null) {
					boolean isFirst = true;
					for (int i = 0; i < recipients.length; i++) {
						// Recipients that are not directory users are skipped and add no
						// separator. For example, a user, a non-user and another user yield
						// "NameA, NameB", with each name trimmed.
						if (recipients[i] instanceof DirectoryUserObjectClientBean) {
							DirectoryUserObjectClientBean recipient = (DirectoryUserObjectClientBean) recipients[i];
							if (isFirst) {
								isFirst = false;
							} else {
								recipientsString += ", ";
							}
							recipientsString += recipient.getInfoUserProfile().getFullName().trim();
							// The boxed ids are compared with equals. A null recipient id throws,
							// and the catch then clears both the recipient list and the flag.
							if (recipient.getId().equals(loginUserId)) {
								entryBean.setForCurrentUser("true");
							}
						}
					}
				}
				entryBean.setRecipients(recipientsString);
			} catch (Exception e) {
				entryBean.setRecipients("");
				entryBean.setForCurrentUser("false");
			}
		}
	}
}
