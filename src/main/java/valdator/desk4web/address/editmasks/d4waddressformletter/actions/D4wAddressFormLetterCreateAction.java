/*
 * Handles one recipient of a form-letter run per request: it takes the first address object from
 * the session-held item list, fills the template with that address's data, and then runs the
 * active delivery steps. The delivery steps run in a fixed order: e-mail, fax, print and save. The
 * helper's active flags decide which steps run; they are recorded in a LogFileBean, and
 * writeLogFile appends that bean as a text block to a log file object. finishCreateAction drops
 * the handled address and forwards either back to the create mask for the next address or, once
 * the list is empty, to the finished mask after writing label CSV files. Because the per-request
 * state lives in instance fields, execute is synchronized and resets those fields first, and the
 * private helpers rely on them being set.
 */
package valdator.desk4web.address.editmasks.d4waddressformletter.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringUtils;
import valdator.desk4web.address.common.AddressExportCsv;
import valdator.desk4web.address.editmasks.d4waddressformletter.actionforms.D4wAddressFormLetterCreateActionForm;
import valdator.desk4web.address.editmasks.d4waddressformletter.beans.FormLetterCreateBean;
import valdator.desk4web.address.editmasks.d4waddressformletter.beans.FormLetterFinishedBean;
import valdator.desk4web.address.editmasks.d4waddressformletter.beans.LogFileBean;
import valdator.desk4web.address.editmasks.d4waddressformletter.common.AddressDataBuilder;
import valdator.desk4web.address.editmasks.d4waddressformletter.common.FormLetterHelper;
import valdator.documentservice.client.common.DocumentServiceWSUtils;
import valdator.documentservice.server.common.ConvertParameter;
import valdator.documentservice.server.common.DocumentServiceUtils;
import valdator.roi.ejb.client.beans.AttachmentsRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailBodyRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.interfaces.faxservice.SendFaxInterface;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MailDocumentObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MailObjectSessionFacade;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * StrutsAction to create the formletter
 * 
 */
public class D4wAddressFormLetterCreateAction extends Action
{
  /**
   * Per-request state shared by execute and the private helpers, which read it instead of taking
   * parameters; it is valid only while the synchronized execute call is running.
   */
  private HttpServletRequest request = null;
  private SessionController sessionController = null;
  private LogFileBean logFileBean = null;
  private FileObjectClientBean logFile = null;
  private FormLetterCreateBean formLetterCreateBean = null;
  private ArrayList itemList = null;
  private Hashtable addressData = null;

  /**
   * Default constructor
   */
  public D4wAddressFormLetterCreateAction()
  {
    super();
  }

  /**
   * This is the main-method for creating the formletter.
   */
  public synchronized ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException
  {
    // The form carries the session key of the FormLetterCreateBean and the running letter number,
    // both of which finishCreateAction updates for the next request.
    D4wAddressFormLetterCreateActionForm actionForm = (D4wAddressFormLetterCreateActionForm) form;
    // the action instance is shared, so no state of an earlier request may be carried over
    this.request = null;
    sessionController = null;
    logFile = null;
    formLetterCreateBean = null;
    itemList = null;
    addressData = null;
    // A fresh log bean per request, so flags and exceptions from the previous address never reach
    // this address's log block.
    logFileBean = new LogFileBean();
    try
    {
      // When the session has timed out, checkSessionTimeOut returns a forward and the whole letter
      // logic is skipped; that forward is then returned after writeLogFile.
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      ActionForward actionForward = login.checkSessionTimeOut(mapping);
      // The request is stored before any helper runs, because writeLogFile and finishCreateAction
      // read the session and locale through this field.
      this.request = request;
      if (actionForward == null)
      {
        sessionController = login.getSessionController();
        // get all needed information out of session
        formLetterCreateBean = (FormLetterCreateBean) WebHelper.getSession(request).getAttribute(actionForm.getFormLetterCreateBeanId());
        FormLetterHelper formLetterHelper = formLetterCreateBean.getFormLetterHelper();
        itemList = formLetterCreateBean.getItemList();
        FolderObjectClientBean tmpFolder = formLetterCreateBean.getTmpFolder();
        logFile = formLetterCreateBean.getLogFile();
        FileObjectClientBean template = formLetterCreateBean.getTemplate();
        String templateExt = formLetterCreateBean.getTemplateExt();
        // check if there is an address
        if (itemList != null && itemList.size() > 0)
        {
          // Only the head of the list is handled here; finishCreateAction removes it afterwards,
          // so the list shrinks by one per request.
          GlobalObjectClientBean addressObject = (GlobalObjectClientBean) itemList.get(0);
          // Clears the helper's active flags before the checks below set them again for this
          // address; the get…ActDoc getters read those flags later.
          formLetterHelper.setAllAct(false);
          // check if there is an e-mail address for this address-object
          if (formLetterHelper.getEMailDoc())
          {
            formLetterHelper.checkEMail(addressObject);
          }
          // check if there is a fax number for this address-object
          if (formLetterHelper.getFaxDoc())
          {
            formLetterHelper.checkFax(addressObject);
          }
          formLetterHelper.checkPrint();
          // check if all needed information to save the formletter is delivered
          formLetterHelper.checkSave();
          // fill the bean for the logfile
          logFileBean.setEMail(formLetterHelper.getEMailActDoc());
          logFileBean.setFax(formLetterHelper.getFaxActDoc());
          logFileBean.setPrint(formLetterHelper.getPrintActDoc());
          logFileBean.setSave(formLetterHelper.getSaveActDoc());
          logFileBean.setEMailDuplicated(formLetterHelper.getDupMailActDoc());
          logFileBean.setFaxDuplicated(formLetterHelper.getDupFaxActDoc());
          logFileBean.setAddressName(addressObject.getDisplayName());
          logFileBean.setAddressNumber(actionForm.getFormLetterNo());
          // save the address-data as Hashtable
          AddressDataBuilder addressDataBuilder = new AddressDataBuilder(addressObject, request, sessionController);
          // addressData maps template field names to string values; parseFormLetterText also reads
          // it for mail and fax texts, so it must be set before those run.
          addressData = addressDataBuilder.getData();
          // write the fields in the template
          // generate the document
          MetaDb metaDb = null;
          try
          {
            // Without a MetaDb instance no document can be generated, so this address is logged
            // with the exception and the run moves on to the next address.
            metaDb = sessionController.getMetaDbInstance();
          }
          catch (MetaDbException e)
          {
            e.printStackTrace(System.err);
            logFileBean.setException(e);
            writeLogFile();
            return finishCreateAction(actionForm, mapping);
          }
          File formLetterOO = null;
          FileObjectClientBean pdfFileObject = null;
          if (template != null)
          {
            try
            {
              // create file object from source
              formLetterOO = new File("formLetter" + sessionController.getSessionId() + new Date().getTime() + templateExt);
              // generate document
              DocumentServiceWSUtils docService = new DocumentServiceWSUtils();
              // Fills the template's user fields from addressData and writes the result into
              // formLetterOO; this file in the template's own format is what print uses later.
              docService.generateFormDocument(metaDb, "DEFAULTSERVER", addressData, template.getContentStream(), template
                  .getContentSize(), formLetterOO);
              // A PDF is only needed by e-mail, fax or save; a print-only run skips the conversion
              // and pdfFileObject stays null.
              if (formLetterHelper.getEMailActDoc() || formLetterHelper.getFaxActDoc() || formLetterHelper.getSaveActDoc())
              {
                File formLetterPdf = new File("formLetter" + sessionController.getSessionId() + new Date().getTime() + ".pdf");
                RoiTransactionHandler rth = new RoiTransactionHandler();
                try
                {
                  rth.begin();
                  // start convert in the right way
                  String serviceName = "convert" + templateExt.toUpperCase() + "2PDF";
                  DocumentServiceUtils dS = new DocumentServiceUtils();
                  ConvertParameter cp = new ConvertParameter(sessionController, formLetterOO, serviceName);
                  // convertObject returns the converted file, which replaces the pre-built
                  // formLetterPdf name; the finally below deletes whichever file this variable
                  // refers to by then.
                  formLetterPdf = dS.convertObject(cp);
                  // create file-object with the convert-result
                  FileObjectSessionFacade fileSessionFacade = new FileObjectSessionFacade(sessionController);
                  fileSessionFacade.setWithTransaction(true);
                  // The PDF goes into the temporary folder first; save later moves it into the
                  // target folder, and e-mail and fax use it from here.
                  fileSessionFacade.setDestinationFolder(tmpFolder);
                  fileSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, formLetterHelper
                      .getFileName(addressObject)
                      + ".pdf");
                  fileSessionFacade.setContentStream(new FileInputStream(formLetterPdf));
                  pdfFileObject = (FileObjectClientBean) fileSessionFacade.create();
                  // set the document-expiration-date to 7 days (in ms)
                  pdfFileObject.setExpirationDate(new Date(new Date().getTime() + (60 * 60 * 24 * 7 * 1000)));
                  // Setting rth to null after end() marks the transaction as committed, so the
                  // catch below only aborts a transaction that did not finish.
                  rth.end();
                  rth = null;
                }
                catch (Throwable t)
                {
                  try
                  {
                    if (rth != null)
                    {
                      rth.abort();
                    }
                  }
                  catch (Exception e)
                  {
                    // ignore on purpose
                  }
                  // A failed conversion is logged and ends handling of this address; the outer
                  // catch is not reached because of this return.
                  t.printStackTrace();
                  logFileBean.setException(t);
                  writeLogFile();
                  return finishCreateAction(actionForm, mapping);
                }
                finally
                {
                  try
                  {
                    // The local PDF copy is only a conversion result; its content already went
                    // into the file object, so it is removed whether the conversion succeeded or
                    // failed.
                    formLetterPdf.delete();
                  }
                  catch (Exception e)
                  {
                    // ignore on purpose
                  }
                }
              }
            }
            catch (Throwable t)
            {
              // delete the Tmp-OOo-File
              try
              {
                // On a generation or conversion error the working file is removed here, because
                // the return below skips the delivery block and its finally.
                formLetterOO.delete();
              }
              catch (Exception e)
              {
                // ignore on purpose
              }
              t.printStackTrace();
              logFileBean.setException(t);
              writeLogFile();
              return finishCreateAction(actionForm, mapping);
            }
          }
          // send the mail
          try
          {
            // Each step sets its Failed flag to false only after it succeeds; a step that fails
            // returns at once, so later steps are not run for this address and the step writes its
            // own log entry first.
            if (formLetterHelper.getEMailActDoc())
            {
              String toAddress = formLetterHelper.getEMailAddress();
              // send e-mail
              if (eMail(pdfFileObject, toAddress))
              {
                logFileBean.setEMailFailed(false);
              }
              else
              {
                return finishCreateAction(actionForm, mapping);
              }
            }
            // send the fax
            if (formLetterHelper.getFaxActDoc())
            {
              String faxNumber = formLetterHelper.getFaxNumber();
              // send fax
              if (fax(pdfFileObject, faxNumber))
              {
                logFileBean.setFaxFailed(false);
              }
              else
              {
                return finishCreateAction(actionForm, mapping);
              }
            }
            // call the print-method
            if (formLetterHelper.getPrintActDoc())
            {
              // print gets the file in template format, not the PDF, so formLetterOO must still
              // exist here; it is deleted only in the finally after all steps.
              if (print(formLetterOO))
              {
                logFileBean.setPrintFailed(false);
              }
              else
              {
                return finishCreateAction(actionForm, mapping);
              }
            }
            // call the save-method
            if (formLetterHelper.getSaveActDoc())
            {
              if (save(pdfFileObject))
              {
                logFileBean.setSaveFailed(false);
              }
              else
              {
                return finishCreateAction(actionForm, mapping);
              }
            }
          }
          catch (Throwable t)
          {
            // Exceptions thrown by eMail, print or save (all declare throws Exception) end up here
            // and are logged like the other errors.
            t.printStackTrace();
            logFileBean.setException(t);
            writeLogFile();
            return finishCreateAction(actionForm, mapping);
          }
          finally
          {
            // finally delete the Tmp-OOo-File
            try
            {
              formLetterOO.delete();
            }
            catch (Exception e)
            {
              // ignore on purpose
            }
          }
        }
        // Normal end for this address. The log is written afterwards, at the next statement, so
        // the block for this address is written even though the forward has already been chosen.
        actionForward = finishCreateAction(actionForm, mapping);
      }
      // Reached both after a normal run and after a timeout forward; all early-return paths call
      // writeLogFile themselves before they return.
      writeLogFile();
      return actionForward;
    }
    catch (Exception e)
    {
      // Catches anything not handled above, for example a missing session bean. It is logged once,
      // then the run moves on via finishCreateAction.
      e.printStackTrace(System.err);
      logFileBean.setException(e);
      writeLogFile();
      return finishCreateAction(actionForm, mapping);
    }
  }

  /**
   * This method generates a new mail with the resulting document as attachment or writes some data in the logfile.
   * 
   * @param fileObject
   *          This is the file-object of the formletter
   * @param toAddress
   *          This is the e-mail address of the recipient
   * @return Should return true is everything runs fine
   * @throws Exception
   */
  private boolean eMail(GlobalObjectClientBean fileObject, String toAddress) throws Exception
  {
    // get outbox-folder for the user
    String outbox = sessionController.getLoginUser().getPrimrayUserProfile().getHomeFolder().getAnyFolderPath() + "/Mail/outbox";
    // The outbox is resolved by path under the login user's home folder (home path +
    // "/Mail/outbox"); the new mail object is created in that folder.
    FolderObjectClientBean outboxFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(outbox);
    // initialize mail-object
    String subject = null;
    String from = null;
    String[] sender = null;
    String[] replyTo = null;
    String[] cc = null;
    String[] bcc = null;
    String priority = null;
    String sensitivity = null;
    String dispNotificationTo = null;
    String body = null;
    GlobalObjectClientBean[] attachments = null;
    MailObjectClientBean mailTemplate = null;
    // With a mail template the header fields, the body and the extra attachments come from the
    // template; otherwise only the subject, sender and text from the create bean are used, and the
    // other header fields stay null.
    if (formLetterCreateBean.getEMailTemplateId() != null)
    {
      mailTemplate = (MailObjectClientBean) sessionController.getGlobalObjectById(formLetterCreateBean.getEMailTemplateId());
      MailDocumentObjectClientBean mailTemplateBody = (MailDocumentObjectClientBean) mailTemplate.getBestBodyPart();
      // Subject and body go through parseFormLetterText, so ${Field} placeholders are replaced
      // with this address's data.
      subject = parseFormLetterText(mailTemplate.getSubject());
      // Only the first From address of the template is used; it is wrapped again into a
      // one-element array when the mail is built.
      from = mailTemplate.getFromAddress()[0];
      sender = mailTemplate.getSender();
      replyTo = mailTemplate.getReplayTo();
      cc = mailTemplate.getCcAddress();
      bcc = mailTemplate.getBccAddress();
      priority = mailTemplate.getPriority();
      sensitivity = mailTemplate.getSensitivity();
      dispNotificationTo = mailTemplate.getDispositionNotificationTo();
      body = parseFormLetterText(mailTemplateBody.getContentString());
      attachments = mailTemplate.getMailAttachments();
    }
    else
    {
      subject = parseFormLetterText(formLetterCreateBean.getEMailSubject());
      from = formLetterCreateBean.getEMailSender();
      body = parseFormLetterText(formLetterCreateBean.getEMailText());
    }
    // write mail-object or write logfile-entry, depend on test or not
    StringUtils su = new StringUtils();
    // In test mode nothing is stored; the prepared values are only copied into the log bean, and
    // writeLogFile prints them as an e-mail detail section.
    if (!formLetterCreateBean.getTest())
    {
      RoiTransactionHandler rth = new RoiTransactionHandler();
      try
      {
        rth.begin();
        // save mail-object in outbox
        MailObjectSessionFacade mosf = new MailObjectSessionFacade(sessionController);
        mosf.setDestinationFolder(outboxFolder);
        mosf.setNameWithId(true);
        mosf.setWithTransaction(true);
        // The subject passes through strReplaceToFilename before it becomes the object name, and
        // the $$ID$$ token is part of the name while setNameWithId(true) is set.
        mosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, su.strReplaceToFilename(subject + "_" + "$$ID$$" + ".eml"));
        mosf.setAttribute("MAILSTATUS", "outbox");
        mosf.setAttribute("FROMADDRESS", new String[]
        { from });
        // Optional headers are set only when present; the array headers also need at least one
        // element, and the string headers need non-blank text.
        if (sender != null)
          mosf.setAttribute("SENDER", sender);
        if (replyTo != null && replyTo.length > 0)
          mosf.setAttribute("REPLAYTO", replyTo);
        mosf.setAttribute("TOADDRESS", new String[]
        { "<" + toAddress + ">" });
        if (cc != null && cc.length > 0)
          mosf.setAttribute("CCADDRESS", cc);
        if (bcc != null && bcc.length > 0)
          mosf.setAttribute("BCCADDRESS", bcc);
        if (priority != null && priority.trim().length() > 0)
          mosf.setAttribute("PRIORITY", priority);
        if (sensitivity != null && sensitivity.trim().length() > 0)
          mosf.setAttribute("SENSITIVITY", sensitivity);
        if (dispNotificationTo != null && dispNotificationTo.trim().length() > 0)
          mosf.setAttribute("DISPOSITIONNOTIFICATIONTO", dispNotificationTo);
        mosf.setAttribute("SUBJECT", subject);
        MailObjectClientBean formLetterMailObject = (MailObjectClientBean) mosf.create();
        // create body-part of mail-object
        MailDocumentObjectSessionFacade mdosf = new MailDocumentObjectSessionFacade(sessionController);
        mdosf.setWithTransaction(true);
        mdosf.setNameWithId(true);
        mdosf.setContentStream(StringConverterUtils.toStream(body));
        mdosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "(Text) $$ID$$.txt");
        // The body part gets the mail object's ACL and is linked by a MailBody relationship, so it
        // has to be created after the mail object exists.
        mdosf.setAccessControlList(formLetterMailObject.getAcl());
        MailDocumentObjectClientBean mdocb = (MailDocumentObjectClientBean) mdosf.create();
        formLetterMailObject.addRelationship(mdocb, new MailBodyRelationObjectClientBeanDefinition(sessionController));
        // add attachments to mail-object
        if (attachments != null)
        {
          // Template attachments are added first, then the generated PDF; fileObject is null when
          // no template document was made.
          int len = attachments.length;
          for (int i = 0; i < len; i++)
          {
            formLetterMailObject.addMailAttachment(attachments[i]);
          }
        }
        // add file-object of the formletter to the mail-object
        if (fileObject != null)
        {
          formLetterMailObject.addMailAttachment(fileObject);
        }
        if (mailTemplate != null)
        {
          // Links the template to the new mail by an Attachments relationship, all in the same
          // transaction as the mail.
          mailTemplate.addRelationship(formLetterMailObject, new AttachmentsRelationObjectClientBeanDefinition(sessionController));
        }
        rth.end();
        rth = null;
      }
      catch (Exception e)
      {
        logFileBean.setException(e);
        e.printStackTrace(System.err);
        writeLogFile();
        // false makes execute end this address without setting EMailFailed to false; the exception
        // is already in the log.
        return false;
      }
      finally
      {
        try
        {
          // rth is still non-null only when end() was not reached, so the abort happens only on
          // failure.
          if (rth != null)
          {
            rth.abort();
          }
        }
        catch (Exception e)
        {
          // Ignore on purpose
        }
      }
    }
    else
    {
      logFileBean.setEMailFrom(from);
      logFileBean.setEMailTo(toAddress);
      logFileBean.setEMailCC(cc);
      logFileBean.setEMailBCC(bcc);
      logFileBean.setEMailPriority(priority);
      logFileBean.setEMailSensitivity(sensitivity);
      logFileBean.setEMailDispositionNotificationTo(dispNotificationTo);
      logFileBean.setEMailSubject(subject);
      logFileBean.setEMailBody(body);
      // Test mode logs attachment display names only, and only for template attachments; the
      // generated PDF is not listed.
      if (attachments != null && attachments.length > 0)
      {
        int len = attachments.length;
        String[] tmpAttas = new String[len];
        for (int i = 0; i < len; i++)
        {
          tmpAttas[i] = attachments[i].getDisplayName();
        }
        logFileBean.setEMailAttachments(tmpAttas);
      }
    }
    return true;
  }

  /**
   * This method realizes the fax-functionality
   * 
   * @param file
   *          This is the file-object of the formletter
   * @param faxNumber
   *          This is the fax-number of the recipient
   * @return Should return true is everything runs fine
   */
  private boolean fax(FileObjectClientBean file, String faxNumber)
  {
    try
    {
      // send the fax
      if (!formLetterCreateBean.getTest())
      {
        // The fax client is loaded by class name at runtime and used through SendFaxInterface; if
        // the class is missing, the exception is caught below and the fax counts as failed.
        Class c = Class.forName("valdator.faxservice.client.common.SendFax");
        SendFaxInterface sendFax = (SendFaxInterface) c.newInstance();
        sendFax.setSessionController(sessionController);
        // The fax sender setting from the create bean is used as the fax server name; the cover
        // page subject and text are filled with this address's data.
        sendFax.setFaxServerName(formLetterCreateBean.getFaxSender());
        sendFax.addDestinationNumber(faxNumber);
        sendFax.setCoverPage(true);
        sendFax.setCoverPageSubject(parseFormLetterText(formLetterCreateBean.getFaxSubject()));
        sendFax.setCoverPageText(parseFormLetterText(formLetterCreateBean.getFaxText()));
        sendFax.addFaxDocument(file);
        sendFax.sendFax();
      }
    }
    catch (Exception e)
    {
      logFileBean.setException(e);
      writeLogFile();
      return false;
    }
    return true;
  }

  /**
   * This method realizes the print-functionality.
   * 
   * @param ooFile
   *          This is the file-object of the formletter
   * @return Should return true is everything runs fine
   * @throws Exception
   */
  private boolean print(File ooFile) throws Exception
  {
    DocumentServiceWSUtils docService = new DocumentServiceWSUtils();
    try
    {
      // write print-command
      // call the print-service
      if (!formLetterCreateBean.getTest())
      {
        // Printing uses the fixed "printSXW" service on the server named "DEFAULTSERVER" with the
        // printer chosen in the create bean.
        docService.printDocument(sessionController.getMetaDbInstance(), "DEFAULTSERVER", "printSXW", formLetterCreateBean.getPrinterName(),
            ooFile);
      }
      // fill printItemList for labels
      if (formLetterCreateBean.getLabelsPrint())
      {
        formLetterCreateBean.getLabelsPrintItemList().add(itemList.get(0));
      }
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      logFileBean.setException(t);
      writeLogFile();
      return false;
    }
    return true;
  }

  /**
   * This method realizes the save-functionality
   * 
   * @param fileObject
   *          This is the file-object of the formletter
   * @return Should return true is everything runs fine
   * @throws Exception
   */
  private boolean save(GlobalObjectClientBean fileObject) throws Exception
  {
    // move the document into the target folder
    RoiTransactionHandler rth = new RoiTransactionHandler();
    try
    {
      rth.begin();
      RoiFileSystem rfs = new RoiFileSystem(sessionController);
      // Moving from the temporary folder to the chosen document folder needs the PDF to still be
      // in the temporary folder, which holds because save runs after the other steps.
      rfs.move(formLetterCreateBean.getTmpFolder(), formLetterCreateBean.getActDocFolder(), fileObject);
      // The moved PDF takes the target folder's ACL, and its expiry is cleared so the seven-day
      // date set at creation no longer applies.
      fileObject.leaveAcl(formLetterCreateBean.getActDocFolder().getAcl(), null);
      fileObject.setExpirationDate(null);
      rth.end();
      rth = null;
      // fill saveItemList for labels
      if (formLetterCreateBean.getLabelsSave())
      {
        // Only successfully moved addresses reach the save label list; a failed move jumps to the
        // catch before this point.
        formLetterCreateBean.getLabelsSaveItemList().add(itemList.get(0));
      }
    }
    catch (Exception e)
    {
      logFileBean.setException(e);
      writeLogFile();
      return false;
    }
    finally
    {
      // Unlike the other handlers, an exception from abort() here is not caught and leaves save
      // through its throws clause.
      if (rth != null)
      {
        rth.abort();
      }
    }
    return true;
  }

  /**
   * Helper method to parse the text
   * 
   * @param text
   *          This is the text to be parsed
   * @return This returns the parsed text
   */
  private String parseFormLetterText(InputStream text)
  {
    // Stream variant: reads the whole text into a string, then applies the same placeholder
    // replacement.
    StringUtils su = new StringUtils();
    return parseFormLetterText(su.streamToString(text));
  }

  /**
   * Replaces every ${Key} in text with the matching address value, where Key is the addressData
   * key with the template field prefix removed; keys without that prefix are used as they are.
   */
  private String parseFormLetterText(String text)
  {
    String subfix = "com\\.sun\\.star\\.text\\.fieldmaster\\.User\\.";
    // Each entry is applied once; any values that are not strings make the cast below throw, and
    // the caller's catch then logs it.
    Enumeration keyEnum = addressData.keys();
    while (keyEnum.hasMoreElements())
    {
      String key = (String) keyEnum.nextElement();
      String value = (String) addressData.get(key);
      key = key.replaceAll(subfix, "");
      // replaceAll treats backslash and dollar in the replacement as special, so both are escaped
      // first: a value A$B becomes A\$B, and the replacement then writes A$B literally.
      value = value.replaceAll("\\\\", "\\\\\\\\");
      value = value.replaceAll("\\$", "\\\\\\$");
      // Example: key "com.sun.star.text.fieldmaster.User.Name" with value "Smith" turns "Dear
      // ${Name}" into "Dear Smith"; placeholders without a matching key stay in the text.
      text = text.replaceAll("\\$\\{" + key + "\\}", value);
    }
    return text;
  }

  /**
   * Helper-method to write the text into the logfile
   */
  private void writeLogFile()
  {
    // The log block is written inside its own transaction, so it is stored even when the step
    // being logged has already aborted its own transaction.
    RoiTransactionHandler rth = new RoiTransactionHandler();
    try
    {
      rth.begin();
      WebContext webContext = WebContext.getInstance(request);
      WebResourcesProperties wrp = WebResourcesProperties.getInstance();
      StringUtils su = new StringUtils();
      // The log file object's current content is read in full, the block is appended, and the
      // whole text is written back, so each call adds to the content that is already there.
      StringBuffer logFileContent = new StringBuffer(su.streamToString(logFile.getContentStream()));
      // All labels come from the resource bundle in the request locale; yes, no, finished, failed
      // and duplicated get a leading space so they follow the label directly.
      String status = wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Status");
      String yes = " " + wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Yes");
      String no = " " + wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.No");
      String finished = " " + wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Finished");
      String failed = " " + wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Failed");
      String duplicated = " " + wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Duplicated");
      // write heading
      logFileContent.append("\n\n");
      // Heading format: "<letter no>. <display name> (<At> <date>):", then one line per step.
      logFileContent.append(logFileBean.getAddressNumber() + ". ");
      logFileContent.append(logFileBean.getAddressName() + " (");
      logFileContent.append(wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.At"));
      logFileContent.append(" " + new Date().toString() + "):\n");
      // write status of every action
      logFileContent.append("  " + wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.EMail"));
      logFileContent.append(logFileBean.getEMail() ? yes : no);
      // Status is shown only for a step that was active; "duplicated" appears only for an inactive
      // e-mail or fax step that the helper reported as duplicated.
      if (logFileBean.getEMail())
      {
        logFileContent.append(status + (logFileBean.getEMailFailed() ? failed : finished));
      }
      else if (logFileBean.getEMailDuplicated())
      {
        logFileContent.append(status + duplicated);
      }
      logFileContent.append("\n");
      // The e-mail detail section exists only in test mode, where eMail filled these fields
      // instead of creating a mail.
      if (logFileBean.getEMail() && formLetterCreateBean.getTest())
      {
        // write headings
        String from = wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.From");
        String to = wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.To");
        String cc = wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Cc");
        String bcc = wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Bcc");
        String priority = wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Priority");
        String sensitivity = wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Sensitivity");
        String dispNotificationTo = wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.DispNotificationTo");
        String subject = wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Subject");
        String attachments = wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Attachments");
        String body = wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Body");
        // write e-mail-information
        logFileContent.append("    ----------------------------\n");
        logFileContent.append("    " + from + logFileBean.getEMailFrom() + "\n");
        logFileContent.append("    " + to + logFileBean.getEMailTo() + "\n");
        if (logFileBean.getEMailCC() != null && logFileBean.getEMailCC().length > 0)
        {
          logFileContent.append("    " + cc);
          int len = logFileBean.getEMailCC().length;
          for (int i = 0; i < len; i++)
          {
            // Each CC, BCC and attachment entry is followed by ", ", so the last one on the line
            // also ends with a comma.
            logFileContent.append(logFileBean.getEMailCC()[i] + ", ");
          }
          logFileContent.append("\n");
        }
        if (logFileBean.getEMailBCC() != null && logFileBean.getEMailBCC().length > 0)
        {
          logFileContent.append("    " + bcc);
          int len = logFileBean.getEMailBCC().length;
          for (int i = 0; i < len; i++)
          {
            logFileContent.append(logFileBean.getEMailBCC()[i] + ", ");
          }
          logFileContent.append("\n");
        }
        if (logFileBean.getEMailPriority() != null && logFileBean.getEMailPriority().trim().length() > 0)
        {
          logFileContent.append("    " + priority + logFileBean.getEMailPriority() + "\n");
        }
        if (logFileBean.geteMailSensitivity() != null && logFileBean.geteMailSensitivity().trim().length() > 0)
        {
          logFileContent.append("    " + sensitivity + logFileBean.geteMailSensitivity() + "\n");
        }
        if (logFileBean.getEMailDispositionNotificationTo() != null && logFileBean.getEMailDispositionNotificationTo().trim().length() > 0)
        {
          logFileContent.append("    " + dispNotificationTo + logFileBean.getEMailDispositionNotificationTo() + "\n");
        }
        if (logFileBean.getEMailAttachments() != null)
        {
          logFileContent.append("    " + attachments);
          int len = logFileBean.getEMailAttachments().length;
          for (int i = 0; i < len; i++)
          {
            logFileContent.append(logFileBean.getEMailAttachments()[i] + ", ");
          }
          logFileContent.append("\n");
        }
        logFileContent.append("    " + subject + logFileBean.getEMailSubject() + "\n\n");
        logFileContent.append("    " + body + logFileBean.getEMailBody() + "\n");
        logFileContent.append("    ----------------------------\n");
      }
      logFileContent.append("  " + wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Fax"));
      logFileContent.append(logFileBean.getFax() ? yes : no);
      if (logFileBean.getFax())
      {
        logFileContent.append(status + (logFileBean.getFaxFailed() ? failed : finished));
      }
      else if (logFileBean.getFaxDuplicated())
      {
        logFileContent.append(status + duplicated);
      }
      logFileContent.append("\n");
      logFileContent.append("  " + wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Print"));
      logFileContent.append(logFileBean.getPrint() ? yes : no);
      if (logFileBean.getPrint())
      {
        logFileContent.append(status + (logFileBean.getPrintFailed() ? failed : finished));
      }
      logFileContent.append("\n");
      logFileContent.append("  " + wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.Save"));
      logFileContent.append(logFileBean.getSave() ? yes : no);
      if (logFileBean.getSave())
      {
        logFileContent.append(status + (logFileBean.getSaveFailed() ? failed : finished));
      }
      logFileContent.append("\n");
      // The exception's stack trace is printed into a byte buffer and appended, and the run is
      // flagged as having errors, which finishCreateAction copies into the finished bean.
      if (logFileBean.getException() != null)
      {
        logFileContent.append("\n");
        logFileContent.append(wrp.getText(webContext.getLocale(), "valdator.d4w.editmask.addressformletter.logfile.ExceptionOccurred"));
        ByteArrayOutputStream os = null;
        PrintStream ps = null;
        try
        {
          os = new ByteArrayOutputStream();
          ps = new PrintStream(os);
          logFileBean.getException().printStackTrace(ps);
          logFileContent.append(new String(os.toByteArray()));
        }
        catch (Exception e)
        {
          // ignore on purpose
        }
        finally
        {
          if (ps != null)
            ps.close();
          if (os != null)
            os.close();
        }
        // set boolean, that an error has occurred, to use it in
        // FormLetterFinished later on
        if (formLetterCreateBean != null)
        {
          formLetterCreateBean.setHasErrorOccurred(true);
        }
      }
      // Replaces the log file's content with the full new text; failures here are only printed, so
      // logging never breaks the caller's flow.
      logFile.setContent(su.stringToStream(logFileContent.toString()));
      rth.end();
      rth = null;
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
    finally
    {
      try
      {
        if (rth != null)
        {
          rth.abort();
        }
      }
      catch (Exception e)
      {
        // Ignore on purpose
      }
    }
  }

  /**
   * Helper-method to end the creation-process
   * 
   * @param actionForm
   *          This is the actionForm
   * @param mapping
   *          This is the mapping
   * @return This should return an actionForward
   */
  private ActionForward finishCreateAction(D4wAddressFormLetterCreateActionForm actionForm, ActionMapping mapping)
  {
    // Always drops the handled address first; the remaining size decides whether the next address
    // is shown or the run is finished.
    ActionForward actionForward = null;
    // remove address-object from the list
    if (itemList != null && itemList.size() > 0)
    {
      itemList.remove(0);
    }
    // check if there are more addresses to html-mask or to finished-mask
    if (itemList != null && itemList.size() > 0)
    {
      // The bean id stays the same and the letter number goes up by one, so the next request finds
      // the same session bean and logs the next number.
      actionForm.setFormLetterCreateBeanId(actionForm.getFormLetterCreateBeanId());
      actionForm.setFormLetterNo(actionForm.getFormLetterNo() + 1);
      try
      {
        // The next address's display name is shown on the create mask; if reading it fails, the
        // previous name is kept.
        actionForm.setAddressName(((GlobalObjectClientBean) itemList.get(0)).getDisplayName());
      }
      catch (Exception e)
      {
        // ignore on purpose
      }
      // save formLetterCreateBean in Session
      WebHelper.getSession(request).setAttribute(actionForm.getFormLetterCreateBeanId(), formLetterCreateBean);
      actionForward = mapping.findForward("showAddressFormLetterCreate");
    }
    else
    {
      // End of the run: each label list that is enabled and non-null is exported as CSV, moved
      // from the user's temporary folder into the document folder, given that folder's ACL and no
      // expiry.
      if (formLetterCreateBean != null)
      {
        // write labels to file-objects
        AddressExportCsv addressExport = new AddressExportCsv();
        RoiFileSystem rfs = new RoiFileSystem(sessionController);
        RoiTransactionHandler rth = new RoiTransactionHandler();
        try
        {
          rth.begin();
          FolderObjectClientBean userTmpFolder = sessionController.getLoginUser().getPrimrayUserProfile().getTmpFolder();
          // print labels
          if (formLetterCreateBean.getLabelsPrint() && formLetterCreateBean.getLabelsPrintItemList() != null)
          {
            GlobalObjectClientBean go = addressExport.exportAsFile(formLetterCreateBean.getLabelsPrintItemList(), request,
                sessionController);
            rfs.move(userTmpFolder, formLetterCreateBean.getActDocFolder(), go);
            go.leaveAcl(formLetterCreateBean.getActDocFolder().getAcl(), null);
            go.setExpirationDate(null);
            // The exported files get fixed names, so a later run in the same folder produces
            // objects with the same names.
            go.setName("PrintLabels.csv");
          }
          // save labels
          if (formLetterCreateBean.getLabelsSave() && formLetterCreateBean.getLabelsSaveItemList() != null)
          {
            GlobalObjectClientBean go = addressExport.exportAsFile(formLetterCreateBean.getLabelsSaveItemList(), request,
                sessionController);
            rfs.move(userTmpFolder, formLetterCreateBean.getActDocFolder(), go);
            go.leaveAcl(formLetterCreateBean.getActDocFolder().getAcl(), null);
            go.setExpirationDate(null);
            go.setName("SaveLabels.csv");
          }
          // Both label files are committed together; if either one fails, the transaction is
          // aborted in finally, and the error is only printed.
          rth.end();
          rth = null;
        }
        catch (Exception e)
        {
          e.printStackTrace(System.err);
        }
        finally
        {
          try
          {
            if (rth != null)
            {
              rth.abort();
            }
          }
          catch (Exception e)
          {
            // Ignore on purpose
          }
        }
      }
      FormLetterFinishedBean finishedBean = new FormLetterFinishedBean();
      if (formLetterCreateBean != null)
      {
        // The finished mask learns from the bean whether writeLogFile recorded any exception
        // during the run.
        finishedBean.setHasErrorOccurred(formLetterCreateBean.getHasErrorOccurred());
      }
      try
      {
        // The log file id lets the finished mask link to the log; if logFile is null the id stays
        // unset.
        finishedBean.setLogFileId(logFile.getId());
      }
      catch (Exception e)
      {
        // ignore on purpose
      }
      // The run's bean is removed from the session, so the finished page cannot be followed by
      // another create request using the same id.
      WebHelper.getSession(request).removeAttribute(actionForm.getFormLetterCreateBeanId());
      request.setAttribute("FormLetterFinishedBean", finishedBean);
      actionForward = mapping.findForward("showAddressFormLetterFinished");
    }
    return actionForward;
  }
}
