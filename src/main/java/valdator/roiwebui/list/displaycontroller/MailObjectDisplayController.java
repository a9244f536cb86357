/*
 * Fills a mail list entry with its symbol and edit action, a subject shortened for display, sender
 * and recipient addresses in raw and HTML-encoded form, and the deleted and flagged flags from the
 * MailObjectClientBean. The symbol and name are recomputed whenever they run, the addresses only
 * while the sender is still null, and the flags on every call.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.list.entrybeans.MailObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class MailObjectDisplayController extends DefaultDisplayController {

	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		super.fillEntryBean(webContext, entryBean);
		fillName();
		fillSender();
		fillFlags();
	}

	protected void fillSymbol() throws Exception {
		// Any exception, including one from a null mail status, is swallowed and leaves the symbol
		// and web action as they were.
		try {
			MailObjectClientBean mailObject = (MailObjectClientBean) this.listEntryBean
					.getObject();
			Object parentObject = this.listEntryBean.getParentObject();
			WebResourcesProperties wrp = WebResourcesProperties.getInstance();

			// Error mails are checked first, so an error mail inside the drafts folder gets the
			// error icon; error and draft mails both get the drafts edit action, while other mails
			// keep the default symbol logic.
			if (mailObject.getMailStatus().equals("error")) {
				String smallIcon = wrp.getSmallIcon(mailObject, "error"
						.toUpperCase());

				// A null icon lookup leaves the symbol already on the entry unchanged.
				if (smallIcon != null) {
					this.listEntryBean.setSymbol(smallIcon);
				}

				this.listEntryBean.setWebAction("parameter.maildraftsarea.Edit");
			} else if (mailObject.getMailStatus().equals("drafts")
					|| mailObject.getDraft()
					|| (parentObject instanceof FolderObjectClientBean && ((FolderObjectClientBean) parentObject)
							.getAreaName().equalsIgnoreCase("MailDrafts"))) {
				String smallIcon = wrp.getSmallIcon(mailObject, "drafts"
						.toUpperCase());

				if (smallIcon != null) {
					this.listEntryBean.setSymbol(smallIcon);
				}

				this.listEntryBean.setWebAction("parameter.maildraftsarea.Edit");
			} else {
				super.fillSymbol();
			}
		} catch (Exception ex) {
		}
	}

	public synchronized void fillName() {
		try {
			MailObjectClientBean mailObject = (MailObjectClientBean) this.listEntryBean
					.getObject();
			WebHelper webHelper = new WebHelper();
			String subject = webHelper.getObjectDisplayName(
					this.listEntryBean.getWebContext(), mailObject);
			// Subjects over 50 characters become their first 50 plus "...", 53 characters in all;
			// a 50-character subject is kept whole.
			if (subject.length() > 50) {
				subject = subject.substring(0, 50) + "...";
			}
			this.listEntryBean.setName(subject);
		} catch (Exception ex) {
			this.listEntryBean.setName("");
		}
	}

	public synchronized void fillSender() {
		MailObjectEntryBean entryBean = (MailObjectEntryBean) this.listEntryBean;
		if (entryBean.getSender() == null) {
			try {
				StringUtils stringUtils = new StringUtils();
				MailObjectClientBean mailObject = (MailObjectClientBean) entryBean.getObject();
				
				// To Address:
				String toAddresses[] = mailObject.getToAddress();
				// Takes the first entry of the first non-empty list among to, cc and bcc; only
				// index 0 of each list is tested, so an empty first entry skips that whole list.
				if (toAddresses != null && toAddresses.length > 0 && !toAddresses[0].equals("")) {
					String toAddress = stringUtils.encodeHtml(toAddresses[0]);
					entryBean.setToAddress(toAddress);
					entryBean.setOrgToAddress(toAddresses[0]);
				} else if (mailObject.getCcAddress() != null
						&& mailObject.getCcAddress().length > 0
						&& !mailObject.getCcAddress()[0].equals("")) {
					String ccAddress = stringUtils.encodeHtml(mailObject
							.getCcAddress()[0]);
					entryBean.setToAddress(ccAddress);
					entryBean.setOrgToAddress(mailObject.getCcAddress()[0]);
				} else if (mailObject.getBccAddress() != null
						&& mailObject.getBccAddress().length > 0
						&& !mailObject.getBccAddress()[0].equals("")) {
					String bccAddress = stringUtils.encodeHtml(mailObject
							.getBccAddress()[0]);
					entryBean.setToAddress(bccAddress);
					entryBean.setOrgToAddress(mailObject.getBccAddress()[0]);
				}
				
				// From Address:
				String fromAddresses[] = mailObject.getFromAddress();
				// Without any from address the placeholder "-" is stored, both raw and encoded.
				String fromAddress = "-";
				if(fromAddresses != null && fromAddresses.length > 0){
					fromAddress = fromAddresses[0];	
				}
				entryBean.setOrgFromAddress(fromAddress);
				fromAddress = stringUtils.encodeHtml(fromAddress);
				entryBean.setFromAddress(fromAddress);
				
				// Sender is the from address for incoming mails, otherwise the to address:
				if (mailObject.getMailStatus().equals("inbox")) {
					entryBean.setSender(entryBean.getFromAddress());
				} else {
					entryBean.setSender(entryBean.getToAddress());
				}
			} catch (Exception ex) {
				entryBean.setSender("");
			}
		}
	}

	public synchronized void fillFlags() {
		MailObjectEntryBean entryBean = (MailObjectEntryBean) this.listEntryBean;
		try {
			MailObjectClientBean mailObject = (MailObjectClientBean) entryBean
					.getObject();

			// The flags sit outside the null-check pattern, so they are refreshed on each call and
			// reset to false on failure.
			entryBean.setDeleted(mailObject.getDeleted());
			entryBean.setFlagged(mailObject.getFlagged());
		} catch (Exception ex) {
			entryBean.setDeleted(false);
			entryBean.setFlagged(false);
		}
	}
}
