/*
 * Fills a mail filter list entry with its name and five localized column texts (action, global,
 * all mails, active, stop filter) read from a MailFilterObjectClientBean. Each text comes from
 * WebResourcesProperties using a key built by appending the filter's value to a common prefix, in
 * the locale of the entry's own web context. None of the methods catches exceptions, so a failing
 * cast or lookup propagates out of fillEntryBean and the later fill steps in its sequence do not
 * run.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.list.entrybeans.MailFilterEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class MailFilterListDisplayController extends DefaultDisplayController {

	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		super.fillEntryBean(webContext, entryBean);
		fillName();
		fillAction();
		fillGlobal();
		fillAllMails();
		fillActive();
		fillStopFilter();
	}

	public synchronized void fillAction() throws Exception {
		MailFilterEntryBean entryBean = (MailFilterEntryBean) this.listEntryBean;
		if (entryBean.getAction() == null) {
			MailFilterObjectClientBean fObject = (MailFilterObjectClientBean) entryBean
					.getObject();

			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			// The action has its own sub-key: an action value X looks up
			// "valdator.roiwebui.mailfilterlist.header.Action.X", while the other four columns
			// append the value directly after "header.".
			String action = wrp.getText(listEntryBean.getWebContext()
					.getLocale(), "valdator.roiwebui.mailfilterlist.header."
					+ "Action." + fObject.getAction());

			entryBean.setAction(action);
		}
	}

	public synchronized void fillGlobal() throws Exception {
		MailFilterEntryBean entryBean = (MailFilterEntryBean) this.listEntryBean;
		if (entryBean.getGlobal() == null) {
			MailFilterObjectClientBean fObject = (MailFilterObjectClientBean) entryBean
					.getObject();

			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			// The value is joined by string concatenation, so its string form becomes part of the
			// key; a value printing as true gives "valdator.roiwebui.mailfilterlist.header.true".
			String global = wrp.getText(listEntryBean.getWebContext()
					.getLocale(), "valdator.roiwebui.mailfilterlist.header."
					+ fObject.getGlobal());

			entryBean.setGlobal(global);
		}
	}

	public synchronized void fillAllMails() throws Exception {
		MailFilterEntryBean entryBean = (MailFilterEntryBean) this.listEntryBean;
		if (entryBean.getAllMails() == null) {
			MailFilterObjectClientBean fObject = (MailFilterObjectClientBean) entryBean
					.getObject();

			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			String allMails = wrp.getText(listEntryBean.getWebContext()
					.getLocale(), "valdator.roiwebui.mailfilterlist.header."
					+ fObject.getAllIncoming());

			entryBean.setAllMails(allMails);
		}
	}

	public synchronized void fillActive() throws Exception {
		MailFilterEntryBean entryBean = (MailFilterEntryBean) this.listEntryBean;
		if (entryBean.getActive() == null) {
			MailFilterObjectClientBean fObject = (MailFilterObjectClientBean) entryBean
					.getObject();

			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			String active = wrp.getText(listEntryBean.getWebContext()
					.getLocale(), "valdator.roiwebui.mailfilterlist.header."
					+ fObject.getActive());

			entryBean.setActive(active);
		}
	}

	public synchronized void fillStopFilter() throws Exception {
		MailFilterEntryBean entryBean = (MailFilterEntryBean) this.listEntryBean;
		// As with the other columns, a non-null stop filter text is kept, so the key is resolved
		// at most once per entry.
		if (entryBean.getStopFilter() == null) {
			MailFilterObjectClientBean fObject = (MailFilterObjectClientBean) entryBean
					.getObject();

			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			String stopFilter = wrp
					.getText(listEntryBean.getWebContext().getLocale(),
							"valdator.roiwebui.mailfilterlist.header."
									+ fObject.getStopFilter());

			entryBean.setStopFilter(stopFilter);
		}
	}
}
