/*
 * Fills the display attributes of a list entry whose object is an EventAssistanceBean wrapping a
 * note: the note content, the owner and creator full names, the creation date and a comma-joined
 * recipient list. fillEntryBean runs the inherited fill step first and then each fill method, and
 * every method reads the entry's object through the inherited listEntryBean field. Except for the
 * date, each value is computed only while its attribute is still null, so a second call leaves
 * existing values alone. The methods are synchronized on the controller, which serializes their
 * use of that shared field.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.NoteRecipientRelationObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.list.common.NoteDisplayHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class EventAssistanceListNoteObjectDisplayController extends
		EventAssistanceListDisplayController {

	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean)
			throws Exception {
		super.fillEntryBean(webContext, entryBean);
		fillContent();
		fillOwner();
		fillCreator();
		fillDate();
		fillRecipients();
	}

	/**
	 * If getGlobalObject or the helper throws, the inner catch swallows it and content stays null,
	 * so a later call tries again; the outer catch only sees a failing cast or getObject.
	 */
	public synchronized void fillContent() {
		if (this.listEntryBean.getAttribute("content") == null)
			try {
				EventAssistanceBean eventBean = (EventAssistanceBean) this.listEntryBean
						.getObject();
				NoteObjectClientBean noteObject = null;
				try {
					noteObject = (NoteObjectClientBean) eventBean
							.getGlobalObject();
					String content = NoteDisplayHelper
							.getNoteContentForDisplay(noteObject);
					this.listEntryBean.setAttribute("content", content);
				} catch (Exception ex) {
				}
			} catch (Exception ex) {
				this.listEntryBean.setAttribute("content", "");
			}
	}

	public synchronized void fillOwner() {
		if (this.listEntryBean.getAttribute("owner") == null)
			try {
				EventAssistanceBean eventBean = (EventAssistanceBean) this.listEntryBean
						.getObject();
				GlobalObjectClientBean globalObject = null;
				try {
					globalObject = eventBean.getGlobalObject();
				} catch (Exception ex) {
				}
				// When getGlobalObject fails, globalObject is null and this chain throws, which
				// the outer catch turns into an empty owner; fillCreator follows the same pattern.
				this.listEntryBean.setAttribute("owner",
						globalObject.getOwner().getInfoUserProfile()
								.getFullName());
			} catch (Exception ex) {
				this.listEntryBean.setAttribute("owner", "");
			}
	}

	public synchronized void fillCreator() {
		if (this.listEntryBean.getAttribute("creator") == null)
			try {
				EventAssistanceBean eventBean = (EventAssistanceBean) this.listEntryBean
						.getObject();
				GlobalObjectClientBean globalObject = null;
				try {
					globalObject = eventBean.getGlobalObject();
				} catch (Exception ex) {
				}
				this.listEntryBean.setAttribute("creator",
						globalObject.getCreator().getInfoUserProfile()
								.getFullName());
			} catch (Exception ex) {
				this.listEntryBean.setAttribute("creator", "");
			}
	}

	/**
	 * This runs on every call with no null check, so the date is always refreshed; any failure,
	 * including a null global object, clears it to null.
	 */
	public synchronized void fillDate() {
		try {
			EventAssistanceBean eventBean = (EventAssistanceBean) this.listEntryBean
					.getObject();
			GlobalObjectClientBean globalObject = null;
			try {
				globalObject = eventBean.getGlobalObject();
			} catch (Exception ex) {
			}
			this.listEntryBean.setDate(globalObject.getCreateDate());
		} catch (Exception ex) {
			this.listEntryBean.setDate(null);
		}
	}

	public synchronized void fillRecipients() {
		if (this.listEntryBean.getAttribute("recipients") == null)
			try {
				EventAssistanceBean eventBean = (EventAssistanceBean) this.listEntryBean
						.getObject();
				GlobalObjectClientBean globalObject = null;
				try {
					globalObject = eventBean.getGlobalObject();
				} catch (Exception ex) {
				}

				SessionController sessionController = globalObject
						.getSessionController();
				Long loginUserId = sessionController.getLoginUserId();

				// Recipients are the objects on the right side of note-recipient relations; only
				// DirectoryUserObjectClientBean entries contribute, and others are skipped without
				// adding a separator.
				GlobalObjectClientBean[] recipients = globalObject
						.getRightwardRelationObjects(NoteRecipientRelationObjectClientBean.CLASS_NAME);

				String recipientsString = "";
				if (recipients != null) {
					boolean isFirst = true;
					for (int i = 0; i < recipients.length; i++) {
						if (recipients[i] instanceof DirectoryUserObjectClientBean) {
							DirectoryUserObjectClientBean recipient = (DirectoryUserObjectClientBean) recipients[i];
							// The separator goes before every user name except the first user
							// found, so two users with a non-user between them give "name1,
							// name2", each name trimmed.
							if (isFirst) {
								isFirst = false;
							} else {
								recipientsString += ", ";
							}
							recipientsString += recipient.getInfoUserProfile()
									.getFullName().trim();
							// forCurrentUser is only ever set to "true" here, when a recipient's
							// id matches the login user id; it is not cleared if no recipient
							// matches.
							if (recipient.getId().equals(loginUserId)) {
								this.listEntryBean.setAttribute(
										"forCurrentUser", "true");
							}
						}
					}
				}
				this.listEntryBean.setAttribute("recipients", recipientsString);
			} catch (Exception ex) {
				this.listEntryBean.setAttribute("recipients", "");
			}
	}
}
