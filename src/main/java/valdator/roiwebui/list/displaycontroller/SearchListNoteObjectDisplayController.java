/*
 * Fills note rows in search results. Content, owner name, creator name and a comma-separated
 * recipient list are stored as named string attributes on the entry, and the creation date becomes
 * its date. The four attributes are computed only while still null and fall back to an empty
 * string on any exception; the date is rewritten on every call. The inherited search fill runs
 * first and also fills the name.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.NoteRecipientRelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.common.NoteDisplayHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class SearchListNoteObjectDisplayController extends SearchListDisplayController {
	@Override
	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		super.fillEntryBean(webContext, entryBean);
		fillContent();
		fillOwner();
		fillCreator();
		fillDate();
		fillRecipients();
	}

	public synchronized void fillContent() {
		if (listEntryBean.getAttribute("content") == null) {
			try {
				NoteObjectClientBean noteObject = (NoteObjectClientBean) listEntryBean.getObject();
				listEntryBean.setAttribute("content", NoteDisplayHelper.getNoteContentForDisplay(noteObject));
			} catch (Exception e) {
				listEntryBean.setAttribute("content", "");
			}
		}
	}

	public synchronized void fillOwner() {
		if (listEntryBean.getAttribute("owner") == null) {
			try {
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
				listEntryBean.setAttribute("owner", globalObject.getOwner().getInfoUserProfile().getFullName());
			} catch (Exception e) {
				listEntryBean.setAttribute("owner", "");
			}
		}
	}

	public synchronized void fillCreator() {
		if (listEntryBean.getAttribute("creator") == null) {
			try {
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
				listEntryBean.setAttribute("creator", globalObject.getCreator().getInfoUserProfile().getFullName());
			} catch (Exception e) {
				listEntryBean.setAttribute("creator", "");
			}
		}
	}

	/**
	 * Uses the object's creation date, not a sent date.
	 */
	public synchronized void fillDate() {
		try {
			GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
			listEntryBean.setDate(globalObject.getCreateDate());
		} catch (Exception e) {
			listEntryBean.setDate(null);
		}
	}

	public synchronized void fillRecipients() {
		if (listEntryBean.getAttribute("recipients") == null) {
			try {
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
				SessionController sessionController = globalObject.getSessionController();
				Long loginUserId = sessionController.getLoginUserId();
				GlobalObjectClientBean[] recipients = globalObject
						.getRightwardRelationObjects(NoteRecipientRelationObjectClientBean.CLASS_NAME);

				// Unlike the recipient list, "forCurrentUser" is set here only to "true", and only
				// when a recipient id matches the login user. Otherwise the attribute stays absent
				// or keeps an earlier value.
				String recipientsString = "";
				if (recipients != null) {
					boolean isFirst = true;
					for (int i = 0; i < recipients.length; i++) {
						// Non-user recipients are skipped without a separator. For example, names
						// " Ann " and "Bob" give "Ann, Bob".
						if (recipients[i] instanceof DirectoryUserObjectClientBean) {
							DirectoryUserObjectClientBean recipient = (DirectoryUserObjectClientBean) recipients[i];
							if (isFirst) {
								isFirst = false;
							} else {
								recipientsString += ", ";
							}
							recipientsString += recipient.getInfoUserProfile().getFullName().trim();
							if (recipient.getId().equals(loginUserId)) {
								listEntryBean.setAttribute("forCurrentUser", "true");
							}
						}
					}
				}
				listEntryBean.setAttribute("recipients", recipientsString);
			} catch (Exception e) {
				// On failure the recipient list is empty, but any "forCurrentUser" value already
				// set in the loop remains.
				listEntryBean.setAttribute("recipients", "");
			}
		}
	}
}
