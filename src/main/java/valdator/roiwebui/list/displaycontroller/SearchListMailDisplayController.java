/*
 * Fills mail rows in search results. It sets the subject as the name, the first sender, the first
 * non-empty recipient from To, Cc or Bcc, the sent date, the deleted and flagged flags, and a
 * status icon with an edit action for error and draft mails. The inherited search fill runs first,
 * and because of the override fillName runs twice: once there and once here. The address
 * attributes are HTML-encoded and kept once set, while the name, date and flags are recomputed on
 * each call.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class SearchListMailDisplayController extends SearchListDisplayController
{
	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
	{
		super.fillEntryBean(webContext, entryBean);
		fillName();
		fillFromAddress();
		fillToAddress();
		fillDate();
		fillFlags();
	}
	protected void fillSymbol() throws Exception
	{
		try
		{
			MailObjectClientBean mailObject = (MailObjectClientBean) listEntryBean.getObject();

			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			// An "error" status takes precedence over drafts. A null status throws, and the empty
			// catch then leaves this method without setting a symbol or an action.
			if (mailObject.getMailStatus().equals("error"))
			{
				String smallIcon = wrp.getSmallIcon(mailObject, "error".toUpperCase());
				if (smallIcon != null)
				{
					listEntryBean.setSymbol(smallIcon);
				}
				listEntryBean.setWebAction("parameter.maildraftsarea.Edit");
			}
			else if (mailObject.getMailStatus().equals("drafts") || mailObject.getDraft())
			{
				// A mail counts as a draft either by the status "drafts" or by its draft flag.
				// Error and draft mails both get the drafts edit action, and the symbol is
				// replaced only when an icon is found for the key.
				String smallIcon = wrp.getSmallIcon(mailObject, "drafts".toUpperCase());
				if (smallIcon != null)
				{
					listEntryBean.setSymbol(smallIcon);
				}
				listEntryBean.setWebAction("parameter.maildraftsarea.Edit");
			}
			else
			{
				super.fillSymbol();
			}
		}
		catch (Exception e)
		{
		}
	}
	public synchronized void fillName()
	{
		try
		{
			GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
			MailObjectClientBean mailObject = (MailObjectClientBean)globalObject;
			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			// The localized placeholder is used when the subject is null or empty. Subjects over
			// 50 characters are cut: a 60-character subject shows its first 50 characters plus
			// "...", 53 in all.
			String subject = wrp.getText(listEntryBean.getWebContext().getLocale(), "VALDATOR.ROIWEBUI.MAILLIST.MAILENTRY.NoSubject");
			if ((mailObject.getSubject() != null) && (!mailObject.getSubject().equals("")))
			{
				subject = mailObject.getSubject();
			}
			if(subject.length() > 50)
			{
				subject = subject.substring(0, 50) + "...";
			}
			listEntryBean.setName(subject);
		}
		catch (Exception e)
		{
			listEntryBean.setName("");
		}
	}
	public synchronized void fillFromAddress()
	{
		GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
		if (listEntryBean.getAttribute("fromAddress") == null)
		{
			try
			{
				MailObjectClientBean mailObject = (MailObjectClientBean) globalObject;
				StringUtils stringUtils = new StringUtils();
				String[] fromAddresses = mailObject.getFromAddress();
				String fromAddress = "-";
				
				if ((fromAddresses != null) && (fromAddresses.length > 0))
				{
					// Only the first sender is shown. A missing or empty sender list gives "-",
					// which is still passed through the HTML encoding.
					fromAddress = fromAddresses[0];
				}
				fromAddress = stringUtils.encodeHtml(fromAddress);	
				listEntryBean.setAttribute("fromAddress", fromAddress);
			}
			catch (Exception e)
			{
				listEntryBean.setAttribute("fromAddress", "");
			}
		}
	}
	public synchronized void fillToAddress()
	{
		GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
		if (listEntryBean.getAttribute("toAddress") == null)
		{
			try
			{
				MailObjectClientBean mailObject = (MailObjectClientBean) globalObject;
				StringUtils stringUtils = new StringUtils();			
				// Takes the first non-empty first address from To, then Cc, then Bcc. If none is
				// found, the attribute stays null, so the next call tries again.
				if ((mailObject.getToAddress() != null) && (mailObject.getToAddress().length > 0) && (!(mailObject.getToAddress()[0].equals(""))))
				{
					String toAddress = stringUtils.encodeHtml(mailObject.getToAddress()[0]);
					listEntryBean.setAttribute("toAddress", toAddress);
				}
				else if ((mailObject.getCcAddress() != null) && (mailObject.getCcAddress().length > 0) && (!(mailObject.getCcAddress()[0].equals(""))))
				{
					String ccAddress = stringUtils.encodeHtml(mailObject.getCcAddress()[0]);
					listEntryBean.setAttribute("toAddress", ccAddress);
				}
				else if ((mailObject.getBccAddress() != null) && (mailObject.getBccAddress().length > 0) && (!(mailObject.getBccAddress()[0].equals(""))))
				{
					String bccAddress = stringUtils.encodeHtml(mailObject.getBccAddress()[0]);
					listEntryBean.setAttribute("toAddress", bccAddress);
				}
			}
			catch (Exception e)
			{
				listEntryBean.setAttribute("toAddress", "");
			}
		}
	}
	public synchronized void fillDate()
	{	
		try
		{
			// The date has no null check and is overwritten on each call; a failure sets it to
			// null.
			MailObjectClientBean mailObject = (MailObjectClientBean) listEntryBean.getObject();			
			listEntryBean.setDate(mailObject.getSentDate());
		}
		catch (Exception e)
		{
			listEntryBean.setDate(null);
		}
	}
	public synchronized void fillFlags()
	{
		try{
			MailObjectClientBean mailObject = (MailObjectClientBean)listEntryBean.getObject();
			// The flags are stored as the string form of the object's values, and both fall back
			// to "false" on failure.
			listEntryBean.setAttribute("deleted", ""+mailObject.getDeleted());
			listEntryBean.setAttribute("flagged", ""+mailObject.getFlagged());
		}catch (Exception e){
			listEntryBean.setAttribute("deleted", "false");
			listEntryBean.setAttribute("flagged", "false");
		}
	}
}
