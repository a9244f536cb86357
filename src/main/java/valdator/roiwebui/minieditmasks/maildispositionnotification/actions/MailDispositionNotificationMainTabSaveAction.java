/*
 * Answers a mail's disposition-notification request by creating a reply mail. After an edit-access
 * check on the form's object id, it creates a new mail in the login user's outbox, addressed to
 * the original mail's disposition-notification recipients. The subject is a localized prefix plus
 * the original subject, and the sender comes from the user's profile and first sender address. It
 * then creates a text body document, links it to the new mail as body, links the new mail to the
 * original as an attachment, and tells the UI to close and refresh the tab. The facade attributes
 * must be set before create(), and the body copies the new mail's ACL, so the mail has to exist
 * first.
 */
package valdator.roiwebui.minieditmasks.maildispositionnotification.actions;

import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringUtils;
import valdator.roi.common.utils.MailUtils;
import valdator.roi.ejb.client.beans.AttachmentsRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailBodyRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MailDocumentObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MailObjectSessionFacade;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;
import valdator.roiwebui.editmasks.mailobject.common.MailObjectHelper;
import valdator.webcomponents.common.WebContext;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Save-Action fuer den Haupttab der Bestaetigungs-Anfrage
 */
public class MailDispositionNotificationMainTabSaveAction implements EditMaskSaveActionInterface {

  /**
   * Vor dem Speichern der Tab-Werte
   */
  @Override
  public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
                                        HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
          throws Exception {

    // Stays null unless the access check returns a forward, so a successful save returns null.
    ActionForward actionForward = null;
    WebResourcesProperties props = WebResourcesProperties.getInstance();
    WebContext wContext = WebContext.getInstance(request);
    MailUtils mailUtils = new MailUtils(sessionController);

    // Mailobjekt holen
    String objectId = actionForm.getObjectIds();

    //Zugriffsrechte ermitteln
    EditMaskHelper editMaskHelper = new EditMaskHelper();
    // A non-null forward stops the save before any object is created.
    actionForward = editMaskHelper.checkObjectEditAccess(request, mapping,
            sessionController, objectId, "valdator.roiwebui.editmask.file.NoAccess");
    if (actionForward != null) {
      return actionForward;
    }

    // Source of the subject and the notification recipients, and later the parent of the
    // attachment relation; a non-numeric id makes new Long throw NumberFormatException.
    MailObjectClientBean orgMailObject = (MailObjectClientBean) sessionController.getGlobalObjectById(new Long(objectId));

    MailObjectSessionFacade mosf = new MailObjectSessionFacade(sessionController);
    MailDocumentObjectSessionFacade mdosf = new MailDocumentObjectSessionFacade(sessionController);
    mosf.setWithTransaction(true);

    // Ausgangskorb ermitteln
    String fullToBoxPath = sessionController.getLoginUser().getPrimrayUserProfile().getHomeFolder()
            .getAnyFolderPath()
            + "/Mail/outbox";
    // The outbox is looked up by path: the home folder path plus "/Mail/outbox", e.g. "/home/u"
    // gives "/home/u/Mail/outbox"; the new mail is created in that folder.
    mosf.setDestinationFolder((FolderObjectClientBean) sessionController
            .findGlobalObjectByPath(fullToBoxPath));
    mosf.setAttribute("MAILSTATUS", "outbox");
    mosf.setAttribute(MailObjectClientBean.CREATEDATE_ATTRIBUTE, new Date());

    // Betreff der Mail und des Dokuments
    String subject = props.getText(wContext.getLocale(),
            "valdator.roiwebui.editmask.maildispositionnotification.Subject");
    // Prefix text P and original subject "Offer" give the subject "P Offer", used both for the
    // name and the SUBJECT attribute.
    subject += " " + orgMailObject.getSubject();

    StringUtils su = new StringUtils();
    mosf.setNameWithId(true);
    // The name is the subject plus "_$$ID$$.eml", passed through strReplaceToFilename; the $$ID$$
    // token goes together with setNameWithId(true).
    mosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
            su.strReplaceToFilename(subject + "_" + "$$ID$$" + ".eml"));

    // Absender-Adresse nachtragen
    String[] fromAddress = new String[1];
    String senderName = sessionController.getLoginUser().getInfoUserProfile().getFullName();
    // Takes the first configured sender address; an empty list makes get(0) throw before anything
    // is created.
    String senderAddress = mailUtils.getAllSenderAddresses().get(0).getFromAddress();
    // A null or empty full name gives the bare address; otherwise full name N and address A give
    // "N <A>".
    if (senderName == null || senderName.equals("")) {
      fromAddress[0] = senderAddress;
    } else {
      fromAddress[0] = senderName + " <" + senderAddress + ">";
    }
    // Stored as a one-element array; the same string is written into the body text below.
    mosf.setAttribute("FROMADDRESS", fromAddress);

    // Empfaenger-Adressen nachtragen
    MailObjectHelper moHelper = new MailObjectHelper();
    // Recipients come from the original mail's disposition-notification-to value, converted by
    // generateToAddresses.
    mosf.setAttribute("TOADDRESS",
            moHelper.generateToAddresses(orgMailObject.getDispositionNotificationTo(),
                    sessionController));

    // Subject nachtragen
    mosf.setAttribute("SUBJECT", subject);

    // Mailobjekt erstellen
    MailObjectClientBean mailObject = (MailObjectClientBean) mosf.create();

    // Mail-Body erstellen
    mdosf.setWithTransaction(true);
    // Body is the Body1 text, the sender string and the Body2 text joined directly, with no
    // separators added here.
    String body = props.getText(wContext.getLocale(),
            "valdator.roiwebui.editmask.maildispositionnotification.Body1");
    body += fromAddress[0];
    body += props.getText(wContext.getLocale(),
            "valdator.roiwebui.editmask.maildispositionnotification.Body2");

    // Inhalt des Mail-Body setzen
    mdosf.setContentStream(StringConverterUtils.toStream(body));

    // Name des Mail-Body setzen
    mdosf.setNameWithId(true);
    // Body document name with the same $$ID$$ token, paired with setNameWithId(true) above.
    String fileName = "(Text) $$ID$$.txt";
    mdosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, fileName);

    // Acl setzen
    mdosf.setAccessControlList(mailObject.getAcl());

    // Mail-Body anlegen
    MailDocumentObjectClientBean mdocb = (MailDocumentObjectClientBean) mdosf.create();

    //Relationen anlegen
    mailObject.addRelationship(mdocb,
            new MailBodyRelationObjectClientBeanDefinition(sessionController));

    // Done last, once both the reply mail and its body exist; the reply is hung under the original
    // mail with the attachments relation type.
    orgMailObject.addRelationship(mailObject,
            new AttachmentsRelationObjectClientBeanDefinition(sessionController));

    // Tab soll geschlossen werden
    CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
    // Tab numbers come from the form, and refresh is set so the view reloads after closing; the
    // view reads the bean from the request attribute "CloseTabInfoBean".
    closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
    closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
    closeTabInfo.setRefresh(true);
    request.setAttribute("CloseTabInfoBean", closeTabInfo);

    // Always null here, because the access check already passed.
    return actionForward;
  }

  /**
   * Nach dem Speichern der Tab-Werte
   */
  @Override
  public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
                                         HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
          throws Exception {

    // No work after saving.
    return null;
  }
}
