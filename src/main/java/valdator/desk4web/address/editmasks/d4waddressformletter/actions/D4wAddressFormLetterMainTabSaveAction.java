/*
 * Starts a form-letter run from the dialog's main tab and hands it to a later creation step.
 * preSaveTabValues copies the dialog values into a FormLetterHelper, collects the mailing list's
 * recipients and resolves the chosen template. It creates a timestamped temp folder and a
 * same-named folder under the list's "Documents" folder, and writes a log file header into that
 * folder. Everything is packed into a FormLetterCreateBean stored in the HTTP session under a
 * per-session key. A create form holding that key, the letter count and the first recipient is
 * placed on the request to drive the creation step.
 */
package valdator.desk4web.address.editmasks.d4waddressformletter.actions;

import valdator.commons.string.StringUtils;
import valdator.desk4web.address.common.AddressMailingListHelper;
import valdator.desk4web.address.editmasks.d4waddressformletter.actionforms.D4wAddressFormLetterCreateActionForm;
import valdator.desk4web.address.editmasks.d4waddressformletter.beans.FormLetterCreateBean;
import valdator.desk4web.address.editmasks.d4waddressformletter.common.FormLetterHelper;
import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;
import valdator.webcomponents.common.WebContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressFormLetterMainTabSaveAction implements EditMaskSaveActionInterface {

  public D4wAddressFormLetterMainTabSaveAction() {}

  public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
    ActionForward actionForward = null;

    FormLetterHelper formLetterHelper = new FormLetterHelper();
    // Hier aktuelle Dialogwerte in die FormLetterHelper Hashtable schreiben
    formLetterHelper.setActions(actionForm);

    // Liste der TM aufbauen
    D4wAddressMailingListClientBean mailingList = (D4wAddressMailingListClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
    AddressMailingListHelper mailingListHelper = new AddressMailingListHelper(sessionController);
    ArrayList itemList = mailingListHelper.getAllObjectsFromMailingList(mailingList);
    // Besides rejecting an empty run, this guarantees that itemList.get(0) further down has an
    // element.
    if (itemList.isEmpty()) {
      throw new IndexOutOfBoundsException("The mailing list yields no items.");
    }

    boolean test = false;
    // Only the exact string "true" enables test mode; any other value or an absent attribute means
    // a real run.
    if (actionForm.getAttribute("testFormLetter") != null && ((String) actionForm.getAttribute("testFormLetter")).equals("true")) {
      test = true;
    }

    // Template finden
    String templateId = (String) actionForm.getAttribute("template");
    FileObjectClientBean template = null;
    // The "-1||" id is the "no template" entry from the load action. Any other id must parse as a
    // Long, or new Long throws NumberFormatException.
    if (templateId != null && !templateId.startsWith("-1||")) {
      template = (FileObjectClientBean) sessionController.getGlobalObjectById(new Long(templateId));
    }
    String templateName = (template != null) ? template.getDisplayName() : "";
    // The extension is everything after the last dot, e.g. "letter.sxw" gives "sxw". With no dot,
    // lastIndexOf returns -1 and the whole name is kept; with no template the name is "" and so is
    // the extension.
    String templateExt = templateName.substring(templateName.lastIndexOf(".") + 1);

    // Tmp Folder anlegen
    FolderObjectClientBean tmpFolder = sessionController.getLoginUser().getPrimrayUserProfile().getTmpFolder();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
    // The name has one-second resolution, so two runs started in the same second get the same
    // folder name.
    String folderName = sdf.format(new Date());
    FolderObjectSessionFacade tmpFolderSessionFacade = new FolderObjectSessionFacade(sessionController);
    tmpFolderSessionFacade.setWithTransaction(true);
    tmpFolderSessionFacade.setDestinationFolder(tmpFolder);
    tmpFolderSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, folderName);
    tmpFolder = (FolderObjectClientBean) tmpFolderSessionFacade.create();
    // 604800000 ms = 7 × 24 × 60 × 60 × 1000, so the temp folder expires seven days from now. The
    // date is set on the created bean after create().
    tmpFolder.setExpirationDate(new Date((new Date()).getTime() + 604800000)); // Expiration 7 Tage

    FolderObjectClientBean docFolder = (FolderObjectClientBean) mailingList.getItem("Documents");

    // ActDocFolder anlegen
    FolderObjectSessionFacade documentsFolderSessionFacade = new FolderObjectSessionFacade(sessionController);
    documentsFolderSessionFacade.setWithTransaction(true);
    documentsFolderSessionFacade.setDestinationFolder(docFolder);
    documentsFolderSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, folderName);
    documentsFolderSessionFacade.setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE, "Files");
    // This run's output folder shares the timestamp name with the temp folder, so the two can be
    // matched.
    FolderObjectClientBean actDocFolder = (FolderObjectClientBean) documentsFolderSessionFacade.create();

    // LogFile anlegen
    StringUtils su = new StringUtils();
    WebContext webContext = WebContext.getInstance(request);
    WebResourcesProperties wrp = WebResourcesProperties.getInstance();
    // Header texts are localized through the request's locale. The separator appears at both the
    // start and the end.
    String logFileHeader = wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Seperator");
    logFileHeader += wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Header");
    if (test) {
      logFileHeader += "    " + wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Test");
    }
    logFileHeader += wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Date");
    // Date.toString uses the JVM's default format and time zone, not the user's locale.
    logFileHeader += new Date().toString() + "\n";
    logFileHeader += wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Creator");
    logFileHeader += sessionController.getLoginUser().getInfoUserProfile().getFullName() + "\n";
    // The template line is written only when a template was chosen, since templateName is
    // otherwise "".
    if (templateName.length() > 0) {
      logFileHeader += wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Template");
      logFileHeader += templateName + "\n";
    }
    logFileHeader += wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Addresses");
    logFileHeader += itemList.size() + "\n";
    logFileHeader += wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Seperator");
    FileObjectSessionFacade logFileSessionFacade = new FileObjectSessionFacade(sessionController);
    logFileSessionFacade.setWithTransaction(true);
    logFileSessionFacade.setDestinationFolder(actDocFolder);
    logFileSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "FormLetterLog.txt");
    logFileSessionFacade.setContentStream(su.stringToStream(logFileHeader));
    // The log starts with just the header and lives in the run's document folder; the bean gets
    // the created file so later steps can refer to it.
    FileObjectClientBean logFile = (FileObjectClientBean) logFileSessionFacade.create();

    FormLetterCreateBean formLetterCreateBean = new FormLetterCreateBean();

    formLetterCreateBean.setTest(test);
    formLetterCreateBean.setFormLetterHelper(formLetterHelper);
    formLetterCreateBean.setItemList(itemList);
    formLetterCreateBean.setDocFolder(docFolder);
    formLetterCreateBean.setActDocFolder(actDocFolder);
    formLetterCreateBean.setTmpFolder(tmpFolder);
    formLetterCreateBean.setLogFile(logFile);
    formLetterCreateBean.setTemplate(template);
    formLetterCreateBean.setTemplateExt(templateExt);
    formLetterCreateBean.setEMailSender((String) actionForm.getAttribute("eMailSender"));
    formLetterCreateBean.setEMailSubject((String) actionForm.getAttribute("eMailSubject"));
    formLetterCreateBean.setEMailText((String) actionForm.getAttribute("eMailText"));
    formLetterCreateBean.setEMailAttaName((String) actionForm.getAttribute("eMailAttaName"));
    formLetterCreateBean.setFaxSender((String) actionForm.getAttribute("faxSender"));
    formLetterCreateBean.setFaxSubject((String) actionForm.getAttribute("faxSubject"));
    formLetterCreateBean.setFaxText((String) actionForm.getAttribute("faxText"));
    formLetterCreateBean.setPrinterName((String) actionForm.getAttribute("printerName"));
    Long mailTemplateId = null;
    try {
      // A missing or non-numeric mail template id leaves mailTemplateId null instead of failing
      // the save.
      mailTemplateId = new Long((String) actionForm.getAttribute("mailTemplateId"));
    }
    catch (Exception ex) {}
    formLetterCreateBean.setEMailTemplateId(mailTemplateId);
    // The label item lists are created only when their flag is the string "true"; otherwise the
    // bean keeps whatever its defaults are.
    if (actionForm.getAttribute("labelsPrint") != null && ((String) actionForm.getAttribute("labelsPrint")).equals("true")) {
      formLetterCreateBean.setLabelsPrint(true);
      formLetterCreateBean.setLabelsPrintItemList(new ArrayList());
    }
    if (actionForm.getAttribute("labelsSave") != null && ((String) actionForm.getAttribute("labelsSave")).equals("true")) {
      formLetterCreateBean.setLabelsSave(true);
      formLetterCreateBean.setLabelsSaveItemList(new ArrayList());
    }

    // Daten in der Session mitgeben
    String formLetterCreateBeanId = "formLetterCreateBeanId_" + sessionController.getSessionId();
    D4wAddressFormLetterCreateActionForm createActionForm = new D4wAddressFormLetterCreateActionForm();
    createActionForm.setFormLetterCreateBeanId(formLetterCreateBeanId);
    // Creation starts at letter 1 of itemList.size(), showing the first recipient's display name.
    createActionForm.setFormLetterNo(1);
    createActionForm.setFormLetterSize(itemList.size());
    createActionForm.setAddressName(((GlobalObjectClientBean) itemList.get(0)).getDisplayName());
    createActionForm.setMyTabNumber(actionForm.getMyTabNumber());
    createActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
    request.setAttribute("D4wAddressFormLetterCreateActionForm", createActionForm);
    // The bean is kept in the session rather than the request so it survives across the requests
    // of the creation step.
    WebHelper.getSession(request).setAttribute(formLetterCreateBeanId, formLetterCreateBean);

    return actionForward;

  }

  /**
   * No post-save work; returns a null forward.
   */
  public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
    return null;
  }

}
