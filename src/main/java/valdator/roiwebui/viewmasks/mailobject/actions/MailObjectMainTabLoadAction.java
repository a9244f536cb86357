/*
 * Gathers everything the main tab of a mail view mask shows: header fields, flags, notification
 * and priority data, the body text and the attachment list. loadTabValues loads the mail named by
 * the first id in the form and writes each result as a named form attribute. The body runs through
 * regular-expression filters configured in the meta database. Plain text is then escaped, while
 * HTML has its inline image references rewritten as links. A tab parameter decides whether the
 * body text lands in the form or in the HTTP session under a generated key.
 */
package valdator.roiwebui.viewmasks.mailobject.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.editmasks.beans.TabInfoBean;
import valdator.roiwebui.list.common.MailAttachmentItemContainer;
import valdator.roiwebui.list.loadhelper.DefaultFileListLoadHelper;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * ViewMaskLoadAction to get header data, body text and attachments of provided mail object.
 */
public class MailObjectMainTabLoadAction implements ViewMaskLoadActionInterface {

    @Override
    public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm,
                    HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
                    throws Exception {
        ActionForward actionForward = null;
        if (actionForm.getObjectIds() != null) {
            StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
            // Only the first comma-separated id counts; for "42,43" mail 42 is shown.
            String objectId = st.nextElement().toString();

            // The cast throws ClassCastException if the id refers to an object that is not a mail.
            MailObjectClientBean mail = (MailObjectClientBean) sessionController.getGlobalObjectById(new Long(objectId));

            WebHelper webHelper = new WebHelper();
            WebContext webContext = WebContext.getInstance(request);

            OptionListHelper optionListHelper = new OptionListHelper(sessionController);

            String subject = webHelper.getObjectDisplayName(webContext, mail);
            actionForm.setAttribute("subject", subject);
            actionForm.setAttribute("mailDate", mail.getSentDate());
            String[] fromAddresses = mail.getFromAddress();
            // A dash is shown when no sender is recorded; of several senders only the first
            // appears.
            String fromAddress = "-";
            if (fromAddresses != null && fromAddresses.length > 0) {
                fromAddress = fromAddresses[0];
            }
            actionForm.setAttribute("fromAddress", fromAddress);

            List toAddressList = new ArrayList();
            String toAddress = "-";
            // Builds both a joined string and a list; for addresses a and b the string is "a; b"
            // and the list holds a, then b. With no recipients the string stays a dash and the
            // list is empty.
            if (mail.getToAddress() != null && mail.getToAddress().length > 0) {
                toAddress = mail.getToAddress()[0];

                int len = mail.getToAddress().length;

                toAddressList.add(toAddress);
                for (int i = 1; i < len; i++) {

                    String toAdr = mail.getToAddress()[i];
                    toAddress = toAddress + "; " + toAdr;
                    toAddressList.add(toAdr);
                }
            }
            actionForm.setAttribute("toAddress", toAddress);
            actionForm.setAttribute("toAddresses", toAddressList);

            // Unlike the recipient field, an empty copy list gives an empty string, not a dash;
            // blind copies below follow the same rule.
            String ccAddress = "";
            List ccAddressList = new ArrayList();
            if (mail.getCcAddress() != null && mail.getCcAddress().length > 0) {
                ccAddress = mail.getCcAddress()[0];
                ccAddressList.add(ccAddress);

                int len = mail.getCcAddress().length;
                for (int i = 1; i < len; i++) {
                    String ccAdr = mail.getCcAddress()[i];
                    ccAddressList.add(ccAdr);
                    ccAddress = ccAddress + "; " + ccAdr;
                }
            }
            actionForm.setAttribute("ccAddress", ccAddress);
            actionForm.setAttribute("ccAddresses", ccAddressList);

            String bccAddress = "";
            List bccAddressList = new ArrayList();
            if (mail.getBccAddress() != null && mail.getBccAddress().length > 0) {
                bccAddress = mail.getBccAddress()[0];
                bccAddressList.add(bccAddress);

                int len = mail.getBccAddress().length;
                for (int i = 1; i < len; i++) {
                    String bccAdr = mail.getBccAddress()[i];
                    bccAddressList.add(bccAdr);
                    bccAddress = bccAddress + "; " + bccAdr;
                }
            }
            actionForm.setAttribute("bccAddress", bccAddress);
            actionForm.setAttribute("bccAddresses", bccAddressList);
            // Flags are stored as the strings "true" or "false".
            actionForm.setAttribute("answered", "" + mail.getAnswered());
            actionForm.setAttribute("flagged", "" + mail.getFlagged());
            actionForm.setAttribute("draft", "" + mail.getDraft());
            actionForm.setAttribute("deleted", "" + mail.getDeleted());
            actionForm.setAttribute("seen", "" + mail.hasUserRead());

            String dnTo = mail.getDispositionNotificationTo();
            // Notification data is exposed only if an address is present and the current login
            // user owns the mail.
            if (dnTo != null && dnTo.length() > 0 && mail.getOwner().getId().equals(sessionController.getLoginUser().getId())) {
                // An inbox mail of exactly the base mail class gets the address itself; any other
                // status or subclass only gets the marker "hasDispositionNotification".
                if (mail.getMailStatus().equals("inbox")
                             && mail.getClassName().equalsIgnoreCase(MailObjectClientBean.CLASS_NAME)) {
                    actionForm.setAttribute("dispositionNotificationTo", dnTo);
                } else {
                    actionForm.setAttribute("hasDispositionNotification", "true");
                }
            }
            String priority = mail.getPriority();
            // One helper serves two option lists, so the list name must be set before each lookup;
            // a blank priority or sensitivity leaves its attribute unset.
            optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/roiwebui/control/MailPriorityOptionList");
            if (priority != null && priority.trim().length() > 0) {
                actionForm.setAttribute("priority", optionListHelper.getTextByValue(priority));
            }

            String sensitivity = mail.getSensitivity();
            optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/roiwebui/control/MailSensitivityOptionList");
            if (sensitivity != null && sensitivity.trim().length() > 0) {
                actionForm.setAttribute("sensitivity", optionListHelper.getTextByValue(sensitivity));
            }

            // Without a body part the text stays empty, and filtering and conversion are skipped.
            MailDocumentObjectClientBean mailBody = (MailDocumentObjectClientBean) mail.getBestBodyPart();
            StringUtils su = new StringUtils();

            String text = "";

            if (mailBody != null) {
                text = mailBody.getContentString();

                // filter content
                MetaDb metaDb = sessionController.getMetaDbInstance();
                String[] filters =
                                metaDb.listSimplePropertyBundle("MAIN_MODULE_MANAGEMENT/roiwebui/control/MailContentFilter");
                if (filters != null) {
                    for (String filter : filters) {
                        // Bundle entries starting with '#' are skipped. Every other entry supplies
                        // a regular expression and a replacement, each taken from the first
                        // property value. They are applied with replaceAll in bundle order, so
                        // later filters see earlier results and replacements may use group
                        // references such as $1.
                        if (!filter.startsWith("#")) {
                            String regExp = metaDb
                                            .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiwebui/control/MailContentFilter/"
                                                            + filter + "/RegExp")[0];
                            String replacement = metaDb
                                            .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiwebui/control/MailContentFilter/"
                                                            + filter + "/Replacement")[0];
                            text = text.replaceAll(regExp, replacement);
                        }
                    }
                }

                // Correct mail text
                System.err.println(mailBody.getFormat().getMimeType());
                // Non-HTML text is escaped first and only then gets <br> for line breaks; the
                // reverse order would escape the inserted tags as well.
                if (!mailBody.getFormat().getMimeType().equalsIgnoreCase("text/html")) {
                    text = su.strReplace(text, "<", "&lt;");
                    text = su.strReplace(text, ">", "&gt;");
                    text = su.strReplace(text, "\n", "<br>");
                } else {
                    // replace "cid:uuid://..."
                    Pattern cidUuidPattern = Pattern.compile("cid:uuid%3A%2F%2F([^\"]+)", Pattern.CASE_INSENSITIVE);
                    Matcher matcher = cidUuidPattern.matcher(text);
                    // References of the form cid:uuid%3A%2F%2F followed by a name are rewritten
                    // before the general cid rule; src="cid:uuid%3A%2F%2Fabc" becomes
                    // src="/roiwebui/files/uuid%3A%5C%5Cabc/image". The captured part runs up to
                    // the next double quote.
                    while (matcher.find()) {
                        text = matcher.replaceAll("/roiwebui/files/uuid%3A%5C%5C$1/image");
                    }
                    // replace "cid:...."
                    Pattern cidPattern = Pattern.compile("cid:([^\"]+)", Pattern.CASE_INSENSITIVE);
                    // Runs after the uuid rule, whose output no longer contains "cid:", so only
                    // the remaining references change; cid:part1 becomes
                    // /roiwebui/files/part1/image.
                    matcher = cidPattern.matcher(text);
                    while (matcher.find()) {
                        text = matcher.replaceAll("/roiwebui/files/$1/image");
                    }
                }
            }

            String storeContentInto = null;

            // The storage target is read from the parameter bean of the first tab in the form.
            if (((TabInfoBean)actionForm.getTabs().get(0)).getParameterBean() != null) {
                storeContentInto = 
                                ((TabInfoBean)actionForm.getTabs().get(0)).getParameterBean().getParameter("StoreContetInto").toString();
            }

            // The value "ActionForm" keeps the text in the form; anything else, including a
            // missing parameter bean, stores it in the session.
            if (storeContentInto != null && storeContentInto.equals("ActionForm")) {
                actionForm.setAttribute("text", text);
            } else {
                // For session id s1 and mail 7 the key is content_s1_7, so reloading the same mail
                // in the same session overwrites the earlier text; the form then holds this key
                // instead of the text.
                String contentName = "content_" + sessionController.getSessionId() + "_" + mail.getId();

                actionForm.setAttribute("text", contentName);
                WebHelper.getSession(request).setAttribute(contentName, text);
            }

            GlobalObjectClientBean[] attachmentObjects = mail.getMailAttachments();

            // prepare container-array
            MailAttachmentItemContainer[] itemContainer = null;
            // Attachments are wrapped exactly as on the attachment tab, each paired with its
            // parent mail; without an attachment array, a null container goes to the loader.
            if (attachmentObjects != null) {
                int len = attachmentObjects.length;
                itemContainer = new MailAttachmentItemContainer[len];
                for (int i = 0; i < len; i++) {
                    itemContainer[i] = new MailAttachmentItemContainer(attachmentObjects[i], mail, null);
                }
            }

            DefaultFileListLoadHelper listHelper =
                            new DefaultFileListLoadHelper(WebContext.getInstance(request), request);

            ArrayList itemList = listHelper.getItemList(null, itemContainer, 0, 20000);
            actionForm.setAttribute("itemList", itemList);
        }
        return actionForward;
    }
}
