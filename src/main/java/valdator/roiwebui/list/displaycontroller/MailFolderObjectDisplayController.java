/*
 * Fills mail folder entries, replacing the generic symbol and name for the fixed folders inbox,
 * outbox, sentbox and Drafts with mail-specific icons and localized texts. fillSymbol matches on
 * getName while fillName matches on getDisplayName, and both comparisons are case-sensitive.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class MailFolderObjectDisplayController extends
		DefaultDisplayController {

	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		super.fillEntryBean(webContext, entryBean);
		fillName();
	}

	protected void fillSymbol() throws Exception {
		GlobalObjectClientBean globalObject = (GlobalObjectClientBean) this.listEntryBean
				.getObject();
		String smallIcon = null;

		String name = globalObject.getName();

		// Unmatched names fall back to the icon WebResourcesProperties assigns to the object; a
		// null name throws, and with no catch here the exception propagates to the caller.
		if (name.equals("inbox")) {
			smallIcon = "mail_inbox_small.gif";
		} else if (name.equals("outbox")) {
			smallIcon = "mail_outbox_small.gif";
		} else if (name.equals("sentbox")) {
			smallIcon = "mail_sentbox_small.gif";
		} else if (name.equals("Drafts")) {
			smallIcon = "mail_drafts_small.gif";
		} else {
			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			smallIcon = wrp.getSmallIcon(globalObject);
		}

		this.listEntryBean.setSymbol(smallIcon);
	}

	public synchronized void fillName() {
		try {
			if (!this.listEntryBean.getIsNameFilled()) {
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) this.listEntryBean
						.getObject();
				String name = globalObject.getDisplayName();
				WebResourcesProperties wrp = WebResourcesProperties
						.getInstance();

				if (name.equals("inbox")) {
					name = wrp.getText(this.webContext.getLocale(),
							"valdator.roi.objects.mail.Inbox");
				} else if (name.equals("outbox")) {
					name = wrp.getText(this.webContext.getLocale(),
							"valdator.roi.objects.mail.Outbox");
				} else if (name.equals("sentbox")) {
					name = wrp.getText(this.webContext.getLocale(),
							"valdator.roi.objects.mail.Sentbox");
				} else if (name.equals("Drafts")) {
					name = wrp.getText(this.webContext.getLocale(),
							"valdator.roi.objects.mail.MailDrafts");
				} else if (name.equals("InboxFilter")) {
					name = wrp.getText(this.webContext.getLocale(),
							"valdator.roi.objects.mail.InboxFilter");
				}

				this.listEntryBean.setName(name);
				this.listEntryBean.setIsNameFilled(true);
			}
		} catch (Exception ex) {
			// On failure the name is emptied but isNameFilled stays false, so the next call tries
			// again; names not matched above are kept as getDisplayName returned them.
			this.listEntryBean.setName("");
		}
	}
}
