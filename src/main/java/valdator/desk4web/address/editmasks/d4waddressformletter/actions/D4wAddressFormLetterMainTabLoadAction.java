/*
 * Fills the form-letter dialog's main tab with its choice lists before it is shown.
 * preLoadTabValues reads the mailing list folder named by the form's folder id and stores six
 * lists as form attributes: document templates, mail templates, sender e-mail addresses, fax
 * sender numbers and printers. Fax senders come from MetaDb settings and the folder access check,
 * and printers come from a document-service status request. Fax and printer lookups swallow their
 * failures, so the tab still loads with empty lists. postLoadTabValues does nothing.
 */
package valdator.desk4web.address.editmasks.d4waddressformletter.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.desk4web.address.editmasks.d4waddressformletter.beans.AddressTemplateBean;
import valdator.desk4web.address.editmasks.d4waddressformletter.beans.FromNumberBean;
import valdator.desk4web.address.editmasks.d4waddressformletter.beans.PrinterBean;
import valdator.documentservice.client.common.DocumentServiceWSUtils;
import valdator.roi.common.utils.MailUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressFormLetterMainTabLoadAction implements EditMaskLoadActionInterface {

  public D4wAddressFormLetterMainTabLoadAction() {}

  /**
   * Always returns a null forward; its only effect is the attributes set on actionForm.
   */
  public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

    ActionForward actionForward = null;
    FolderObjectClientBean mailingList = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));

    //template
    GlobalObjectClientBean[] templates;
    ArrayList docTemplateList = new ArrayList();
    ArrayList mailTemplateList = new ArrayList();

    // No Template Bean
    AddressTemplateBean noTemplateBean = new AddressTemplateBean();
    // The id "-1||" marks "no template"; the save action tests for this prefix and then uses no
    // template. The same bean instance heads both lists.
    noTemplateBean.setTemplateId("-1||");
    noTemplateBean.setTemplateName("--- No Template ---");
    docTemplateList.add(noTemplateBean);
    mailTemplateList.add(noTemplateBean);

    // Templates der Mailingliste
    templates = ((FolderObjectClientBean) mailingList.getItem("Templates")).getItems();
    if (templates != null) {
      int len = templates.length;
      for (int i = 0; i < len; i++) {
        AddressTemplateBean templateBean = new AddressTemplateBean();
        // A null entry fails both tests and is skipped. A name ending in ".sxw" wins even if the
        // object is also a mail object. Any other non-mail item appears in neither list.
        if (templates[i] != null && templates[i].getName().endsWith(".sxw")) {
          templateBean.setTemplateId("" + templates[i].getId());
          templateBean.setTemplateName(templates[i].getName());
          docTemplateList.add(templateBean);
        }
        else if (templates[i] instanceof MailObjectClientBean) {
          templateBean.setTemplateId("" + templates[i].getId());
          // Mail templates are listed by their subject, not their name.
          templateBean.setTemplateName(((MailObjectClientBean) templates[i]).getSubject());
          mailTemplateList.add(templateBean);
        }

      }
    }
    actionForm.setAttribute("docTemplateList", docTemplateList);
    actionForm.setAttribute("mailTemplateList", mailTemplateList);

    // From Email Address Liste
    MailUtils mailUtils = new MailUtils(sessionController);
    actionForm.setAttribute("fromEmailAddressList", mailUtils.getAllSenderAddresses());

    // Fax Sender Liste
    ArrayList fromFaxNumberList = new ArrayList();
    Hashtable fromFaxNumberHash = new Hashtable();
    try {
      MetaDb metaDb = sessionController.getMetaDbInstance();
      String faxServers[] = metaDb.listSimplePropertyBundle("MAIN_MODULE_MANAGEMENT/faxservice/control/outgoing");
      String metaDbPath;
      int serversLen = (faxServers != null) ? faxServers.length : 0;
      String faxSenderName;
      String outbox;
      FolderObjectClientBean outboxFolder;
      for (int i = 0; i < serversLen; i++) {
        metaDbPath = "MAIN_MODULE_MANAGEMENT/faxservice/control/outgoing/" + faxServers[i] + "/settings";
        // A missing or failing property read here is outside the inner try, so it ends the whole
        // server loop via the outer catch; senders added before it are kept.
        faxSenderName = metaDb.getSimplePropertyValue(metaDbPath + "/FaxNumber")[0];
        faxSenderName += ", " + metaDb.getSimplePropertyValue(metaDbPath + "/LocalIdentifier")[0];
        outbox = metaDb.getSimplePropertyValue(metaDbPath + "/FaxOutboxFolder")[0];
        try {
          outboxFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(outbox);
          // A server is offered only if the user passes the access check on its outbox folder.
          // Senders are deduplicated by the "number, identifier" label, so the first server with a
          // given label wins.
          if (outboxFolder.checkEffectiveAccess(16384L) && !fromFaxNumberHash.containsKey(faxSenderName)) {
            fromFaxNumberHash.put(faxSenderName, "");
            FromNumberBean fromNumberBean = new FromNumberBean();
            fromNumberBean.setFaxServerName(faxServers[i]);
            fromNumberBean.setFaxSenderName(faxSenderName);
            // Only the server literally named "default" is flagged as the preselected sender.
            if (faxServers[i].equals("default")) {
              fromNumberBean.setDefaultFromNumber(true);
            }
            fromFaxNumberList.add(fromNumberBean);
          }
        }
        catch (Exception ex) {}
      }
    }
    catch (Throwable ex2) {
      ex2.printStackTrace();
    }
    // Set whenever no sender survived, which includes the case where the MetaDb lookup failed
    // entirely.
    if (fromFaxNumberList.size() == 0) {
      actionForm.setAttribute("noRightsToSendFax", "true");
    }
    actionForm.setAttribute("fromFaxNumberList", fromFaxNumberList);

    // Drucker Liste
    DocumentServiceWSUtils docService = new DocumentServiceWSUtils();
    Map<String, String> retParams = null;
    try {
      // Any failure leaves retParams null, which yields an empty printer list.
      retParams = docService.requestStatus(sessionController.getMetaDbInstance(), "DEFAULTSERVER", "getAllPrinters");
    }
    catch (Throwable ex) {
    }
    ArrayList printerList = new ArrayList();
    if (retParams != null && retParams.containsKey("printerNames")) {
      if (retParams.get("printerNames") != null) {
        String printerNames = retParams.get("printerNames");
        // StringTokenizer treats each '|' as a delimiter and skips empty tokens, so "a||b" yields
        // the printers "a" and "b".
        StringTokenizer st = new StringTokenizer(printerNames, "||");
        while (st.hasMoreTokens()) {
          printerList.add(new PrinterBean(st.nextToken()));
        }
      }
    }
    actionForm.setAttribute("printerList", printerList);

    return actionForward;
  }

  public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
    return null;

  }

}
