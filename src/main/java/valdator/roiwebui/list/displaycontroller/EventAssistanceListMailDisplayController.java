/*
 * Fills an event assistance row whose global object's main object is a mail, on top of the event
 * filling in the superclass. Each filler reaches the mail through the entry's EventAssistanceBean
 * and casts it to MailObjectClientBean. It then writes the subject, sender, first recipient, sent
 * date, attachment flag, and deleted and flagged flags, mostly as string attributes. fillSymbol
 * swaps in error or draft icons and an edit action based on the mail status. A failing filler
 * gives empty, dash, null or false values. The address and attachment fillers skip their work once
 * their attributes are set, while the others overwrite their values on every call.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.list.entrybeans.EventAssistanceListEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class EventAssistanceListMailDisplayController extends EventAssistanceListDisplayController
{
    public void fillEntryBean (WebContext webContext,ListEntryBean entryBean) throws Exception
    {
        // The superclass call also runs fillLastModifier before these mail fillers.
        super.fillEntryBean(webContext,entryBean);
        fillName();
        fillFromAddress();
        fillToAddress();
        fillDate();
        fillAttachment();
        fillFlags();
    }

    /**
     * Status error, or status drafts or the draft flag, picks the small icon for that state under
     * the upper-cased status key and routes the row to the draft edit action; other mails use the
     * inherited symbol.
     */
    protected void fillSymbol() throws Exception
    {
        // Any exception, including a main object that is not a mail, is swallowed; whatever was
        // set before the failure stays in place.
        try
        {
            EventAssistanceBean eventBean = (EventAssistanceBean) listEntryBean.getObject();
            MailObjectClientBean mailObject =  (MailObjectClientBean) eventBean.getGlobalObject().getMainObject();

            WebResourcesProperties wrp = WebResourcesProperties.getInstance();

            // The status is stored as an attribute before the branching, so it is present even
            // when the inherited symbol is used.
            listEntryBean.setAttribute("MailStatus", (mailObject).getMailStatus());
            if ((mailObject).getMailStatus().equals("error"))
            {
                String smallIcon = wrp.getSmallIcon(mailObject, "error"
                    .toUpperCase());
                // When no icon is found, the current symbol stays, but the edit action is still
                // set.
                if (smallIcon != null)
                {
                    listEntryBean.setSymbol(smallIcon);
                }
                listEntryBean.setWebAction("parameter.maildraftsarea.Edit");
            }
            else if((mailObject).getMailStatus().equals("drafts")
                    || (mailObject).getDraft()) 
            {
            	String smallIcon = wrp.getSmallIcon(mailObject, "drafts"
            			.toUpperCase());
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
            //Nothing to do
        }
    }

    /**
     * Uses the subject, or the localized no-subject text when the subject is null or empty, and
     * cuts it to 50 characters plus three dots: a 60-character subject shows its first 50
     * characters followed by the dots.
     */
    public synchronized void fillName()
    {
        try
        {
            EventAssistanceBean eventBean = (EventAssistanceBean) listEntryBean.getObject();
            GlobalObjectClientBean globalObject =  eventBean.getGlobalObject().getMainObject();
            MailObjectClientBean mailObject = (MailObjectClientBean) globalObject;

            WebResourcesProperties wrp = WebResourcesProperties.getInstance();
            String subject = wrp.getText(listEntryBean.getWebContext().getLocale(),"VALDATOR.ROIWEBUI.MAILLIST.MAILENTRY.NoSubject");

            if (mailObject.getSubject()!=null&&!(mailObject.getSubject()).equals(""))
            {
                subject = mailObject.getSubject();
            }
            if (subject.length()>50)
            {
                subject = subject.substring(0,50)+"...";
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
        EventAssistanceBean eventBean = (EventAssistanceBean) listEntryBean.getObject();
        GlobalObjectClientBean globalObject =  null;
        try 
        {
        	// A failed lookup leaves globalObject null; the call on it inside the guarded block
        	// then throws, and both attributes become empty.
        	globalObject = eventBean.getGlobalObject().getMainObject();
        } 
        catch (Exception ex) {}
        EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) listEntryBean;

        // Runs again if either the encoded attribute or the raw attribute is missing.
        if (eventEntryBean.getAttribute("fromAddress") == null||eventEntryBean.getAttribute("orgFromAddress") == null)
        {
            try
            {
                MailObjectClientBean mailObject =  (MailObjectClientBean) globalObject;

                StringUtils stringUtils = new StringUtils();
                String[] fromAddresses = mailObject.getFromAddress();
                String fromAddress = "-";
                if (fromAddresses!=null && fromAddresses.length > 0)
                {
                	fromAddress = fromAddresses[0];
                }
                // The raw first address is kept as orgFromAddress and the HTML-encoded copy as
                // fromAddress; with no sender, the raw value is a dash.
                eventEntryBean.setAttribute("orgFromAddress",fromAddress);
                fromAddress = stringUtils.encodeHtml(fromAddress);
                eventEntryBean.setAttribute("fromAddress",fromAddress);
            }
            catch (Exception e)
            {
                eventEntryBean.setAttribute("fromAddress","");
                eventEntryBean.setAttribute("orgFromAddress","");
            }
        }
    }

    public synchronized void fillToAddress()
    {
        EventAssistanceBean eventBean = (EventAssistanceBean) listEntryBean.getObject();
        GlobalObjectClientBean globalObject =  null;
        try 
        {
        	globalObject = eventBean.getGlobalObject().getMainObject();
        } 
        catch (Exception ex) {}
        EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) listEntryBean;

        //get to address
        if (eventEntryBean.getAttribute("toAddress") == null||eventEntryBean.getAttribute("orgToAddress") == null)
        {
            try
            {
                MailObjectClientBean mailObject =  (MailObjectClientBean) globalObject;
                StringUtils stringUtils = new StringUtils();

                // Takes the first entry of the first list among to, cc and bcc whose first element
                // is non-empty: with to empty and cc holding x, both attributes come from x. When
                // none qualifies, neither attribute is set, so the guard lets the next call try
                // again.
                if (mailObject.getToAddress() != null && mailObject.getToAddress().length > 0 && !mailObject.getToAddress()[0].equals(""))
                {
                    String toAddress = stringUtils.encodeHtml(mailObject.getToAddress()[0]);
                    eventEntryBean.setAttribute("toAddress", toAddress);
                    eventEntryBean.setAttribute("orgToAddress", mailObject.getToAddress()[0]);
                }
                else if (mailObject.getCcAddress() != null && mailObject.getCcAddress().length > 0 && !mailObject.getCcAddress()[0].equals(""))
                {
                    String ccAddress = stringUtils.encodeHtml(mailObject.getCcAddress()[0]);
                    eventEntryBean.setAttribute("toAddress", ccAddress);
                    eventEntryBean.setAttribute("orgToAddress", mailObject.getCcAddress()[0]);
                }
                else if (mailObject.getBccAddress() != null && mailObject.getBccAddress().length > 0 && !mailObject.getBccAddress()[0].equals(""))
                {
                    String bccAddress = stringUtils.encodeHtml(mailObject.getBccAddress()[0]);
                    eventEntryBean.setAttribute("toAddress",bccAddress);
                    eventEntryBean.setAttribute("orgToAddress", mailObject.getBccAddress()[0]);
                }
            }
            catch (Exception e)
            {
                eventEntryBean.setAttribute("toAddress","");
                eventEntryBean.setAttribute("orgToAddress","");
            }
        }
    }

    /**
     * There is no guard, so the sent date is written on each call, and null is written on failure.
     */
    public synchronized void fillDate()
    {
        try
        {
            EventAssistanceBean eventBean = (EventAssistanceBean) listEntryBean.getObject();
            MailObjectClientBean mailObject =  (MailObjectClientBean) eventBean.getGlobalObject().getMainObject();
            listEntryBean.setDate(mailObject.getSentDate());
        }
        catch (Exception e)
        {
            listEntryBean.setDate(null);
        }
    }

    public synchronized void fillAttachment()
    {
        EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) listEntryBean;

        if (eventEntryBean.getAttribute("attachment") == null)
        {
            try
            {
                EventAssistanceBean eventBean = (EventAssistanceBean) listEntryBean.getObject();
                MailObjectClientBean mailObject =  (MailObjectClientBean) eventBean.getGlobalObject().getMainObject();
                // Stored as the string true or false.
                eventEntryBean.setAttribute("attachment", (new Boolean(mailObject.hasAttachments())).toString());
            }
            catch (Exception e)
            {
                eventEntryBean.setAttribute("attachment","false");
            }
        }
    }

    /**
     * There is no guard, so both flags are rewritten on every call as strings, and any failure
     * sets both to false.
     */
    public synchronized void fillFlags()
    {
        try
        {
            EventAssistanceBean eventBean = (EventAssistanceBean) listEntryBean.getObject();
            MailObjectClientBean mailObject =  (MailObjectClientBean) eventBean.getGlobalObject().getMainObject();

            listEntryBean.setAttribute("deleted", mailObject.getDeleted() + "");
            listEntryBean.setAttribute("flagged", mailObject.getFlagged() + "");
        }
        catch (Exception e)
        {
            listEntryBean.setAttribute("deleted", "false");
            listEntryBean.setAttribute("flagged", "false");
        }
    }
}
