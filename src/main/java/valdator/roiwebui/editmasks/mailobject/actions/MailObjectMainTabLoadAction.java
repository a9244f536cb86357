/*
 * Fills the main tab of the mail edit mask before it is shown. The user needs the "NewMail"
 * identifier and at least one sender address, and a default footer may be chosen from the sender
 * marked as default. If object ids are given, the value of "action" picks how recipients, subject,
 * body and attachments are copied from the first selected mail or from the selected objects.
 * Otherwise a toAddress string with "?" and "&" parameters is split into form fields.
 * preLoadTabValues sets the webContext and wrp fields, which generateNewBody later reads, so that
 * method depends on preLoadTabValues having run first on the same instance.
 */
package valdator.roiwebui.editmasks.mailobject.actions;

import valdator.commons.string.StringUtils;
import valdator.commons.system.SystemProperties;
import valdator.roi.common.beans.SenderAddressBean;
import valdator.roi.common.utils.MailUtils;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.lucene.common.RoiHtml2Text;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.editmasks.mailobject.beans.AttachmentEntryBean;
import valdator.roiwebui.editmasks.mailobject.common.MailObjectHelper;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.webcomponents.common.WebContext;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MailObjectMainTabLoadAction implements EditMaskLoadActionInterface {
    /**
     * Instance state set at the start of each preLoadTabValues call and read by generateNewBody
     * for the locale and localized labels.
     */
    WebContext webContext       			= null;
	  WebResourcesProperties wrp          = null;	
		
	public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping )	throws Exception {
		
		ActionForward actionForward = null;
		
    webContext = WebContext.getInstance(request);
	  wrp = WebResourcesProperties.getInstance();
	  WebHelper webHelper = new WebHelper();
		
    ParameterAccessIdentifierHelper paiHelper = ParameterAccessIdentifierHelper.getInstance(request);
    // Without the "NewMail" identifier a message box forward is returned at once, before anything
    // is written to the form.
    if (!paiHelper.getHasIdentifier("NewMail")){
      MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
      return msgBoxHelper.showActualFrameMsgBox("valdator.roiwebui.editmask.mailobject.NotAllowedToSendMails");
    }
		
    // Read only inside the object-ids branch, where it is compared with equals, so it must be
    // non-null whenever object ids are given.
    String mailAction = (String)actionForm.getAttribute("action");
		
    MailUtils mailUtils = new MailUtils(sessionController);
    ArrayList senderAddresseList = mailUtils.getAllSenderAddresses();
    String footerText = "";
    String footerSpace="";
    // An empty sender list skips everything below and ends in the "NoSenderAddresses" message box
    // in the final else.
    if (senderAddresseList.size() > 0){
      actionForm.setAttribute("fromAddressList", senderAddresseList);
		
    	  // look whats in the userprofile	       	  
		    AppUserProfileObjectClientBean aupocb =	sessionController.getLoginUser().getApplicationUserProfile("webui", "valdator.roiwebui.AppendMailFooter");
       
        // defaultwert ist true also immer an haengen
		    String appendFooter = "true";
       
		    // With no stored profile value the footer is appended by default; any stored value
		    // other than exactly "true" (for example "True" or "false") turns it off.
		    if(aupocb != null) {
		 		  appendFooter = aupocb.getAppValue();
  		  }
         
		    if(appendFooter.equals("true"))	{		       
        	  // loop through senderadresses und finde default adresse
        	  int len= senderAddresseList.size();
        	  // The loop does not stop at the first match, so if several senders are flagged as
        	  // default, the last one's footer wins. A blank or null footer leaves both footerText
        	  // and footerSpace empty. A footer such as "Regards" gives footerSpace "\n\n", so
        	  // replies start with "Regards\n\n" followed by the quoted original.
        	  for (int i = 0; i < len; i++) {
              SenderAddressBean sab = (SenderAddressBean)senderAddresseList.get(i);
                if (sab.isDefaultFromAddress())	{
                  MailObjectAppendFooterAction m = new MailObjectAppendFooterAction();
                  footerText = m.getFooterText(sessionController, sab.getFromAddress(), false);
                  if(footerText == null || footerText.trim().length() == 0){
                    footerText = "";
                    footerSpace= "";
                  }else{
	                  footerSpace="\n\n";
                  }
                }             
        	   } // for
           }	
        // Default body is just the footer; the branches below overwrite "text" as needed.
        actionForm.setAttribute("text", footerText);		

        // reply or forward
        if (actionForm.getObjectIds() != null && !actionForm.getObjectIds().equals("0")){
          ArrayList objectList     = new ArrayList();   // alle attachments
          ArrayList mailObjectList = new ArrayList();   // nur mails
				
          // Ids are separated by commas and each token is parsed with new Long, so a non-numeric
          // token throws NumberFormatException to the caller. One object can land in both lists:
          // in mailObjectList if it is a mail, and in objectList if the session controller accepts
          // it as a legal attachment.
          StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
          int objLen = st.countTokens();
          for (int i = 0; i < objLen; i++) {
            GlobalObjectClientBean go = sessionController.getGlobalObjectById( new Long(st.nextToken()) );
            if (go instanceof MailObjectClientBean)	{
        	    mailObjectList.add(go);
	          }	
            if (sessionController.isLegalMailAttachment(go)) {
        	    objectList.add(go);
            }	
          } // for
				
          // Only the first selected mail is used by the edit, reply, replyAll and forward
          // branches; the other mails are ignored there.
          MailObjectClientBean mailObject = null;
          if (mailObjectList != null && mailObjectList.size() > 0)
          {
            mailObject = (MailObjectClientBean)mailObjectList.get(0);
          }
				
				
          // sendAsMail attaches every legal attachment from the selection, each shown under its
          // display name, and keeps the footer-only body.
          if (mailAction.equals("sendAsMail"))
          {
            //objectId als Attachment setzen
            if(objectList != null && objectList.size()>0) {
              ArrayList attachmentList = new ArrayList();
              int len = objectList.size();
              for (int i = 0; i < len; i++) {
                // set objectid and visible name
                AttachmentEntryBean attachmentEntry = new AttachmentEntryBean();
                attachmentEntry.setObjectId(((GlobalObjectClientBean)objectList.get(i)).getId());
                attachmentEntry.setName( webHelper.getObjectDisplayName(webContext,(GlobalObjectClientBean)objectList.get(i)));
                attachmentList.add(attachmentEntry);
              }
              actionForm.setAttribute("fileListTemp", attachmentList);
              actionForm.setAttribute("text", footerText);
              
            }
            // objectIds is cleared after sendAsMail, whether or not any attachment was added.
            actionForm.setObjectIds( null );
          } else if (mailAction.equals("edit")) {
            if (mailObject == null){
                    MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                    return msgBoxHelper.showActualFrameMsgBox("valdator.roiwebui.editmask.mailobject.NoMailObject");
            }							
            // Edit copies the mail's own recipients back into the form, joined with "; ", and
            // takes the subject from the mail's display name.
            actionForm.setAttribute("toAddress" , generateStringFromArray(mailObject.getToAddress(),"; ") );
            actionForm.setAttribute("ccAddress" , generateStringFromArray(mailObject.getCcAddress(),"; ") );
            actionForm.setAttribute("bccAddress" , generateStringFromArray(mailObject.getBccAddress(),"; ") );
            actionForm.setAttribute("subject" , webHelper.getObjectDisplayName(webContext, mailObject) );
            
			      actionForm.setAttribute("inReplyTo" , mailObject.getInReplayTo());
			      
			      String mdn = mailObject.getDispositionNotificationTo();
			      // withNotify becomes the string "true" only when the mail has a non-blank
			      // disposition notification address, otherwise "false".
			      boolean notify = (mdn != null &&  mdn.trim().length()>0);
			      actionForm.setAttribute("withNotify", "" + notify);
			      
			      // Priority and sensitivity fall back to "Normal" when the stored value is null
			      // or blank.
			      String priority = "Normal";
			      if (mailObject.getPriority() != null && mailObject.getPriority().trim().length()>0)
			      {
			    	priority = mailObject.getPriority(); 
			      }
			      actionForm.setAttribute("priority", priority);
			      String sensitivity = "Normal";
			      if(mailObject.getSensitivity() != null && mailObject.getSensitivity().trim().length()>0)
			      {
			    	  sensitivity = mailObject.getSensitivity(); 
			      }
			      actionForm.setAttribute("sensitivity", sensitivity);
			      
			      // Edit uses the plain body text without the quoted header and without the
			      // footer.
			      actionForm.setAttribute("text" , generateNewBody(mailObject, false) );
			      
            GlobalObjectClientBean[] mailAttachments = mailObject.getMailAttachments();
            if (mailAttachments != null){
              ArrayList attachmentList = new ArrayList();
              int len = mailAttachments.length;
              for (int i = 0; i < len; i++) {
                // Null attachment entries are skipped, and fileListTemp is set only if at least
                // one entry remains.
                if (mailAttachments[i] != null)	{
                  // set objectid and visible name
                  AttachmentEntryBean attachmentEntry = new AttachmentEntryBean();
                  attachmentEntry.setObjectId(mailAttachments[i].getId());
                  attachmentEntry.setName(webHelper.getObjectDisplayName(webContext, mailAttachments[i]));
                  attachmentList.add(attachmentEntry);
                }
              }
              if(attachmentList.size()>0) {
                actionForm.setAttribute("fileListTemp", attachmentList);
              }
            }
          } else if (mailAction.equals("reply")) {
            if (mailObject == null)
            {
              MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
              return msgBoxHelper.showActualFrameMsgBox("valdator.roiwebui.editmask.mailobject.NoMailObject");
            }
						
            // set toaddress
            String replyToAddress = "";
            // The reply target is the first Reply-To address, else the first From address, else an
            // empty string.
            String[] replyToAddresses = mailObject.getReplayTo();
            if (replyToAddresses != null && replyToAddresses.length > 0)
            {
              replyToAddress = replyToAddresses[0];
            }
            else
            {
              String[] fromAddresses = mailObject.getFromAddress();
              if (fromAddresses != null && fromAddresses.length > 0)
              {
                replyToAddress = fromAddresses[0];
              }
            }
            actionForm.setAttribute("toAddress" , replyToAddress );
						
            actionForm.setAttribute("inReplyTo" , mailObject.getRFC822MessageId());
            actionForm.setAttribute("subject" , wrp.getText(webContext.getLocale(), 
															"valdator.roiwebui.editmask.mailobject.Reply") + 
															webHelper.getObjectDisplayName(webContext, mailObject) );
            // The reply body is footer, then the "\n\n" spacing (if any), then the header block
            // with the quoted original.
            actionForm.setAttribute("text" , footerText + footerSpace +  generateNewBody(mailObject, true) );
          } else if (mailAction.equals("replyAll")) {
            if (mailObject == null)	{
              MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
              return msgBoxHelper.showActualFrameMsgBox("valdator.roiwebui.editmask.mailobject.NoMailObject");
            }
						
            // set toaddress
            Hashtable addressHash = new Hashtable();
						
            String[] toAddresses = mailObject.getToAddress();
            String toAddress = "";
            if (toAddresses != null && toAddresses.length > 0)
            {
              String sep = "";
              int len = toAddresses.length;
              for (int i = 0; i < len; i++) {
                toAddress += sep + toAddresses[i];
			                		sep = "; ";
                // clear address and put to hashtable
                addressHash.put(getMailAddress(toAddresses[i]),"");	                		
              }
            }
            // set cc-addresses
            String[] ccAddresses = mailObject.getCcAddress();
            String ccAddress = "";
            if (ccAddresses != null && ccAddresses.length > 0){
              String sep = "";
              int len = ccAddresses.length;
              for (int i = 0; i < len; i++) {
              	ccAddress += sep + ccAddresses[i];
            		sep = "; ";
                // add address to hashtable
                addressHash.put(getMailAddress(ccAddresses[i]),"");
              }	
            }
						
            // add replyTo to toAddress if this is not already clear sep is the separator between the single addresses
            String replyToAddress = "";
            String[] replyToAddresses = mailObject.getReplayTo();
            if (replyToAddresses != null && replyToAddresses.length > 0)	{
              replyToAddress = replyToAddresses[0];
            }
            else
            {
              String[] fromAddresses = mailObject.getFromAddress();
              if (fromAddresses != null && fromAddresses.length > 0) {
                replyToAddress = fromAddresses[0];
              }
            }				
						
            // The separator is added only when toAddress already holds something, so a mail with
            // no To addresses gets just the reply target.
            if (!addressHash.containsKey(getMailAddress(replyToAddress))) {
                      String sep = "";
                      if (!toAddress.equals(""))
                      {
                              sep = "; ";
                      }
              toAddress += sep + replyToAddress;
            }				
            actionForm.setAttribute("toAddress" , toAddress );
            actionForm.setAttribute("ccAddress" , ccAddress );
            actionForm.setAttribute("inReplyTo" , mailObject.getRFC822MessageId());
            actionForm.setAttribute("subject" , wrp.getText(webContext.getLocale(), 
															"valdator.roiwebui.editmask.mailobject.Reply") + 
															webHelper.getObjectDisplayName(webContext, mailObject) );
            actionForm.setAttribute("text" , footerText + footerSpace +  generateNewBody(mailObject, true) );						
          } else if (mailAction.equals("forward")) {
            if (mailObject == null)
            {
              MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
              return msgBoxHelper.showActualFrameMsgBox("valdator.roiwebui.editmask.mailobject.NoMailObject");
            }
            // Forward prefixes the localized "Forward" text to the subject and sends no
            // recipients.
            actionForm.setAttribute("subject" , wrp.getText(webContext.getLocale(), 
									"valdator.roiwebui.editmask.mailobject.Forward") + 
									webHelper.getObjectDisplayName(webContext, mailObject) );
            actionForm.setAttribute("text" , footerText + footerSpace + generateNewBody(mailObject, true) );
            // The original mail object itself becomes the only attachment, not the attachments it
            // carries.
            ArrayList attachments = new ArrayList();
            AttachmentEntryBean attachmentEntry = new AttachmentEntryBean();
            attachmentEntry.setObjectId(mailObject.getId());
            attachmentEntry.setName(webHelper.getObjectDisplayName(webContext, mailObject));
            attachments.add(attachmentEntry);
            actionForm.setAttribute("fileListTemp", attachments);
          }
        } else {
				
          String toAddress = (String)actionForm.getAttribute("toAddress");
          if (toAddress != null && toAddress.length() > 0){
            MailObjectHelper moHelper = new MailObjectHelper();
			                		
            // Splits on every "?" and "&" character, so a raw "&" inside a value also starts a new
            // token.
            StringTokenizer stt	= new StringTokenizer(toAddress,"?&");								
            toAddress = getNgOsMailAddressString(stt.nextToken());
            actionForm.setAttribute("toAddress", moHelper.generateToAddressesString(toAddress, sessionController));
            actionForm.setAttribute("text", footerText);
			                		
            while (stt.hasMoreElements())	{
              String oneToken = stt.nextToken();
              // Tokens without "=" are ignored. The split limit of 2 keeps any further "=" inside
              // the value. Names are trimmed and lowercased, so "Subject=Hi" sets attribute
              // "subject" to "Hi".
              if(oneToken.indexOf("=") != -1)	{
                String [] nv = oneToken.split("=", 2);	                				
                String name = nv[0].trim().toLowerCase();
                String value = URLDecoder.decode(nv[1]);
                // "body" maps to "text" and so replaces the footer-only default, while cc and bcc
                // get the same comma-to-semicolon conversion and address string generation as the
                // To list.
                if(name.equals("body")) {
                  name = "text";
                } else if (name.equals("cc")){
                  name = "ccAddress";
                  value = getNgOsMailAddressString(value);
                  value = moHelper.generateToAddressesString(value, sessionController);
                } else if (name.equals("bcc")){
                  name = "bccAddress";
                  value = getNgOsMailAddressString(value);
                  value = moHelper.generateToAddressesString(value, sessionController);
                }
                actionForm.setAttribute( name, value);
              }
            } // while
          }
        }
      } else {
		    MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
		    return msgBoxHelper.showActualFrameMsgBox("valdator.roiwebui.editmask.mailobject.NoSenderAddresses");
      }
			// Null on the normal path, so the edit mask continues loading with the filled form.
			return actionForward;
	}
	
	/**
	 * No work after loading; always returns a null forward.
	 */
	public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping ) throws Exception {
		ActionForward actionForward = null;
		return actionForward;
	}
	
	/**
	 * Builds text from the mail's best body part, or "" when there is none. For a non-plain part,
	 * only the span from "<body" up to "</body>" is kept, found case-insensitively, and only when
	 * both are present. Line-ending markup is replaced by a marker, the markup is converted to
	 * text, and the marker is then turned back into newlines. With replyOrForward true, the result
	 * is prefixed by a localized header and every line is quoted with "> ".
	 */
	private String generateNewBody(MailObjectClientBean mailObject, boolean replyOrForward) throws Exception	{
		MailDocumentObjectClientBean mailBody = (MailDocumentObjectClientBean)mailObject.getBestBodyPart();
		String text = "";
		if (mailBody != null)	{
			text = mailBody.getContentString();
		}
		
	      // was  mime type nicht text/plain
	    if(mailBody != null && !mailBody.getFormat().getMimeType().equalsIgnoreCase("text/plain")){

			int beginIndex = text.toLowerCase().indexOf("<body");
			int endIndex = text.toLowerCase().indexOf("</body>");
			
			if ( beginIndex != -1 && endIndex != -1) {
				text = text.substring(beginIndex, endIndex);
			}
		    StringUtils su = new StringUtils();
		    
		    // Newlines in the source are removed first, so that line breaks in the result come
		    // only from br, opening p, </div> and </tr> tags.
		    text = su.strReplace(text, "\n","");
			
		    Pattern p = Pattern.compile("<br\\s*/?>",Pattern.CASE_INSENSITIVE);
	      	Matcher m = p.matcher(text);
			text = m.replaceAll("%%return%%");
			
		    p = Pattern.compile("<p[^>]*>",Pattern.CASE_INSENSITIVE);
	      	m = p.matcher(text);
			text = m.replaceAll("%%return%%");
			
			text = su.str(text,"</div>","%%return%%");
			text = su.str(text,"</tr>","%%return%%");
		   RoiHtml2Text parser = new RoiHtml2Text();
		   StringReader reader = new StringReader(text);
		   parser.parse(reader, SystemProperties.getCharsetName());
		   reader.close();
		   text = parser.getText();
		   // Restores the markers as real newlines after the markup has been converted to text.
		   text = su.strReplace(text, "%%return%%","\n");
		
	    }		    
		
		// Edit asks for the raw text only, without header or quoting.
		if (!replyOrForward)
		{
			return text;
		}
		
		WebHelper webHelper = new WebHelper();
		
		StringBuffer buffer = new  StringBuffer();
		
		StringReader s = new StringReader( text );
		BufferedReader br = new BufferedReader( s );
	    
	    String contentLine;

	    // Two empty lines separate the header from whatever precedes it (the footer, in replies
	    // and forwards).
	    buffer.append("\n");
	    buffer.append("\n");

	    buffer.append(wrp.getText(webContext.getLocale(), "valdator.roiwebui.editmask.mailobject.OriginalMsg"));
	  
	    String[] fromAddresses = mailObject.getFromAddress();
	    String fromAddress = "";
	    if (fromAddresses != null && fromAddresses.length > 0) {
	      fromAddress = fromAddresses[0];
	    }
	    buffer.append(wrp.getText(webContext.getLocale(), "valdator.roiwebui.editmask.mailobject.From")
				 	  + " " +  fromAddress + "\n");
	  	 
	    // To and Cc lines are written only when the mail has such addresses; From is always
	    // written, and is empty if the mail has no sender.
	    if (mailObject.getToAddress() != null && mailObject.getToAddress().length > 0) {    
	    	buffer.append(wrp.getText(webContext.getLocale(), "valdator.roiwebui.editmask.mailobject.To")
		 			+ " " +  generateStringFromArray(mailObject.getToAddress(), ", ") + "\n");
	    }
	    
	    if (mailObject.getCcAddress() != null && mailObject.getCcAddress().length > 0) {    
	    	buffer.append(wrp.getText(webContext.getLocale(), "valdator.roiwebui.editmask.mailobject.Cc")
			 			+ " " +  generateStringFromArray(mailObject.getCcAddress(), ", ") + "\n");
	    }
	    
	    // The create date is written with its toString form, not formatted for the locale, and
	    // must not be null.
	    buffer.append(wrp.getText(webContext.getLocale(), "valdator.roiwebui.editmask.mailobject.Date")
	     		+ " " +  mailObject.getCreateDate().toString() + "\n");
	    
	    buffer.append(wrp.getText(webContext.getLocale(), "valdator.roiwebui.editmask.mailobject.Subject")
	     		+ " " +  webHelper.getObjectDisplayName(webContext, mailObject) + "\n");
	
	    buffer.append("---------------------------------------\n");
	
		// Each body line gets "> " in front, so "Hi\nBye" becomes "> Hi\n> Bye\n".
		while( ( contentLine = br.readLine() ) != null )
		{
			buffer.append( "> " );
			buffer.append( contentLine );
			buffer.append( "\n" );
		}		    	
		return buffer.toString();
	}
	
    /**
     * Joins the entries with the separator between them and returns "" for a null array; for
     * example {"a","b"} with "; " gives "a; b".
     */
    private String generateStringFromArray(String[] arr, String seperator)
    {
            String str = "";
            String sep = "";
			if (arr != null) {
				int len = arr.length;
				for (int i = 0; i < len; i++)
				{
					str += sep + arr[i];
					sep = seperator;
				}
			}			
            return str;
    }

    /**
     * An address without "<" is returned unchanged. Otherwise the StringUtils helper takes the
     * part between "<" and ">", and the whole input is kept if the helper returns null. This gives
     * the bare-address keys that replyAll compares.
     */
    private String getMailAddress (String address)
    {
            String mailAddress = address;
            int firstIndex = address.indexOf((int)'<');
            if (firstIndex != -1)
            {
                    StringUtils su = new StringUtils();
                    mailAddress = su.getStringFrommTrenner(address, "<", ">", 1);
                    if (mailAddress == null)
                    {
                            mailAddress = address;
                    }
            }
            return mailAddress;
    }   
    
    private String getNgOsMailAddressString(String addr){
	  // macht aus roi addressen liste 
	  // x ,y                zu x ; y
	  // "x,y" ,"a,b"        zu x,y ; a,b
	  // dies ist notwendig da im ng (jakarta) ',' der delimter ist und os ';'
	  String newAddr = "";
	  if(addr != null && addr.length() > 0){
     	boolean inQuotes = false;
	    int len = addr.length();
	    for (int i = 0; i < len; i++) {
	    	char ch = addr.charAt(i);
	    	if(ch == '"'){
	    		inQuotes = !inQuotes;
	    	} else {
	    	   if(ch == ',' && !inQuotes) ch = ';';
	    	}
	    	newAddr += ch;
	    }
	  }
	  return newAddr;
    }
}
