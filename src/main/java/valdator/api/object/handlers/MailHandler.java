/*
 * Creates mail objects for the API from a map of mail fields. The no-argument constructor
 * registers this handler for MailObjectClientBean, and getHandler gives back a handler with no
 * object when the id is empty, so create can run without an existing mail. create reads and checks
 * the fields, picks the storage folder, and creates the mail object and then its body document. It
 * links the body, any replied-to mails and the attachments, and then returns the new mail's
 * properties. All of this runs inside one Transaction, which is committed only after the result
 * map has been built.
 */
package valdator.api.object.handlers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.utils.Objects;
import valdator.api.object.providers.ProviderContext;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringModifierUtils;
import valdator.roi.ejb.client.beans.AttachmentsRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailBodyRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueBoolean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.sessionfacade.beans.MailDocumentObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MailObjectSessionFacade;
import valdator.roiwebui.editmasks.mailobject.common.MailObjectHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MailHandler extends GlobalObjectHandler {

    /**
     * Registers MailHandler with BeanHandler as the handler class for MailObjectClientBean; this
     * instance gets no session, object or provider context of its own.
     */
    public MailHandler() {
        BeanHandler.registerHandler(MailObjectClientBean.class, MailHandler.class);
    }

    /**
     * The object may be null, as getHandler passes it for an empty id; create then treats it as
     * "no folder given".
     */
    public MailHandler(SessionController sessionController, Object object, ProviderContext providerContext) {
        super(sessionController, object, providerContext);
    }

    @Override
    public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException {
        // An empty or null id means no existing mail is addressed. The returned handler has a null
        // object and null provider context, which is what create expects when it falls back to the
        // outbox or drafts path.
        if (id == null || id.isEmpty()) {
            return new MailHandler(sessionController, null, null);
        }

        return super.getHandler(sessionController, id);
    }

    @Override
    @ApiDoc(group = Groups.OBJECT_CREATE, nickname = "mail", version = "1.0.0",
            summary = "create a mail",
            notes = "Create a new mail. When no folder id is set as value of the \"target\" attribute of the parameter \"data\" " +
                    "and no \"type\" is defined, the mail will be stored in the mail outbox. To store a mail in the mail " +
                    "drafts folder draft must be set as value of the attribute \"type\". With these parameters you define the " +
                    "storage folder of sended mail. " +
                    "<br />MailObjects, FileObjects and D4wAppCalendarApps stored in valdator core can be attached to a mail. " +
                    "The id of the objects must be set as values of the attribute \"attachment\". These objects will be sent with the mail." +
                    "<br />To replay to an in valdator core stored mail, the id of the in valdator core stored mail must be set in \"inreplayto\".",
            category = Category.CORE_MAIL
    )
    @ApiDocParams(
            values = {
                    @ApiDocParam(name = "handler", desc = "the mail handler", arrayTypes = {"mail"}),
                    @ApiDocParam(name = "data", desc = "list of data to set", modelName = "MailData", params = {
                            @ApiDocModelParam(name = "type", desc = "If 'draft' is set, the mail will be saved in /Mail/Drafts. When type is not set, the mail will be saved in /Mail/outbox.", type = ApiDocModelParam.ReturnType.STRING),
                            @ApiDocModelParam(name = "from", desc = "sender mail address", type = ApiDocModelParam.ReturnType.STRING, required = true),
                            @ApiDocModelParam(name = "replyto", desc = "reply-to mail address", type = ApiDocModelParam.ReturnType.STRING),
                            @ApiDocModelParam(name = "to", desc = "reciever mail addresses, seperated by \";\"", type = ApiDocModelParam.ReturnType.STRING, required = true),
                            @ApiDocModelParam(name = "cc", desc = "copy mail addresses, seperated by \";\"", type = ApiDocModelParam.ReturnType.STRING),
                            @ApiDocModelParam(name = "bcc", desc = "blind copy mail adresses, seperated by \";\"", type = ApiDocModelParam.ReturnType.STRING),
                            @ApiDocModelParam(name = "subject", desc = "subject of the mail", type = ApiDocModelParam.ReturnType.STRING, required = true),
                            @ApiDocModelParam(name = "content", desc = "content of the mail", type = ApiDocModelParam.ReturnType.STRING, required = true),
                            @ApiDocModelParam(name = "attachments", desc = "id or path of objects, seperated by \":\".", type = ApiDocModelParam.ReturnType.STRING),
                            @ApiDocModelParam(name = "notify", desc = "Message Disposition Notification<br />false (default)", type = ApiDocModelParam.ReturnType.BOOLEAN),
                            @ApiDocModelParam(name = "priority", desc = "default: normal (high, normal, low)", type = ApiDocModelParam.ReturnType.STRING),
                            @ApiDocModelParam(name = "sensivity", desc = "default: normal (privat, personally, normal, confidental)", type = ApiDocModelParam.ReturnType.STRING),
                            @ApiDocModelParam(name = "inreplyto", desc = "id of the to be answered mail", type = ApiDocModelParam.ReturnType.STRING),
                            @ApiDocModelParam(name = "format", desc = "format of the mail (text/html or text/plain)", type = ApiDocModelParam.ReturnType.STRING),
                            @ApiDocModelParam(name = "target", desc = "target folder of the mail<br />type of IDs:<br />" +
                                    "<ul class=\"valdator-list-modul\"><li>123456 <i>(object id)</i></li>" +
                                    "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
                                    "<li>/valdator/roi/Files <i>(folder path)</i></li>" +
                                    "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li></ul>",
                                    type = ApiDocModelParam.ReturnType.STRING),
                    })

            ,
                    @ApiDocParam(name = "source", desc = "id of the folder<br />type of IDs:<br />" +
                            "<ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li>" +
                            "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
                            "<li>/valdator/roi/Files <i>(folder path)</i></li>" +
                            "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></ul>",
                            required = false)
            })
    @ApiDocExclude(types = "source")
    public PropertyMap create(PropertyMap data, Collection<String> properties) throws ApiException {
        // commit is called only at the end of the success path, so on any exception the
        // Transaction is closed without having been committed.
        try(Transaction t = new Transaction()) {
            MailObjectSessionFacade mosf = new MailObjectSessionFacade(sessionController);
            MailDocumentObjectSessionFacade mdosf = new MailDocumentObjectSessionFacade(sessionController);

            // Both facades are flagged to work with a transaction, which matches the Transaction
            // opened above around the mail and body creation.
            mosf.setWithTransaction(true);
            mdosf.setWithTransaction(true);

            MailObjectHelper moHelper = new MailObjectHelper();

            // The defaults are "send" mode and the outbox path; only a "draft" type switches both
            // together.
            boolean sendMail = true;
            String toBoxPath = "/Mail/outbox";

            String[] from = null;
            String[] replyTo = null;
            String[] to = null;
            String[] cc = null;
            String[] bcc = null;
            String subject = null;
            String content = null;
            List<GlobalObjectClientBean> attachments = null;
            boolean doNotify = false;
            // Empty priority and sensitivity stand for normal. An incoming value equal to "normal"
            // in any case leaves them empty, so only other values are stored.
            String priority = "";
            String sensitivity = "";
            String inReplyTo = null;
            String format = "text/plain";

            // Keys are matched after lowercasing, so "To" and "to" are treated alike, and if both
            // are present the one iterated later wins. Unknown keys are ignored, and "target" is
            // read separately below.
            for(Map.Entry<String, Property> entry : data.getProperties().entrySet()) {
                String keyLC = entry.getKey().toLowerCase();
                String value = entry.getValue().getString();

                if ("type".equals(keyLC)) {
                    // Only "draft" (in any case) changes the mode; any other type value keeps the
                    // mail in send mode and the outbox path.
                    if ("draft".equalsIgnoreCase(value)) {
                        sendMail = false;
                        toBoxPath = "/Mail/Drafts";
                    }
                } else if ("from".equals(keyLC)) {
                    // from and replyTo are wrapped as single-element arrays without splitting. to,
                    // cc and bcc are instead passed with the session to generateToAddresses.
                    from = new String[]{ value };

                } else if ("replyto".equals(keyLC)) {
                    replyTo = new String[] { value };
                } else if ("to".equals(keyLC)) {
                    to = moHelper.generateToAddresses(value, sessionController);

                } else if ("cc".equals(keyLC)) {
                    cc = moHelper.generateToAddresses(value, sessionController);

                } else if ("bcc".equals(keyLC)) {
                    bcc = moHelper.generateToAddresses(value, sessionController);

                } else if ("format".equals(keyLC)) {
                    format = value;

                } else if ("subject".equals(keyLC)) {
                    subject = value;

                } else if ("content".equals(keyLC) || "body".equals(keyLC)) {
                    content = value;

                } else if ("attachments".equals(keyLC)) {
                    // Attachment references are split on ":", so "123:456" gives two lookups,
                    // "123" and "456". Each one is resolved through findGlobalObjectByPathOrId
                    // before anything is created.
                    String[] ids = value.split(":");
                    attachments = new ArrayList<>(ids.length);
                    for(String id : ids) {
                        attachments.add(sessionController.findGlobalObjectByPathOrId(id));
                    }

                } else if ("notify".equals(keyLC)) {
                    // Boolean.parseBoolean gives true only for "true" in any case; any other
                    // value, including null, leaves notification off.
                    doNotify = Boolean.parseBoolean(value);

                } else if ("priority".equals(keyLC)) {
                    if(!"normal".equalsIgnoreCase(value))
                        priority = value;

                } else if ("sensitivity".equals(keyLC)) {
                    if(!"normal".equalsIgnoreCase(value))
                        sensitivity = value;

                } else if ("inreplyto".equals(keyLC)) {
                    inReplyTo = value;
                }
            }

            // The mandatory fields are checked only when sending. A draft may be stored with from,
            // to, subject or content missing.
            if (sendMail && (from == null || to == null || subject == null || content == null)) {
                throw new ApiMissingParameterException("Attributes from, to, subject and content are mandatory.");
            }

            // The format must match exactly and is case-sensitive, so "TEXT/HTML" is rejected. The
            // check runs after the field loop, so an early "format" key cannot skip it.
            if(!format.equals("text/plain") && !format.equals("text/html")) {
                throw new ApiMissingParameterException("Format is of wrong type: " + format);
            }

            // An explicit "target" takes precedence over the handler's current object. Either one
            // is cast to FolderObjectClientBean, and a non-folder makes the cast throw, which ends
            // up in the catch below.
            FolderObjectClientBean targetFolder = null;
            String target = data.getString("target");
            if(target != null) {
                targetFolder = (FolderObjectClientBean) Objects.findObject(sessionController, target);
            } else {
                targetFolder = (FolderObjectClientBean) object;
            }

            // With no folder, the path is built from the user's home folder path plus the box
            // path; for example "/home/a" + "/Mail/Drafts" gives "/home/a/Mail/Drafts".
            if (targetFolder == null) {
                String fullToBoxPath = sessionController.getLoginUser().getPrimaryUserProfile().getHomeFolder().getAnyFolderPath() + toBoxPath;
                mosf.setDestinationFolder((FolderObjectClientBean) sessionController.findGlobalObjectByPath(fullToBoxPath));
            } else {
                mosf.setDestinationFolder(targetFolder);
            }

            // MAILSTATUS and the DRAFT flag always mirror sendMail, so a mail is marked either
            // outbox/false or drafts/true.
            if(sendMail) {
                mosf.setAttribute("MAILSTATUS", "outbox");
                mosf.setAttribute("DRAFT", new AttributeValueBoolean(false));
            } else {
                mosf.setAttribute("MAILSTATUS", "drafts");
                mosf.setAttribute("DRAFT", new AttributeValueBoolean(true));
            }

            // The name carries the $$ID$$ placeholder together with setNameWithId(true). A subject
            // "Re: Q1" gives "Re: Q1_$$ID$$.eml" before filterFileNameChars runs, and a draft with
            // no subject gives "null_$$ID$$.eml" through string concatenation.
            mosf.setNameWithId(true);
            mosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, StringModifierUtils.filterFileNameChars(subject +"_" + "$$ID$$" + ".eml"));
            mosf.setAttribute("FROMADDRESS", from);
            mosf.setAttribute("REPLAYTO", replyTo);
            mosf.setAttribute("TOADDRESS", to);
            mosf.setAttribute("CCADDRESS", cc);
            mosf.setAttribute("BCCADDRESS", bcc);
            mosf.setAttribute("SUBJECT", subject);
            // The notification address is the first sender address; an empty string is stored when
            // notification is off.
            if (doNotify) {
                mosf.setAttribute("DISPOSITIONNOTIFICATIONTO", from==null ? null : from[0]);
            } else {
                mosf.setAttribute("DISPOSITIONNOTIFICATIONTO", "");
            }
            mosf.setAttribute("PRIORITY", priority);
            mosf.setAttribute("SENSITIVITY", sensitivity);
            SuperObjectClientBean[] inReplyToMails = null;
            // The original mails are looked up only when sending. The match is on mail-class
            // objects whose RFC822MESSAGEID equals the given value, while a draft just stores the
            // value as INREPLAYTO.
            if (inReplyTo != null) {
                if (sendMail) {
                    inReplyToMails = sessionController.getSuperObjectByAttribute(sessionController, "RFC822MESSAGEID", inReplyTo, false, sessionController.getClassObject(MailObjectClientBean.CLASS_NAME));
                }
                mosf.setAttribute("INREPLAYTO", inReplyTo);
            }

            // The mail is created before its body, because the body document copies the mail's ACL
            // and is then related to the mail.
            MailObjectClientBean mailObject = (MailObjectClientBean) mosf.create();

            // The body name pattern follows the format that was already checked: ".txt" for
            // text/plain and ".html" for text/html.
            mdosf.setContentStream(StringConverterUtils.toStream(content));
            mdosf.setNameWithId(true);
            if (format.equals("text/plain")) {
                mdosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "(Text) $$ID$$.txt");
            } else {
                mdosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "(Html) $$ID$$.html");
            }
            // Giving the body the mail's ACL keeps access to the mail and to its body the same.
            mdosf.setAccessControlList(mailObject.getAcl());

            MailDocumentObjectClientBean mdocb = (MailDocumentObjectClientBean) mdosf.create();
            mailObject.addRelationship(mdocb, new MailBodyRelationObjectClientBeanDefinition(sessionController));

            if (inReplyToMails != null) {
                // Each original mail gets an attachments relation to the new mail. It is marked
                // ANSWERED only if it passes checkEffectiveAccess(2L).
                for (SuperObjectClientBean obj : inReplyToMails) {
                    MailObjectClientBean inReplyToMail = (MailObjectClientBean) obj;
                    inReplyToMail.addRelationship(mailObject, new AttachmentsRelationObjectClientBeanDefinition(sessionController));
                    if(inReplyToMail.checkEffectiveAccess(2L)) {
                        // A failure while marking ANSWERED is printed to stderr and swallowed, so
                        // it does not abort creating the mail or the commit.
                        try {
                            SuperObjectClientBeanDefinition irtmDef = inReplyToMail.getNewDefinition(sessionController);

                            // The "doNotEA" system option is set on the definition before the
                            // ANSWERED update is applied.
                            irtmDef.setSystemOption("doNotEA", "true");
                            irtmDef.setAttribute("ANSWERED", AttributeValue.newAttributeValueObject(true));

                            inReplyToMail.update(irtmDef);
                        } catch(Exception e){
                            e.printStackTrace(System.err);
                        }
                    }
                }
            }

            // Attachments are added only after the mail exists; the list is null when no
            // "attachments" key was given.
            if(attachments != null) {
                for(GlobalObjectClientBean attachment : attachments) {
                    mailObject.addMailAttachment(attachment);
                }
            }

            // Making the new mail the handler's object lets getWithId read its properties; this
            // happens before commit, so the result reflects the uncommitted state.
            setObject(mailObject);
            PropertyMap result = getWithId(properties);
            t.commit();

            return result;
        } catch (Exception e) {
            ApiException.handle(e);
        }
        // This is reached only if ApiException.handle returns instead of throwing.
        return null;
    }
}
