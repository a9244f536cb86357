/*
 * Saves a mail composed in the web edit mask, either as a draft or for sending, depending on the
 * form's "action" attribute. preSaveTabValues sets the mail attributes on a
 * MailObjectSessionFacade and creates or updates the mail object. It then creates or updates the
 * plain-text body through a MailDocumentObjectSessionFacade, links replied-to mails and brings
 * attachments in line with the form's file list. Afterwards it deletes or adjusts the earlier
 * draft, or generates RFC822 output for a new draft. It finally places a CloseTabInfoBean on the
 * request; postSaveTabValues does nothing.
 */
package valdator.roiwebui.editmasks.mailobject.actions;

import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.agents.mail.SendMail;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.AttachmentsRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailBodyRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueBoolean;
import valdator.roi.ejb.common.AttributeValueString;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MailDocumentObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MailObjectSessionFacade;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;
import valdator.roiwebui.editmasks.mailobject.common.MailObjectHelper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * MailObjectMainTabSaveAction save the MailObjectMainTabMask values.
 */
public class MailObjectMainTabSaveAction implements EditMaskSaveActionInterface
{
  /**
   * Does the whole save before the generic save step and always returns null, so it never
   * redirects itself; the tab is closed through the request attribute set at the end.
   */
  @Override
  public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
      HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
  {
    ActionForward actionForward = null;
    boolean isDraft = false;
    MailObjectSessionFacade mosf = new MailObjectSessionFacade(sessionController);
    MailDocumentObjectSessionFacade mdosf = new MailDocumentObjectSessionFacade(sessionController);
    mosf.setWithTransaction(true);
    boolean sendMail = true; // if parameter action = save-> mail not sended
    String toBoxPath = "";
    // Only the value "save" produces a draft in "/Mail/Drafts"; every other action value sends
    // through "/Mail/outbox".
    if (actionForm.getAttribute("action").equals("save"))
    {
      sendMail = false;
      toBoxPath = "/Mail/Drafts";
      isDraft = true;
    }
    else
    {
      toBoxPath = "/Mail/outbox";
    }
    boolean create = true;
    MailObjectClientBean oldMail = null;
    // Only the first id of the comma-separated list is used, so "42,43" loads object 42 as the
    // previous mail.
    if (actionForm.getObjectIds() != null)
    {
      StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
      String objectId = st.nextElement().toString();
      oldMail = (MailObjectClientBean) sessionController.getGlobalObjectById(new Long(objectId));
    }
    // The existing mail is updated in place only when saving again and its status is "drafts" or
    // "error"; sending such a mail creates a new mail object in the outbox instead, and the old
    // draft is handled near the end.
    if ((oldMail != null) && (sendMail == false)
        && (oldMail.getMailStatus().equals("drafts") || oldMail.getMailStatus().equals("error"))) // edit
      // existing
      // draft
    {
      mosf.setGlobalObject(oldMail);
      create = false;
    }
    else
    { // new and send->drafts, new and edit draft -> send
      // The target folder is the login user's home folder path with the box suffix appended, for
      // example the home path followed by "/Mail/Drafts".
      String fullToBoxPath = sessionController.getLoginUser().getPrimrayUserProfile().getHomeFolder().getAnyFolderPath()
          + toBoxPath;
      mosf.setDestinationFolder((FolderObjectClientBean) sessionController.findGlobalObjectByPath(fullToBoxPath));
    }
    if (sendMail)
    {
      mosf.setAttribute("MAILSTATUS", "outbox");
      mosf.setAttribute("DRAFT", new AttributeValueBoolean(false));
    }
    else
    {
      mosf.setAttribute("MAILSTATUS", "drafts");
      mosf.setAttribute("DRAFT", new AttributeValueBoolean(true));
    }
    // The name contains the "$$ID$$" token together with setNameWithId(true); for subject "Report"
    // the string "Report_$$ID$$.eml" is passed through strReplaceToFilename.
    mosf.setNameWithId(true);
    StringUtils su = new StringUtils();
    mosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, su.strReplaceToFilename(((String) actionForm.getAttribute("subject"))
      + "_" + "$$ID$$" + ".eml"));
    String[] fromAddress = new String[1];
    String mailOwnerName = sessionController.getLoginUser().getInfoUserProfile().getFullName();
    if ((mailOwnerName != null) && (!mailOwnerName.equals("")))
      fromAddress[0] = mailOwnerName + " <" + (String) actionForm.getAttribute("fromAddress") + ">";
    else
      fromAddress[0] = (String) actionForm.getAttribute("fromAddress");
    mosf.setAttribute("FROMADDRESS", fromAddress);
    MailObjectHelper moHelper = new MailObjectHelper();
    mosf.setAttribute("TOADDRESS", moHelper.generateToAddresses((String) actionForm.getAttribute("toAddress"), sessionController));
    mosf.setAttribute("CCADDRESS", moHelper.generateToAddresses((String) actionForm.getAttribute("ccAddress"), sessionController));
    mosf.setAttribute("BCCADDRESS", moHelper.generateToAddresses((String) actionForm.getAttribute("bccAddress"), sessionController));
    mosf.setAttribute("SUBJECT", (String) actionForm.getAttribute("subject"));
    // A read notification is requested to the same composed sender value; any other value stores
    // an empty string to clear a previous request.
    if ((actionForm.getAttribute("withNotify") != null) && (actionForm.getAttribute("withNotify").equals("true")))
      mosf.setAttribute("DISPOSITIONNOTIFICATIONTO", fromAddress[0]);
    else
      mosf.setAttribute("DISPOSITIONNOTIFICATIONTO", "");
    String priority = (String) actionForm.getAttribute("priority");
    // A null priority or "normal" in any letter case is stored as empty, so only non-default
    // values are kept; sensitivity below follows the same rule.
    if ((priority != null) && (!priority.equalsIgnoreCase("normal")))
      mosf.setAttribute("PRIORITY", priority);
    else
      mosf.setAttribute("PRIORITY", "");
    String sensitivity = (String) actionForm.getAttribute("sensitivity");
    if ((sensitivity != null) && (!sensitivity.equalsIgnoreCase("normal")))
      mosf.setAttribute("SENSITIVITY", sensitivity);
    else
      mosf.setAttribute("SENSITIVITY", "");
    SuperObjectClientBean[] inReplyToMails = null;
    String inReplyTo = (String) actionForm.getAttribute("inReplyTo");
    // The original mail is looked up by its RFC822MESSAGEID only when sending; a failed lookup is
    // swallowed and leaves inReplyToMails null, so no reply linking happens, while the reply
    // header is still stored.
    if ((inReplyTo != null) && (inReplyTo.length() > 0))
    {
      if (sendMail == true)
      {
        try
        {
          inReplyToMails = sessionController.getSuperObjectByAttribute(sessionController, "RFC822MESSAGEID", inReplyTo, false,
            sessionController.getClassObject(MailObjectClientBean.CLASS_NAME));
        }
        catch (Exception e)
        {
          // no mail found!
        }
      }
      mosf.setAttribute("INREPLAYTO", inReplyTo);
    }
    MailObjectClientBean mailObject = null;
    if (create)
      mailObject = (MailObjectClientBean) mosf.create();
    else
      mailObject = (MailObjectClientBean) mosf.update();
    mdosf.setWithTransaction(true);
    boolean createBody = true;
    // Reuses the first body whose MIME type is text/plain (case-insensitive); without one,
    // createBody stays true and a new body document is created and linked below.
    GlobalObjectClientBean[] mailBodies = mailObject.getMailBodies();
    MailDocumentObjectClientBean mailTextBody = null;
    if (mailBodies != null)
    {
      int bodyLen = mailBodies.length;
      for (int i = 0; i < bodyLen; i++)
      {
        if (((MailDocumentObjectClientBean) mailBodies[i]).getFormat().getMimeType().equalsIgnoreCase("text/plain"))
        {
          mailTextBody = (MailDocumentObjectClientBean) mailBodies[i];
          mdosf.setGlobalObject(mailTextBody);
          createBody = false;
          break;
        }
      }
    }
    String body = (String) actionForm.getAttribute("text");
    // The footer file is appended only when sending, so saved drafts keep the text without it.
    if (sendMail)
    {
      RoiWebUIHelper webUIHelper = new RoiWebUIHelper();
      FileObjectClientBean messageObject = webUIHelper.findFileObjectInFolderWithLanguage(sessionController,
        "/valdator/roi/MailFooter", request);
      if (messageObject != null)
      {
        body = body + su.streamToString(messageObject.getContentStream());
      }
    }
    mdosf.setContentStream(StringConverterUtils.toStream(body));
    mdosf.setNameWithId(true);
    String fileName = "(Text) " + "$$ID$$" + ".txt";
    mdosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, fileName);
    // The body document receives the mail's access control list so both are protected alike.
    mdosf.setAccessControlList(mailObject.getAcl());
    MailDocumentObjectClientBean mdocb = null;
    if (createBody == true)
    {
      mdocb = (MailDocumentObjectClientBean) mdosf.create();
      // Only a newly created body needs the mail-body relationship; a reused body is already
      // linked.
      mailObject.addRelationship(mdocb, new MailBodyRelationObjectClientBeanDefinition(sessionController));
    }
    else
    {
      mdocb = (MailDocumentObjectClientBean) mdosf.update();
    }
    // Each original mail found by message id gets an attachments relationship to the new mail and,
    // if the access check with 2L passes, is flagged ANSWERED with the "doNotEA" option; a failed
    // update is printed and does not stop the save.
    if (inReplyToMails != null)
    {
      int irtmLen = inReplyToMails.length;
      for (int i = 0; i < irtmLen; i++)
      {
        MailObjectClientBean inReplyToMail = (MailObjectClientBean) inReplyToMails[i];
        inReplyToMail.addRelationship(mailObject, new AttachmentsRelationObjectClientBeanDefinition(sessionController));
        if (inReplyToMail.checkEffectiveAccess(2L))
        {
          try
          {
            // set flag answered
            SuperObjectClientBeanDefinition irtmDef = inReplyToMail.getNewDefinition(sessionController);
            irtmDef.setSystemOption("doNotEA", "true");
            irtmDef.setAttribute("ANSWERED", AttributeValue.newAttributeValueObject(true));
            inReplyToMail.update(irtmDef);
          }
          catch (Exception e)
          {
            e.printStackTrace(System.err);
          }
        }
      }
    }
    // Starts with the ids of every attachment currently on the mail; ids still present in the form
    // are removed below, and whatever remains is deleted.
    GlobalObjectClientBean[] alreadyAttachedObjects = mailObject.getMailAttachments();
    Hashtable alreadyAttached = new Hashtable();
    if (alreadyAttachedObjects != null)
    {
      int alreadyAttachedLen = alreadyAttachedObjects.length;
      for (int i = 0; i < alreadyAttachedLen; i++)
      {
        alreadyAttached.put("" + alreadyAttachedObjects[i].getId(), "");
      }
    }
    // The file list is split on "$//$"; in each entry the id is taken with getStringFromPos at
    // position 1 of the "||"-separated fields.
    String[] sArr = su.getStringArrayFromString((String) actionForm.getAttribute("fileList"), "$//$");
    int lenS = sArr.length;
    for (int i = 0; i < lenS; i++)
    {
      String element = sArr[i];
      String attaId = su.getStringFromPos(element, "||", 1);
      // An id of "-1" is never attached; an id already on the mail is dropped from the table so it
      // survives, and any other id is loaded and attached.
      if (!attaId.equals("-1") && (!alreadyAttached.containsKey(attaId)))
      {
        GlobalObjectClientBean attachmentObject = sessionController.getGlobalObjectById(new Long(attaId));
        mailObject.addMailAttachment(attachmentObject);
      }
      else if (alreadyAttached.containsKey(attaId))
        alreadyAttached.remove(attaId);
    }
    // remove attachments which were removed during edit mode
    if (mailObject != null)
    {
      // Remaining ids were removed by the user during editing; each is deleted with the mail
      // passed as parentFolderOfDeleteObject.
      Enumeration enumer = alreadyAttached.keys();
      while (enumer.hasMoreElements())
      {
        String id = (String) enumer.nextElement();
        GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(new Long(id));
        SuperObjectClientBeanDefinition def = gocb.getDefinition(sessionController);
        def.setSystemOption("parentFolderOfDeleteObject", mailObject);
        gocb.delete(def);
      }
    }
    // The "DeleteDrafts" application profile decides whether a sent draft is removed; without a
    // profile the default "true" applies, and any other value keeps the draft.
    AppUserProfileObjectClientBean aupocb = sessionController.getLoginUser().
            getApplicationUserProfile("webui","valdator.roiwebui.DeleteDrafts");
    String deleteDrafts="true"; // default
    if (aupocb != null)
      deleteDrafts = aupocb.getAppValue(); 
    
    // When a former draft or error mail has been sent, it is deleted from each folder path found
    // under the Drafts folder, using the second-to-last path element as the parent of the
    // deletion.
    if (sendMail && oldMail != null && deleteDrafts.equals("true") && (oldMail.getMailStatus().equals("drafts") || oldMail.getMailStatus().equals("error")))
    {
    	// delete mail from draft folder
    	String draftsBoxPath = sessionController.getLoginUser().getPrimrayUserProfile().getHomeFolder().getAnyFolderPath()
        + "/Mail/Drafts";
    	Long draftsFolderId = sessionController.findGlobalObjectByPath(draftsBoxPath).getId();
    	Hashtable parentsHash = oldMail.getAllFolderPathObjects(draftsFolderId);
    	RoiTransactionHandler rth=new RoiTransactionHandler();
       // rth is set to null after end(), so the finally block aborts the transaction only when
       // begin, a delete or end threw.
       try
       {
         rth.begin();
	    	Enumeration parentsEnum = parentsHash.elements();
	    	while (parentsEnum.hasMoreElements())
	    	{
	    		Vector pathPieces = (Vector)parentsEnum.nextElement();
	    		int pathLen = pathPieces.size();
	        SuperObjectClientBeanDefinition def = oldMail.getDefinition(sessionController);
	        GlobalObjectClientBean folderObject = (GlobalObjectClientBean)pathPieces.get(pathLen-2);
	        def.setSystemOption("parentFolderOfDeleteObject", folderObject);
	        oldMail.delete(def);
	      }
         rth.end();
         rth=null;
       }
       catch (Exception e)
       {
         e.printStackTrace(System.err);
       }
       finally
       {
         if (rth!=null)
           rth.abort();
       }
     }
    else if (sendMail && oldMail != null && oldMail.getMailStatus().equals("drafts"))
    {
      RoiTransactionHandler rth=new RoiTransactionHandler();
      try
      {
        rth.begin();
        oldMail.setAttribute("INREPLAYTO",new AttributeValueString(null));
        rth.end();
        rth=null;
      }
      catch (Exception e)
      {
        e.printStackTrace(System.err);
      }
      finally
      {
        if (rth!=null)
          rth.abort();
      }
    }
    else if (isDraft) //save as draft 
    {
      RoiTransactionHandler rth=new RoiTransactionHandler();
      try
      {
        rth.begin();
      	SendMail sm = new SendMail(sessionController);
      	sm.generateRFC822(mailObject);
        rth.end();
        rth=null;
      }
      catch (Exception e)
      {
        e.printStackTrace(System.err);
      }
      finally
      {
        if (rth!=null)
          rth.abort();
      }
    }
    // After a draft save the form switches to edit mode on the saved mail's id and forwards to
    // MailObjectEditMask, so a later save updates this draft instead of creating a new one.
    if (sendMail == false)
    { // save to draft
      actionForm.setAttribute("action", "edit"); // new mail is now edit
      actionForm.setObjectIds("" + mailObject.getId());
      editMaskContext.setAttribute("ForwardToMask","MailObjectEditMask");
    }
    // afterwards close this tab
    CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
    // Both the draft and the send path close the current tab and ask the portal tab to refresh.
    closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
    closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
    closeTabInfo.setRefresh(true);
    request.setAttribute("CloseTabInfoBean", closeTabInfo);
    return actionForward;
  }

  @Override
  public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
      HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
  {
    // All work is done in preSaveTabValues, so nothing remains after the save.
    return null;
  }

}
