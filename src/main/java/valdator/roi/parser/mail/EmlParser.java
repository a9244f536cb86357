/*
 * Parses a stored MIME mail file into repository mail objects and also sends mail and checks mail
 * files against filters. doParse opens the input file twice inside one transaction: one stream is
 * parsed into a MimeMessage and the other becomes the stored content of the top-level mail.
 * createMail fills a mail facade with addresses, date, headers, flags, priority and status,
 * creates the object, and then hands the message to dumpPart. dumpPart walks the parts and stores
 * text as body documents and everything else as attachment documents, recursing into multiparts,
 * signed data and nested messages. While attachments are stored, their Content-IDs are collected
 * in cidHash, and handleCid afterwards rewrites cid: references in every body. The filter methods
 * parse a file once into globalMailHolder and answer every later query from that holder.
 */
package valdator.roi.parser.mail;

import valdator.commons.cache.GenericCache;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringUtils;
import valdator.roi.common.utils.MailUtils;
import valdator.roi.ejb.client.beans.AttachmentsRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailAttachmentsRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailBodyRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailMsgRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.common.MailObjectHolder;
import valdator.roi.parser.ical.ICalParser;
import valdator.roi.sessionfacade.beans.MailDocumentObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MailObjectSessionFacade;

import com.mirrorworlds.lifestreams.mail.tnef.JTnef;
import com.mirrorworlds.lifestreams.mail.tnef.TnefAttachment;
import com.mirrorworlds.lifestreams.mail.tnef.TnefMessage;
import com.sun.mail.util.BASE64DecoderStream;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.bouncycastle.mail.smime.SMIMESignedParser;

public class EmlParser
{

	// Fields for all
	private InputStream sourceObject = null;
	
	// second stream on the input file, stored as the content of the mail
	private InputStream sourceObject2 = null;
	
	// if this flag is true then dont process the whole attachement
	private boolean isOutlookMail;
	
	// valid status: inbox sentbox outbox
	private String mailStatus = "inbox";
	
	/**
	 * Used for every lookup, facade and relation this parser creates.
	 */
	private SessionController sessionController = null;
	
	private StringUtils stringUtils = new StringUtils();
	
	/**
	 * When set, this folder replaces the user's inbox as the destination of the top-level mail.
	 */
	private FolderObjectClientBean destinationFolderObj = null;
	
	/**
	 * Inbox found for explicitUser during the last top-level createMail, recorded even when
	 * destinationFolderObj overrides it.
	 */
	private FolderObjectClientBean destinationFolderOrg = null;
	
	/**
	 * When set, it becomes the create and last-modify date of each created mail, and doParse then
	 * does not copy the sent date.
	 */
	private Date createDate = null;
	
	/**
	 * Stored as the MESSAGEID attribute of each created mail when not null.
	 */
	private String uid = null;
	
	/**
	 * When set, its content is stored as an extra .msg document related to the mail, and the
	 * mail's name and format are switched to msg.
	 */
	private ContentInterface originalMSG = null;
	
	// use this user if we dont find any other user
	private DirectoryUserObjectClientBean explicitUser = null;
	
	private File inputFile = null;
	
	/**
	 * Counter shared by all instances; it is changed only through the synchronized getUniqueId.
	 */
	public static long uniqueId = 0;
	
	/**
	 * Temporary files written by setInputStream, deleted by cleanUp.
	 */
	private Vector deleteFileList = new Vector();
	
	/**
	 * A filter value starting with this prefix, in any letter case, is used as a regular
	 * expression without escaping.
	 */
	public static String REGULAREXPRESSION_KEY = "REGEXP:";
	
	/**
	 * Built once by collectMailInfo and reused for every later attribute query on this instance,
	 * whatever message is passed; while it is set the filter methods do not parse the file again.
	 */
	private MailObjectHolder globalMailHolder = null;
	
	private boolean keepFileName = false;
	
	/**
	 * Maps a Content-ID, without angle brackets, to the UUID of the attachment document stored for
	 * it; doParseInternal replaces it with a fresh table on each parse.
	 */
	private Hashtable cidHash = new Hashtable();
	
	/**
	 * When set, the parsed mail is stored as an attachment of this mail and takes over its access
	 * control list instead of a folder's.
	 */
	private MailObjectClientBean myParentMail = null;
	
	/**
	 * Extra addresses that are merged into BCC of the top-level mail when they appear in none of
	 * To, Cc and Bcc.
	 */
	private Vector mailAddresses = null;
	
	/**
	 * If the login user cannot be read, the error is printed and explicitUser stays null until
	 * setExplicitUser is called.
	 */
	public EmlParser(SessionController local_sessionController)
	{
		try
		{
			sessionController = local_sessionController;
			explicitUser = sessionController.getLoginUser();
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}
	}
	
	/**
	 * The found object is cast to a folder, so a path naming any other object type throws
	 * ClassCastException.
	 */
	public void setDestinationFolder(String dest) throws Exception
	{
		destinationFolderObj = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(dest);
	}
	
	public MailObjectClientBean getMyParentMail()
	{
		return myParentMail;
	}
	
	public void setMyParentMail(MailObjectClientBean myParentMail)
	{
		this.myParentMail = myParentMail;
	}
	
	public void setDestinationFolder(FolderObjectClientBean destFolder)
	{
		destinationFolderObj = destFolder;
	}
	
	public void setUID(String uid)
	{
		this.uid = uid;
	}
	
	public void setAddresses(Vector vMailAddresses)
	{
		this.mailAddresses = vMailAddresses;
	}
	
	public void setCreateDate(Date createDate)
	{
		this.createDate = createDate;
	}
	
	public void setMailStatus(String mailStatusS)
	{
		mailStatus = mailStatusS;
	}
	
	public void setInputFile(File file)
	{
		inputFile = file;
	}
	
	/**
	 * Copies the stream into a temporary file in the working directory, registers it for cleanUp
	 * and closes the stream, so doParse can open the file twice.
	 */
	public void setInputStream(InputStream is) throws Exception
	{
		// first write temp file
		String fName = "tmpMail_" + EmlParser.getUniqueId() + ".eml";
		inputFile = new File(fName);
		deleteFileList.add(inputFile);
		
		FileOutputStream fos = new FileOutputStream(inputFile);
		byte[] b = new byte[10 * 1024];
		int len;
		try
		{
			// read returns -1 at the end of the stream, which ends the copy.
			while ((len = is.read(b)) > 0)
			{
				fos.write(b, 0, len);
			}
		}
		finally
		{
			fos.close();
		}
		is.close();
	}
	
	/**
	 * Failures on single files are ignored, and the list is emptied afterwards, so a second call
	 * does nothing.
	 */
	public void cleanUp()
	{
		int len = deleteFileList.size();
		for (int i = 0; i < len; i++)
		{
			try
			{
				File f = (File) deleteFileList.elementAt(i);
				if (f.exists())
				{
					f.delete();
				}
			}
			catch (Exception e)
			{
				// not so important...
			}
		}
		deleteFileList.removeAllElements();
	}
	
	@Override
	public void finalize()
	{
		// Runs cleanUp when the garbage collector finalizes the parser, for temp files that were
		// never cleaned up explicitly.
		cleanUp();
	}
	
	public void setOriginalMSG(ContentInterface content)
	{
		originalMSG = content;
	}
	
	public void setExplicitUser(DirectoryUserObjectClientBean user)
	{
		explicitUser = user;
	}
	
	public MailObjectClientBean doParse() throws Exception
	{
		// Stores the raw mail file as the content of the created mail.
		return doParse(true);
	}
	
	/**
	 * Any Throwable is printed and not rethrown; the transaction is then aborted and the method
	 * returns the mail built so far, which is null if parsing failed before the mail object
	 * existed.
	 */
	public MailObjectClientBean doParse(boolean createMailContent) throws Exception
	{
		MailObjectClientBean mail = null;
		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();
			
			sourceObject = new FileInputStream(inputFile);
			// A second stream is needed because the first is consumed by the MimeMessage
			// constructor while this one is handed to the facade as stored content.
			sourceObject2 = new FileInputStream(inputFile);
			try
			{
				mail = doParseInternal(createMailContent);
			}
			finally
			{
				sourceObject.close();
				sourceObject2.close();
			}
			
			// Without an explicit create date, the last-modify date follows the sent date, and it
			// stays unchanged when the mail has no sent date.
			if (createDate == null)
			{
				// set the lastmodifydate to the sent date of the email
				Date d = mail.getSentDate();
				if (d != null)
				{
					mail.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(d));
				}
			}
			rth.end();
			// Clearing the handler after end keeps the finally block from aborting a committed
			// transaction.
			rth = null;
		}
		catch (Throwable t)
		{
			t.printStackTrace(System.err);
		}
		finally
		{
			try
			{
				// Only reached with a handler when end was not called, that is after an error.
				if (rth != null)
				{
					rth.abort();
					rth = null;
				}
			}
			catch (Exception ex)
			{
			}
		}
		return mail;
	}
	
	/**
	 * handleCid must run after createMail, because the attachments that fill cidHash are stored
	 * while createMail walks the parts.
	 */
	private MailObjectClientBean doParseInternal(boolean createMailContent) throws Exception
	{
		// A fresh table keeps Content-IDs of a previous parse from being applied to this mail.
		cidHash = new Hashtable();
		Session ses = getMailSession();
		// Erzeuge Original Mimemessage
		MimeMessage myMessage = new MimeMessage(ses, sourceObject);
		
		MailObjectClientBean mailObject = createMail(myMessage, myParentMail, createMailContent);
		if (originalMSG != null)
		{
			// put this in the mailObject
			MailDocumentObjectSessionFacade mdosf = new MailDocumentObjectSessionFacade(sessionController);
			mdosf.setWithTransaction(true);
			mdosf.setNameWithId(true);
			mdosf.setContentStream(originalMSG.getContentStream());
			mdosf.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, mailObject.getOwner());
			mdosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, MailDocumentObjectClientBean.CLASS_NAME + "$$ID$$.msg");
			mdosf.setAccessControlList(mailObject.getAcl());
			MailDocumentObjectClientBean mdocb = (MailDocumentObjectClientBean) mdosf.create();
			// create a relation mail->mdocd
			mailObject.addRelationship(mdocb, new MailMsgRelationObjectClientBeanDefinition(sessionController));
			// change the name extension to msg
			String fileName = mailObject.getName();
			// Drops the last three characters and appends msg, for example "Report_17.eml" becomes
			// "Report_17.msg"; this relies on the .eml suffix that createMail gives the name.
			fileName = fileName.substring(0, fileName.length() - 3);
			fileName = fileName + "msg";
			MailObjectClientBeanDefinition mailDef = (MailObjectClientBeanDefinition) mailObject.getNewDefinition(sessionController);
			// The format is looked up from the new name so that it matches the msg extension.
			FormatObjectClientBean format = sessionController.getFormatByFileName(fileName);
			mailDef.setAttribute(MailObjectClientBean.FORMATOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(format));
			mailDef.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(fileName));
			mailObject.update(mailDef);
		}
		
		handleCid(mailObject);
		
		return mailObject;
	}
	
	/**
	 * Each body is read as a string, every collected Content-ID is replaced by a URL-encoded uuid
	 * reference, and the body is written back only when something changed.
	 */
	private void handleCid(MailObjectClientBean mailObject) throws Exception
	{
		GlobalObjectClientBean[] bodies = mailObject.getMailBodies();
		if (bodies != null)
		{
			boolean changed = false;
			int len = bodies.length;
			for (int i = 0; i < len; i++)
			{
				MailDocumentObjectClientBean body = (MailDocumentObjectClientBean) bodies[i];
				String bodyString = StringConverterUtils.toString(body.getContentStreamNoRead());
				// The key set is copied so it can be sorted; the copy is never null, only possibly
				// empty.
				ArrayList cidList = new ArrayList(cidHash.keySet());
				if (cidList != null)
				{
					// Longest first, so a short id that starts a longer one cannot cut into it:
					// with "a.png.1" and "a.png", "cid:a.png.1" is rewritten before "cid:a.png" is
					// searched.
					Collections.sort(cidList, new ContentIdComparator());
					int cidLen = cidList.size();
					for (int j = 0; j < cidLen; j++)
					{
						String cid = (String) cidList.get(j);
						// Part before the @, so that references written without the domain, such
						// as cid:img1 for img1@host, are also found.
						String cidSimple = cid;
						if (cidSimple.contains("@"))
						{
							cidSimple = cidSimple.substring(0, cidSimple.indexOf("@"));
						}
						
						String id = "uuid://" + (String) cidHash.get(cid);
						id = URLEncoder.encode(id);
						if (id != null)
						{
							// Pattern.quote makes the id match literally, and matching ignores
							// case.
							Pattern cidPattern = Pattern.compile(Pattern.quote("cid:" + cid), Pattern.CASE_INSENSITIVE);
							Pattern cidPatternSimple = Pattern.compile(Pattern.quote("cid:" + cidSimple), Pattern.CASE_INSENSITIVE);
							Matcher cidMatcher = cidPattern.matcher(bodyString);
							Matcher cidMatcherSimple = cidPatternSimple.matcher(bodyString);
							
							if (cidMatcher.find())
							{
								bodyString = cidMatcher.replaceAll("cid:" + id);
								changed = true;
							}
							// reset points the second matcher at the possibly rewritten string;
							// without it, it would search the text from before the first
							// replacement.
							if (cidMatcherSimple.reset(bodyString).find())
							{
								bodyString = cidMatcherSimple.replaceAll("cid:" + id);
								changed = true;
							}
						}
					}
				}
				if (changed)
				{
					body.setContentString(bodyString);
				}
				// Reset per body so an unchanged body is not written back.
				changed = false;
			}
		}		
	}
	
	/**
	 * Compares whole strings ignoring case; a null array gives false, so "a@x" does not match a
	 * stored "\"A\" <a@x>".
	 */
	private boolean isInAdr(String[] adresses, String adr)
	{
		boolean isIn = false;
		if (adresses != null)
		{
			int len = adresses.length;
			for (int i = 0; i < len; i++)
			{
				if (adresses[i].equalsIgnoreCase(adr))
				{
					isIn = true;
					break;
				}
			}
		}
		return isIn;
	}
	
	/**
	 * This method is recursive it calls them self on attachements
	 */
	private MailObjectClientBean createMail(MimeMessage myMessage, MailObjectClientBean parentMailObject, boolean createMailContent) throws Exception
	{
		// Headers are copied into the facade first, the object is created, reply and parent
		// relations are linked, and only then dumpPart stores the parts, which calls back here for
		// nested messages.
		String subject = myMessage.getSubject();
		String name = null;
		if (subject != null)
		{
			// The subject is turned into a file name with strReplaceToFilename; a missing subject
			// gives "No Subject" for both.
			name = stringUtils.strReplaceToFilename(subject);
		}
		else
		{
			subject = "No Subject";
			name = subject;
		}
		// Limits the name to 230 characters before the id suffix and ".eml" are added; a
		// 300-character subject keeps its first 230.
		if (name.length() > 230)
		{
			name = name.substring(0, 230);
		}

		MailObjectSessionFacade mosf = new MailObjectSessionFacade(sessionController);
		mosf.setWithTransaction(true);
		mosf.setNameWithId(true);
		
		mosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name + "_" + "$$ID$$" + ".eml");
		if (parentMailObject == null)
		{
			
			// Default Folder wurde nicht gesetzt daher inbox des aktuellen User
			// verwenden
			FolderObjectClientBean destinationFolder = null;
			try
			{
				// The inbox path is the user's home folder plus "/Mail/inbox"; if that lookup
				// fails and no destination was set, no folder or ACL is applied.
				String inbox = this.explicitUser.getPrimaryUserProfile().getHomeFolder().getAnyFolderPath() + "/Mail/inbox";
				destinationFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(inbox);
				// Recorded before the explicit destination may replace it, so
				// getDestinationFolderOrg still reports the inbox.
				destinationFolderOrg = destinationFolder;
			}
			catch (Exception ex)
			{
				System.err.println("Error getting inbox folder, continue...");
			}
			if (destinationFolderObj != null)
			{
				destinationFolder = destinationFolderObj;
			}
			if (destinationFolder != null)
			{
				mosf.setDestinationFolder(destinationFolder);
				mosf.setAccessControlList(destinationFolder.getAcl());
			}
			if (createMailContent)
			{
				mosf.setContentStream(sourceObject2);
			}
		}
		else
		{
			// if this mail is an attachment of an already created mail
			// set the same access rights
			mosf.setAccessControlList(parentMailObject.getAcl());
			if (createMailContent)
			{
				mosf.setContentStream(new FileInputStream(inputFile));
			}
		}

		// Collects failures of single headers; the mail is still created and only its id is logged
		// at the end.
		boolean hadErrors = false;
		
		try
		{
			mosf.setAttribute("SUBJECT", subject);
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
			hadErrors = true;
		}
		
		String[] bccAdr = null;
		try
		{
			// Bcc is only read here and stored after the extra addresses have been merged in.
			bccAdr = getRecipients(myMessage, Message.RecipientType.BCC, "Bcc");
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
			hadErrors = true;
		}
		String[] ccAdr = null;
		try
		{
			ccAdr = getRecipients(myMessage, Message.RecipientType.CC, "Cc");
			mosf.setAttribute("CCADDRESS", ccAdr);
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
			hadErrors = true;
		}
		String[] toAdr = null;
		try
		{
			toAdr = getRecipients(myMessage, Message.RecipientType.TO, "To");
			mosf.setAttribute("TOADDRESS", toAdr);
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
			hadErrors = true;
		}
		// haben wir mailAdressen dann merge sie mit im versteck gesendet...
		if (parentMailObject == null && mailAddresses != null)
		{
			int len = mailAddresses.size();
			for (int i = 0; i < len; i++)
			{
				String adr = (String) mailAddresses.elementAt(i);
				if (!isInAdr(ccAdr, adr) && !isInAdr(toAdr, adr) && !isInAdr(bccAdr, adr))
				{
					if (bccAdr == null)
					{
						bccAdr = new String[] { adr };
					}
					else
					{
						// The array grows by one element for each address added.
						String[] bccAdrC = new String[bccAdr.length + 1];
						System.arraycopy(bccAdr, 0, bccAdrC, 0, bccAdr.length);
						bccAdrC[bccAdr.length] = adr;
						bccAdr = bccAdrC;
					}
				}
			}
		}
		if (bccAdr != null)
		{
			mosf.setAttribute("BCCADDRESS", bccAdr);
		}
		
		Address[] from = null;
		try
		{
			from = myMessage.getFrom();
		}
		catch (Exception e)
		{
			// When getFrom cannot parse the header, the raw From values are parsed one by one; if
			// that fails too, FROMADDRESS is set to null.
			try
			{
				String[] adrHeader = myMessage.getHeader("From");
				from = getAddressFromString(adrHeader);
			}
			catch (Exception e1)
			{
				e.printStackTrace(System.err);
				hadErrors = true;
			}
		}
		mosf.setAttribute("FROMADDRESS", fillAddressToString(from));
		
		Address[] replyTo = null;
		try
		{
			// MimeMessage.getReplyTo returns the From addresses when the message has no Reply-To
			// header.
			replyTo = myMessage.getReplyTo();
		}
		catch (Exception e)
		{
			try
			{
				String[] adrHeader = myMessage.getHeader("Reply-To");
				replyTo = getAddressFromString(adrHeader);
			}
			catch (Exception e1)
			{
				e.printStackTrace(System.err);
				hadErrors = true;
			}
		}
		mosf.setAttribute("REPLAYTO", fillAddressToString(replyTo));
		
		// get RFC822DATE
		String[] normalDate = myMessage.getHeader("Date");
		boolean dateSet = false;
		if (normalDate != null && normalDate.length > 0)
		{
			try
			{
				// With a four-letter year pattern a two-digit year parses literally, for example
				// "Tue, 3 Jun 08 10:00:00 +0200" gives year 8 and negative milliseconds, so it is
				// parsed again with two-letter years.
				SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
				String d = normalDate[0];
				Date date = sdf.parse(d);
				if (date.getTime() < 0)
				{
					sdf = new SimpleDateFormat("EEE, d MMM yy HH:mm:ss Z", Locale.US);
					date = sdf.parse(d);
				}
				// Only a positive time is stored; a zero time or a parse error falls back to
				// getSentDate, which can be null.
				if (date.getTime() > 0)
				{
					mosf.setAttribute("RFC822DATE", date);
					dateSet = true;
				}
				
			}
			catch (Exception e)
			{
				// if we could not parse the date, its no problem...
			}
		}
		if (!dateSet)
		{
			mosf.setAttribute("RFC822DATE", myMessage.getSentDate());
		}
		
		mosf.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, explicitUser);
		
		// All raw header lines are kept in their original order as one string array.
		Enumeration headerEnum = myMessage.getAllHeaderLines();
		ArrayList headerList = new ArrayList();
		while (headerEnum.hasMoreElements())
		{
			headerList.add(headerEnum.nextElement());
		}
		mosf.setAttribute("RFC822HEADER", (String[]) headerList.toArray(new String[headerList.size()]));
		
		mosf.setAttribute("ANSWERED", myMessage.getFlags().contains(Flags.Flag.ANSWERED));
		mosf.setAttribute("SEEN", myMessage.getFlags().contains(Flags.Flag.SEEN));
		mosf.setAttribute("DRAFT", myMessage.getFlags().contains(Flags.Flag.DRAFT));
		mosf.setAttribute("FLAGGED", myMessage.getFlags().contains(Flags.Flag.FLAGGED));
		mosf.setAttribute("RECENT", myMessage.getFlags().contains(Flags.Flag.RECENT));
		
		mosf.setAttribute("RFC822SIZE", new Integer(myMessage.getSize()));
		mosf.setAttribute("LINECOUNT", new Integer(myMessage.getLineCount()));
		
		mosf.setAttribute("CONTENTTRANSFERENCODING", myMessage.getEncoding());
		mosf.setAttribute("RFC822MESSAGEID", myMessage.getMessageID());
		
		if (uid != null)
		{
			mosf.setAttribute("MESSAGEID", uid);
		}
		
		// get for DISPOSITIONNOTIFICATIONTO
		String[] mdn = myMessage.getHeader("Disposition-Notification-To");
		if (mdn != null && mdn.length > 0 && mdn[0] != null)
		{
			mosf.setAttribute("DISPOSITIONNOTIFICATIONTO", mdn[0]);
		}
		
		// priority high, normal or low
		String priority = null;
		String[] importance = myMessage.getHeader("Importance");
		String[] xPriority = myMessage.getHeader("X-Priority");
		String[] xMSMailPriority = myMessage.getHeader("X-MSMail-Priority");
		
		if (importance != null && importance.length > 0 && importance[0] != null)
		{
			if (importance[0].equalsIgnoreCase("high"))
			{
				priority = "High";
			}
			else if (importance[0].equalsIgnoreCase("normal"))
			{
				priority = "Normal";
			}
			else if (importance[0].equalsIgnoreCase("low"))
			{
				priority = "Low";
			}
		}
		if (priority == null)
		{
			if (xPriority != null && xPriority.length > 0 && xPriority[0] != null)
			{
				// Only the first character counts: 1 or 2 mean High, 3 Normal, 4 or 5 Low, so "1
				// (Highest)" is High.
				if (xPriority[0].startsWith("1") || xPriority[0].startsWith("2"))
				{
					priority = "High";
				}
				else if (xPriority[0].startsWith("3"))
				{
					priority = "Normal";
				}
				else if (xPriority[0].startsWith("4") || xPriority[0].startsWith("5"))
				{
					priority = "Low";
				}
			}
		}
		if (priority == null)
		{
			if (xMSMailPriority != null && xMSMailPriority.length > 0 && xMSMailPriority[0] != null)
			{
				if (xMSMailPriority[0].equalsIgnoreCase("high"))
				{
					priority = "High";
				}
				else if (xMSMailPriority[0].equalsIgnoreCase("normal"))
				{
					priority = "Normal";
				}
				else if (xMSMailPriority[0].equalsIgnoreCase("low"))
				{
					priority = "Low";
				}
			}
		}
		if (priority != null)
		{
			mosf.setAttribute("PRIORITY", priority);
		}
		
		// Sensitivity
		String[] sensitivity = myMessage.getHeader("Sensitivity");
		// The first Sensitivity value is stored as it is.
		if (sensitivity != null && sensitivity.length > 0)
		{
			mosf.setAttribute("SENSITIVITY", sensitivity[0]);
		}
		
		// check if this is a reply for a previous mail
		String inReplyTo = null;
		// Takes In-Reply-To, or else the last bracketed id of the first References value, for
		// example "<a@x> <b@y>" gives "<b@y>".
		String[] inReplyToArr = myMessage.getHeader("In-Reply-To");
		if (inReplyToArr != null && inReplyToArr.length > 0)
		{
			inReplyTo = inReplyToArr[0];
		}
		else
		{
			inReplyToArr = myMessage.getHeader("References");
			if (inReplyToArr != null && inReplyToArr.length > 0)
			{
				int lastStart = inReplyToArr[0].lastIndexOf("<");
				int lastEnd = inReplyToArr[0].lastIndexOf(">");
				// When no bracket is found after position 0, the whole References value is used.
				if (lastStart > 0 && lastEnd > 0)
				{
					inReplyTo = inReplyToArr[0].substring(lastStart, lastEnd + 1);
				}
				else
				{
					inReplyTo = inReplyToArr[0];
				}
			}
		}
		if (inReplyTo != null && inReplyTo.length() > 0)
		{
			mosf.setAttribute("INREPLAYTO", inReplyTo);
		}
		
		// some mails are incoming and some are outgoing setmailstatus if this
		// is a attachment
		if (parentMailObject == null)
		{
			mosf.setAttribute("MAILSTATUS", mailStatus);
		}
		else
		{
			// create the sub mails in the inbox or sentbox
			if (mailStatus.equals("outbox"))
			{
				mosf.setAttribute("MAILSTATUS", "sentbox");
			}
			else
			{
				mosf.setAttribute("MAILSTATUS", "inbox");
			}
		}
		
		// Set before creation so the stored object starts with these dates.
		if (createDate != null)
		{
			mosf.setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, createDate);
			mosf.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, createDate);
		}
		
		MailObjectClientBean mailObject = (MailObjectClientBean) mosf.create();
		
		// check if originaly this mail was a answer to another one
		if (inReplyTo != null && inReplyTo.length() > 0)
		{
			SuperObjectClientBean[] inReplyToMails = null;
			// errors on this lookup are ignored
			try
			{
				// Looks up stored mails by RFC822MESSAGEID; lookup errors leave the mail unlinked.
				inReplyToMails = sessionController.getSuperObjectByAttribute(sessionController, "RFC822MESSAGEID", inReplyTo, false, sessionController
					.getClassObject(MailObjectClientBean.CLASS_NAME));
			}
			catch (Exception e)
			{
			}
			if (inReplyToMails != null && inReplyToMails.length > 0)
			{
				// Each earlier mail with that message id gets an attachments relation pointing to
				// the new mail.
				int irtmLen = inReplyToMails.length;
				for (int i = 0; i < irtmLen; i++)
				{
					((GlobalObjectClientBean) inReplyToMails[i]).addRelationship(mailObject, new AttachmentsRelationObjectClientBeanDefinition(
						sessionController));
				}
			}
		}
		if (hadErrors)
		{
			System.err.println("Problem with a mail, id: " + mailObject.getId());
		}
		
		// Links a nested mail to the mail it was attached to.
		if (parentMailObject != null)
		{
			// Relation between the parent Mail and this mail
			parentMailObject.addRelationship(mailObject, new MailAttachmentsRelationObjectClientBeanDefinition(sessionController));
		}
		
		// jetzt dumpen wir den content...
		
		dumpPart(myMessage, 0, mailObject);
		
		// Applied again after the parts are stored, so createDate is the final last-modify value.
		if (createDate != null)
		{
			mailObject.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(createDate));
		}
		
		return mailObject;
	}
	
	// an address in angle brackets with an optional name in front of it
	private static final Pattern addressPattern = Pattern.compile("[^<]*<[^<>]+>");
	
	/**
	 * Tries three ways in turn: a "name <address>" substring found by the pattern, then the text
	 * between < and > with the part before < as name, then the whole string.
	 */
	private InternetAddress getInternetAddressFromString(String mailAddressWithName) throws Exception
	{
		Matcher m = addressPattern.matcher(mailAddressWithName);
		if (m.find())
		{
			return new InternetAddress(m.group());
		}
		else
		{
			int startPos = mailAddressWithName.indexOf("<");
			if (startPos != -1)
			{
				StringUtils su = new StringUtils();
				String mailAddress = su.getStringFrommTrenner(mailAddressWithName, "<", ">", 1);
				mailAddress = mailAddress.replaceAll("[\\s]*", "");
				String name = mailAddressWithName.substring(0, startPos);
				name = name.replaceAll("^[\\s]*", "");
				name = name.replaceAll("[\\s]*$", "");
				mailAddress.trim();
				return new InternetAddress(mailAddress, name);
			}
			else
			{
				mailAddressWithName.trim();
				return new InternetAddress(mailAddressWithName);
			}
		}
	}
	
	/**
	 * Reads the raw header named by sType, unfolds and parses each value leniently, and falls back
	 * to a single decoded address when parsing fails; it returns null when the header is missing,
	 * yields no address, or the fallback fails.
	 */
	private String[] getRecipients(MimeMessage myMessage, Message.RecipientType type, String sType) throws Exception
	{
		String[] sArr = null;
		if (myMessage != null)
		{
			try
			{
				ArrayList addressList = new ArrayList();
				String[] tmpArr = myMessage.getHeader(sType);
				if (tmpArr != null)
				{
					int len = tmpArr.length;
					for (int i = 0; i < len; i++)
					{
						// Joins two folded utf-8 Q encoded-words into one, for example
						// "=?utf-8?Q?ab?=\r\n =?utf-8?Q?cd?=" becomes "=?utf-8?Q?abcd?="; only
						// this exact lower-case sequence is joined.
						tmpArr[i] = tmpArr[i].replace("?=\r\n =?utf-8?Q?", "");
						// Removes every CR, LF and tab so that folded header lines become one
						// line.
						tmpArr[i] = tmpArr[i].replaceAll("[\\n\\r\\t]*", "");
						try
						{
							// Non-strict parsing accepts simple lists of addresses separated by
							// commas or spaces.
							InternetAddress[] ia = InternetAddress.parse(tmpArr[i], false);
							addressList.addAll(Arrays.asList(ia));
						}
						catch (Exception exo)
						{
							// The fallback keeps only one address for this header value.
							Address adr = getInternetAddressFromString(decodeText(tmpArr[i]));
							addressList.add(adr);
						}
					}
				}
				sArr = fillAddressToString(addressList);
			}
			catch (Exception exx)
			{
				exx.printStackTrace(System.err);
			}
		}
		return sArr;
	}
	
	/**
	 * One address is built for each header value, and any value that cannot be parsed makes the
	 * whole call throw.
	 */
	private Address[] getAddressFromString(String addresses[]) throws Exception
	{
		Address[] retAdr = null;
		if (addresses != null)
		{
			retAdr = new InternetAddress[addresses.length];
			for (int i = 0; i < addresses.length; i++)
			{
				String address = addresses[i];
				retAdr[i] = getInternetAddressFromString(address);
			}
		}
		return retAdr;
	}
	
	/**
	 * A null or empty list gives null, never an empty array; each entry must be an
	 * InternetAddress.
	 */
	private String[] fillAddressToString(ArrayList adrList) throws Exception
	{
		String[] sArr = null;
		if (adrList != null)
		{
			int len = adrList.size();
			if (len > 0)
			{
				sArr = new String[len];
				for (int i = 0; i < len; i++)
				{
					sArr[i] = fillSingleAddressToString((InternetAddress) adrList.get(i));
				}
			}
		}
		return sArr;
	}
	
	/**
	 * Same rule as the list version: null or empty input gives null.
	 */
	private String[] fillAddressToString(Address[] adrArr) throws Exception
	{
		String[] sArr = null;
		if (adrArr != null)
		{
			int len = adrArr.length;
			if (len > 0)
			{
				sArr = new String[len];
				for (int i = 0; i < len; i++)
				{
					sArr[i] = fillSingleAddressToString((InternetAddress) adrArr[i]);
				}
			}
		}
		return sArr;
	}
	
	/**
	 * Decodes the personal name and quotes it unless it already starts or ends with a quote; "Max"
	 * and "m@x" give "\"Max\" <m@x>", and an empty name gives just "m@x".
	 */
	private String fillSingleAddressToString(InternetAddress ia)
	{
		String addressStr = null;
		String personal = ia.getPersonal();
		if (personal != null)
		{
			try
			{
				personal = MimeUtility.decodeText(personal);
			}
			catch (Exception ex)
			{
				// Ignore errors...
			}
		}
		String address = ia.getAddress();
		if (personal != null && !personal.equals(""))
		{
			if (!personal.startsWith("\"") && !personal.endsWith("\""))
			{
				personal = "\"" + personal + "\"";
			}
			addressStr = personal + " <" + address + ">";
		}
		else
		{
			addressStr = address;
		}
		return addressStr;
	}
	
	/**
	 * The string is turned into a stream that try-with-resources closes after storing.
	 */
	private void generateAttachment(String s, Part p, MailObjectClientBean actMailObject) throws Exception
	{
		try (InputStream is = StringConverterUtils.toStream(s))
		{
			generateAttachment(is, p, actMailObject);
		}
	}
	
	/**
	 * Copies the data to a temp file, then either unpacks it as TNEF or stores the whole file as
	 * one attachment named from the part headers; the temp file is deleted in every case.
	 */
	private void generateAttachment(InputStream is, Part p, MailObjectClientBean actMailObject) throws Exception
	{
		// first write the attachment into a temp file
		String fName = (actMailObject == null ? "tmpatt_" + new Date().getTime() : "tmpatt_" + actMailObject.getId()) + ".att";
		FileOutputStream fos = new FileOutputStream(fName);
		try
		{
			byte[] b = new byte[10 * 1024];
			int len;
			try
			{
				while ((len = is.read(b)) > 0)
				{
					fos.write(b, 0, len);
				}
			}
			finally
			{
				fos.close();
			}
			
			is = new FileInputStream(fName);
			// Check if this is an MS Outlook TNEF attachment
			isOutlookMail = false;
			try
			{
				// Any exception while reading TNEF, including input that is not TNEF, leads to the
				// plain attachment path below.
				TnefMessage msg = getTnefMessage(is);
				int count = msg.getCount();
				if (count > 0)
				{
					for (int i = 0; i < count; i++)
					{
						TnefAttachment a = msg.getAttachmentAt(i);
						String fileName = stringUtils.strReplaceToFilename(a.getFilename());
						// A blank embedded file name is treated as missing.
						if (fileName != null && fileName.trim().length() == 0)
						{
							fileName = null;
						}
						String contentType = msg.getContentType();
						// A nameless entry in a message/tnef container makes a separate parser
						// read the whole temp file as a mail nested under actMailObject; that
						// parser runs its own transaction and prints its own errors.
						if (fileName == null && contentType != null && contentType.equalsIgnoreCase("message/tnef"))
						{
							EmlParser emlParser = new EmlParser(sessionController);
							emlParser.setInputFile(new File(fName));
							emlParser.setMailStatus("inbox");
							emlParser.setExplicitUser(explicitUser);
							emlParser.setMyParentMail(actMailObject);
							emlParser.doParse();
						}
						else
						{
							MailDocumentObjectSessionFacade mdosf = new MailDocumentObjectSessionFacade(sessionController);
							ByteArrayInputStream bis = new ByteArrayInputStream(a.getContentBytes());
							mdosf.setWithTransaction(true);
							mdosf.setContentStream(bis);
							mdosf.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, explicitUser);
							mdosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, (fileName == null ? "UnknownFileName" : fileName));
							mdosf.setAccessControlList(actMailObject.getAcl());
							MailDocumentObjectClientBean mdocb = (MailDocumentObjectClientBean) mdosf.create();
							actMailObject.addRelationship(mdocb, new MailAttachmentsRelationObjectClientBeanDefinition(sessionController));
						}
					}
					// Set only after at least one embedded attachment was handled; a count of zero
					// keeps the plain path.
					isOutlookMail = true;
				}
			}
			catch (Exception e)
			{
				isOutlookMail = false;
			}
			if (!isOutlookMail)
			{
				// The stream used for TNEF has been read, so a fresh one on the same file stores
				// the file from its start.
				if (is != null)
				{
					try
					{
						is.close();
						is = null;
					}
					catch (Exception ex1)
					{
					}
				}
				
				is = new FileInputStream(fName);
				
				MailDocumentObjectSessionFacade mdosf = new MailDocumentObjectSessionFacade(sessionController);
				// get the inputstream
				mdosf.setWithTransaction(true);
				mdosf.setContentStream(is);
				
				String[] cid = p.getHeader("Content-ID");
				String contentId = null;
				if (cid != null && cid.length > 0)
				{
					contentId = cid[0];
					// "<img1@x>" becomes "img1@x", the form that bodies reference as cid:img1@x.
					if (contentId.startsWith("<") && contentId.endsWith(">"))
					{
						contentId = contentId.substring(1);
						contentId = contentId.substring(0, contentId.length() - 1);
					}
				}
				
				// Name order: the part's file name, decoded; else the RFC 2231 name; else the
				// Content-ID; else "UnknownFileName_$$ID$$" with the id option switched on.
				String fileName = getFilename(p);
				if (fileName != null)
				{
					fileName = decodeText(fileName);
				}
				else
				{
					RFC2231Parser rfc2231Parser = new RFC2231Parser();
					fileName = rfc2231Parser.getAttachmentName(p);
				}
				if (fileName == null)
				{
					if (contentId != null)
					{
						fileName = contentId;
					}
					else
					{
						mdosf.setNameWithId(true);
						fileName = "UnknownFileName_$$ID$$";
					}
				}
				if (fileName != null)
				{
					// The chosen name is always non-null here and is turned into a file name.
					fileName = stringUtils.strReplaceToFilename(fileName);
				}
				mdosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, fileName);
				mdosf.setAccessControlList(actMailObject.getAcl());
				mdosf.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, explicitUser);
				
				MailDocumentObjectClientBean mdocb = (MailDocumentObjectClientBean) mdosf.create();
				
				if (contentId != null)
				{
					// Recorded after creation because the UUID is needed; a repeated Content-ID
					// overwrites the earlier entry.
					cidHash.put(contentId, "" + mdocb.getUUID());
				}
				actMailObject.addRelationship(mdocb, new MailAttachmentsRelationObjectClientBeanDefinition(sessionController));
			}
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
					is = null;
				}
				catch (Exception ex1)
				{
				}
			}
			// The temp file is removed even when storing failed.
			File file = new File(fName);
			file.delete();
		}
	}
	
	// reads the stream as a TNEF message
	private TnefMessage getTnefMessage(InputStream is) throws Exception
	{
		return JTnef.createTnefMessage(is);
	}
	
	/**
	 * Content must be a string; the base type drops parameters, so "text/html; charset=utf-8"
	 * becomes "text/html".
	 */
	private void generateBody(String body, Part p, MailObjectClientBean actMailObject) throws Exception
	{
		// We expect here String Content from Part p
		ContentType contentType = new ContentType(p.getContentType());
		String mimeType = contentType.getBaseType();
		generateBody(body, mimeType, actMailObject);
	}
	
	/**
	 * Replaces signature placeholders, stores the text as a body document linked by a body
	 * relation, and names it .txt for text/plain and .html for any other type.
	 */
	private void generateBody(String body, String mimeType, MailObjectClientBean actMailObject) throws Exception
	{
		// Footers are looked up only when a "$$signature_" placeholder occurs in the body.
		if (body != null && body.indexOf("$$signature_") != -1)
		{
			// signature found
			RoiFileSystem rfs = new RoiFileSystem(sessionController);
			// The company footer is a txt file in the mail footer folder, chosen by the session
			// locale.
			FileObjectClientBean foCompany = rfs.findFileObjectInFolderWithLanguage("/valdator/roi/MailFooter", sessionController.getLocale(), "txt");
			String signatureUser = "";
			String signatureCompany = "";
			MailUtils mu = new MailUtils(sessionController);
			String from = null;
			try
			{
				// The sender is the first stored From value, parsed strictly or, on failure, by
				// the local address parser.
				InternetAddress[] ia = InternetAddress.parse(actMailObject.getFromAddress()[0], false);
				from = ia[0].getAddress();
			}
			catch (Exception exo)
			{
				Address adr = getInternetAddressFromString(actMailObject.getFromAddress()[0]);
				from = ((InternetAddress) adr).getAddress();
			}
			// The user footer is chosen for the mail owner and the sender address.
			String suUser = mu.getFooterText(actMailObject.getOwner(), from, false);
			if (foCompany != null)
			{
				signatureCompany = StringConverterUtils.toString(foCompany.getContentStream()).trim();
			}
			if (suUser != null)
			{
				signatureUser = suUser.trim();
			}
			StringUtils su = new StringUtils();
			// For HTML bodies the footers' line breaks become <br> tags.
			if (mimeType.equalsIgnoreCase("text/html"))
			{
				signatureCompany = su.strReplace(signatureCompany, "\n", "<br>");
				signatureUser = su.strReplace(signatureUser, "\n", "<br>");
			}
			
			// A footer that was not found becomes an empty string, so the placeholder disappears.
			body = su.strReplace(body, "$$signature_user$$", signatureUser);
			body = su.strReplace(body, "$$signature_company$$", signatureCompany);
		}
		MailDocumentObjectSessionFacade mdosf = new MailDocumentObjectSessionFacade(sessionController);
		// get the inputstream
		mdosf.setWithTransaction(true);
		mdosf.setContentStream(StringConverterUtils.toStream(body));
		mdosf.setNameWithId(true);
		
		String fileName = "part";
		if (mimeType.equalsIgnoreCase("text/plain"))
		{
			fileName = "(Text) $$ID$$.txt";
		}
		else
		{
			fileName = "(HTML) $$ID$$.html";
		}
		mdosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, fileName);
		mdosf.setAccessControlList(actMailObject.getAcl());
		mdosf.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, explicitUser);
		
		MailDocumentObjectClientBean mdocb = (MailDocumentObjectClientBean) mdosf.create();
		actMailObject.addRelationship(mdocb, new MailBodyRelationObjectClientBeanDefinition(sessionController));
	}
	
	/**
	 * Tries Part.getFileName and then the RFC 2231 parser; every exception is swallowed, so the
	 * result is simply null.
	 */
	private String getFilename(Part p)
	{
		// Lokale Variablen
		String fileName = null;
		try
		{
			try
			{
				fileName = p.getFileName();
			}
			catch (Exception exOnFileName)
			{
			}
			if (fileName == null)
			{
				RFC2231Parser rfc2231Parser = new RFC2231Parser();
				fileName = rfc2231Parser.getAttachmentName(p);
			}
		}
		catch (Exception exOnFileParser)
		{
		}
		return fileName;
	}
	
	private void dumpPart(Part p, int depth, MailObjectClientBean actMailObject) throws Exception
	{
		// The checks run in order, so string content is handled first whatever its MIME type;
		// nested message content goes back to createMail with this mail as parent, where the part
		// depth starts again at 0.
		try
		{
			// Lokale Variablen
			String fileName = getFilename(p);
			
			Object o = null;
			try
			{
				// getContent can fail, for example on an unknown charset; the raw input stream is
				// then used.
				o = p.getContent();
			}
			catch (Throwable t)
			{
				// content could not be read, the input stream is used below
			}
			// Image content is replaced by the raw stream, so images are stored as attachments.
			if (o == null || o instanceof Image)
			{
				o = p.getInputStream();
			}
			
			if (o instanceof String)
			{
				// Text with a file name becomes an attachment, text without one becomes a body,
				// and any other string content becomes an attachment.
				if (p.isMimeType("text/html") || p.isMimeType("text/plain"))
				{
					if (getFilename(p) != null)
					{
						generateAttachment((String) o, p, actMailObject);
					}
					else
					{
						generateBody((String) o, p, actMailObject);
					}
				}
				else
				{
					generateAttachment((String) o, p, actMailObject);
				}
			}
			else if (p.isMimeType("multipart/signed") && (p.getContentType().toLowerCase().indexOf("application/pkcs7-mime") != -1 || p.getContentType().toLowerCase()
				.indexOf("application/x-pkcs7-mime") != -1))
			{
				// such signed parts are not processed
			}
			else if ((p.isMimeType("application/pkcs7-mime") || p.isMimeType("application/x-pkcs7-mime"))
				&& p.getContentType().toLowerCase().indexOf("smime-type=signed-data") != -1)
			{
				// Opaque signed data: the S/MIME parser extracts the encapsulated content as a
				// body part, which is walked one level deeper.
				SMIMESignedParser s = new SMIMESignedParser(new org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder().build(), p);
				dumpPart(s.getContent(), depth + 1, actMailObject);
			}
			else if (p.isMimeType("text/calendar"))
			{
				ContentType contentType = null;
				// Charset and name are read from the Content-Type of a message or body part; other
				// part types leave both null.
				if (p instanceof MimeMessage)
				{
					contentType = new ContentType(((MimeMessage) p).getContentType());
				}
				else if (p instanceof MimeBodyPart)
				{
					contentType = new ContentType(((MimeBodyPart) p).getContentType());
				}
				String charSetName = (contentType != null) ? contentType.getParameter("charset") : null;
				
				String partFileName = (contentType != null) ? contentType.getParameter("name") : null;
				ICalParser iCalParser = new ICalParser(p.getInputStream(), charSetName);
				String description = iCalParser.getDescription();
				String summary = iCalParser.getSummary();
				String xAltDesc = iCalParser.getXAltDesc();
				
				// A name parameter ending in .ics, in any case, is kept; else the summary cut to
				// 40 characters plus ".ics"; else "attach.ics". A 55-character summary keeps its
				// first 40.
				if (partFileName != null && partFileName.toLowerCase().endsWith(".ics"))
				{
					fileName = partFileName;
				}
				else
				{
					if (summary != null && summary.length() > 0)
					{
						partFileName = (summary.length() <= 40) ? summary : summary.substring(0, 40);
						fileName = partFileName + ".ics";
					}
					else
					{
						fileName = "attach.ics";
					}
				}
				
				fileName = stringUtils.strReplaceToFilename(fileName);
				
				// X-ALT-DESC becomes an HTML body, the description or an empty string always
				// becomes a plain body, and the raw calendar is then stored as an attachment from
				// a fresh stream.
				if (xAltDesc != null)
				{
					generateBody(xAltDesc, "text/html", actMailObject);
				}
				generateBody((description != null) ? description : "", "text/plain", actMailObject);
				
				MailDocumentObjectSessionFacade mdosf = new MailDocumentObjectSessionFacade(sessionController);
				// get the inputstream
				mdosf.setWithTransaction(true);
				mdosf.setContentStream(p.getInputStream());
				mdosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, fileName);
				mdosf.setAccessControlList(actMailObject.getAcl());
				mdosf.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, explicitUser);
				
				MailDocumentObjectClientBean mdocb = (MailDocumentObjectClientBean) mdosf.create();
				actMailObject.addRelationship(mdocb, new MailAttachmentsRelationObjectClientBeanDefinition(sessionController));
				
			}
			else if (o instanceof Multipart)
			{
				Multipart mp = (Multipart) o;
				int count = 0;
				try
				{
					// If the count cannot be read, the multipart is treated as empty.
					count = mp.getCount();
				}
				catch (Exception mceException)
				{
				}
				for (int i = 0; i < count; i++)
				{
					// Children are visited only while depth is at most 20, so parts of a multipart
					// at depth 21 or deeper are skipped without notice.
					if (depth <= 20)
					{ // To prevent StackOverflow
						dumpPart(mp.getBodyPart(i), depth + 1, actMailObject);
					}
				}
			}
			else if (o instanceof Message)
			{
				// recursive parsing an existing message
				createMail((MimeMessage) o, actMailObject, true);
			}
			else if (o instanceof InputStream)
			{
				// The raw stream is copied to a temp file so it can be read twice: once for the
				// base64 check and once for storing.
				InputStream is = (InputStream) o;
				
				// first write this is into a file...
				String fName = (actMailObject == null ? "tmpmail_" + new Date().getTime() : "tmpmail_" + actMailObject.getId()) + ".eml";
				FileOutputStream fos = new FileOutputStream(fName);
				try
				{
					byte[] b = new byte[10 * 1024];
					int len;
					while ((len = is.read(b)) > 0)
					{
						fos.write(b, 0, len);
					}
				}
				catch (Exception e)
				{
					// A failed copy is only printed, and whatever part of the data was written is
					// processed.
					e.printStackTrace(System.err);
				}
				finally
				{
					fos.close();
				}
				
				FileInputStream fis = new FileInputStream(fName);
				try
				{
					// isBase64 reads from the stream, so the file is reopened before its content
					// is used.
					if (stringUtils.isBase64(fis))
					{
						fis.close();
						fis = new FileInputStream(fName);
						try
						{
							// Still-encoded base64 data is decoded on the fly; text types become
							// bodies and everything else becomes an attachment.
							if (p.isMimeType("text/html") || p.isMimeType("text/plain"))
							{
								generateBody(stringUtils.streamToString(new BASE64DecoderStream(fis)), p, actMailObject);
							}
							else
							{
								generateAttachment(new BASE64DecoderStream(fis), p, actMailObject);
							}
						}
						finally
						{
							fis.close();
							fis = null;
						}
					}
					else
					{
						// Errors in this plain branch are printed here, while errors in the base64
						// branch reach the outer catch.
						fis.close();
						fis = new FileInputStream(fName);
						try
						{
							if (p.isMimeType("text/html") || p.isMimeType("text/plain"))
							{
								// get the text as String
								generateBody(stringUtils.streamToString(fis), p, actMailObject);
							}
							else
							{
								generateAttachment(fis, p, actMailObject);
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace(System.err);
						}
						finally
						{
							fis.close();
							fis = null;
						}
					}
				}
				finally
				{
					try
					{
						if (fis != null)
						{
							fis.close();
						}
					}
					catch (Exception exx)
					{
					}
					// The temp file is removed in every case.
					File f = new File(fName);
					f.delete();
				}
			}
			else if (o instanceof Image)
			{
				System.err.println("java.awt.Image");
			}
			else
			{
				// Content of any other type is only logged together with the part's file name.
				System.err.println("Unbekanntes Object " + o.getClass().getName() + "\nFileName = " + fileName);
			}
		}
		catch (Throwable t)
		{
			// Collect exceptions thrown by dumpPart
			t.printStackTrace(System.err);
			// Any Throwable for this part is printed and passed to ExceptionUtils.handleException
			// instead of being rethrown here.
			ExceptionUtils.handleException(t);
		}
	}
	
	private String decodeText(String s)
	{
		// null gives an empty string; the text is trimmed and its encoded words decoded, and on
		// failure the untrimmed original is returned.
		String ret = "";
		if (s != null)
		{
			try
			{
				ret = MimeUtility.decodeText(s.trim());
			}
			catch (Exception e)
			{
				ret = s;
				e.printStackTrace(System.err);
			}
		}
		return ret;
	}
	
	/**
	 * Parses the file and sends the message unchanged; Transport.send with an address array
	 * delivers to those addresses instead of the header recipients.
	 */
	public void forwardMailTo(File tmpFile, String toAddress) throws Exception
	{
		MimeMessage mimeMessage;
		
		FileInputStream fis = new FileInputStream(tmpFile);
		// Erzeuge Original Mimemessage
		try
		{
			mimeMessage = new MimeMessage(getMailSession(), fis);
		}
		finally
		{
			fis.close();
		}

		// Recipients are separated by semicolons or line breaks; entries that cannot be parsed are
		// dropped.
		Address[] address = buildAddressFromString(toAddress);
		// Empfaenger, also der Forward
		
		Transport.send(mimeMessage, address);
	}
	
	public void sendSimpleMail(String body, String subject, String toAddress, String fromAddress) throws Exception
	{
		sendSimpleMail(body, subject, toAddress, fromAddress, null);
	}
	
	/**
	 * Sends a plain-text mail; extra headers are set after the subject, so an entry for "Subject"
	 * replaces it.
	 */
	public void sendSimpleMail(String body, String subject, String toAddress, String fromAddress, Hashtable headers) throws Exception
	{
		Session session = getMailSession();
		MimeMessage mimeMessage = new MimeMessage(session);
		mimeMessage.setSentDate(new Date());
		mimeMessage.setText(body);
		mimeMessage.setSubject(subject);
		
		if (headers != null)
		{
			Enumeration keys = headers.keys();
			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				String value = (String) headers.get(key);
				mimeMessage.setHeader(key, value);
			}
		}
		
		Address[] toAddressA = buildAddressFromString(toAddress);
		Address[] fromAddressA = buildAddressFromString(fromAddress);
		// Just one From
		mimeMessage.setFrom(fromAddressA[0]);
		mimeMessage.setRecipients(Message.RecipientType.TO, toAddressA);
		
		Transport.send(mimeMessage, toAddressA);
	}
	
	private Session getMailSession() throws Exception
	{
		// These settings go into the JVM-wide System properties object, so they are visible to
		// every later session created from it.
		Properties props = System.getProperties();
		RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);
		props.put("mail.smtp.host", rpmd.getMailserverHostaddress());
		props.put("mail.smtp.port", rpmd.getMailserverPort());
		
		Authenticator auth = null;
		String user = rpmd.getMailserverUser();
		String password = rpmd.getMailserverPassword();
		// Authentication is enabled only for a non-blank user and a non-null password; otherwise
		// mail.smtp.auth keeps whatever value the System properties already hold.
		if (user != null && user.trim().length() > 0 && password != null)
		{
			props.put("mail.smtp.auth", "true");
			auth = new SMTPAuthenticator(user, password);
		}
		Session session = Session.getInstance(props, auth);
		session.setDebug(false);
		return session;
	}
	
	private class SMTPAuthenticator extends Authenticator
	{
		private String username = null;
		
		private String password = null;
		
		public SMTPAuthenticator(String user, String pw)
		{
			username = user;
			password = pw;
		}
		
		/**
		 * Always answers with the stored user name and password.
		 */
		public PasswordAuthentication getPasswordAuthentication()
		{
			return new PasswordAuthentication(username, password);
		}
	}
	
	private Address[] buildAddressFromString(String adr) throws Exception
	{
		// Consecutive delimiters are merged, so "a@x;\nBob <b@y>;" gives the two tokens "a@x" and
		// "Bob <b@y>"; empty input gives an empty array.
		StringTokenizer sTok = new StringTokenizer(adr, ";\n");
		ArrayList al = new ArrayList();
		while (sTok.hasMoreElements())
		{
			String toAddressToken = (String) sTok.nextElement();
			if (toAddressToken.trim().length() > 0)
			{
				try
				{
					Address address = getInternetAddressFromString(toAddressToken);
					al.add(address);
				}
				catch (Exception e)
				{
				}
			}
		}
		Address[] address = new Address[al.size()];
		for (int i = 0; i < al.size(); i++)
		{
			address[i] = (Address) al.get(i);
		}
		return address;
	}
	
	/**
	 * Returns the values for TEXT, ATTACHMENT or the header with the given name
	 */
	public String[] getMessageAttributes(Message message, String attr) throws Exception
	{
		// Every branch goes through collectMailInfo, which builds its holder only once, so later
		// calls with another message still answer from the first one.
		String[] sRet = null;
		if (attr.equalsIgnoreCase("TEXT"))
		{
			MailObjectHolder mailHolder = collectMailInfo(message);
			int len = mailHolder.getBodies().size();
			if (len > 0)
			{
				sRet = new String[len];
				for (int i = 0; i < len; i++)
				{
					String text = (String) mailHolder.getBodies().get(i);
					// Each body becomes a single line, with CR, LF and tab replaced by spaces.
					text = text.replace('\r', ' ');
					text = text.replace('\n', ' ');
					text = text.replace('\t', ' ');
					sRet[i] = text;
				}
			}
		}
		else if (attr.equalsIgnoreCase("ATTACHMENT"))
		{
			MailObjectHolder mailHolder = collectMailInfo(message);
			int len = mailHolder.getAttachments().size();
			if (len > 0)
			{
				sRet = new String[len];
				for (int i = 0; i < len; i++)
				{
					sRet[i] = (String) mailHolder.getAttachments().get(i);
				}
			}
		}
		else
		{
			MailObjectHolder mailHolder = collectMailInfo(message);
			sRet = mailHolder.getHeader(attr);
		}
		if (sRet != null)
		{
			int len = sRet.length;
			for (int i = 0; i < len; i++)
			{
				// Every value is decoded; a null attachment name becomes an empty string.
				sRet[i] = decodeText(sRet[i]);
			}
		}
		return sRet;
	}
	
	public boolean checkMailFilter(File tmpFile, String[] attributes, String[] values)
	{
		// With no attributes the mail passes; otherwise the pairs are ORed and the first pair that
		// matches returns true.
		boolean mailIsValid = true;
		if (attributes != null && attributes.length > 0)
		{
			// Per default mailIsValid is false!
			mailIsValid = false;
			int lenA = attributes.length;
			for (int j = 0; j < lenA; j++)
			{
				String attr = attributes[j];
				// values is indexed in parallel with attributes and must have at least as many
				// entries.
				String value = values[j];
				if (value.toUpperCase().startsWith(REGULAREXPRESSION_KEY))
				{
					// a regular Expression--> Do nothing
					value = value.substring(REGULAREXPRESSION_KEY.length());
				}
				else
				{
					// A plain value becomes a contains-match with its special characters escaped,
					// and a leading "!" negates it, so "!foo.bar" becomes "!.*foo\.bar.*".
					String newValue = "";
					// escape the regex special chars . + ? * ^ $ | ( ) [ ] < > and search the value anywhere
					if (value.startsWith("!"))
					{
						value = value.substring(1);
						newValue = "!";
					}
					StringBuffer valueBuf = new StringBuffer();
					char[] chars = value.toCharArray();
					int lenB = chars.length;
					for (int b = 0; b < lenB; b++)
					{
						char c = chars[b];
						if (c == '.' || c == '+' || c == '?' || c == '*' || c == '^' || c == '$' || c == '|' || c == '(' || c == ')' || c == '[' || c == ']'
							|| c == '<' || c == '>')
						{
							valueBuf.append("\\" + c);
						}
						else
						{
							valueBuf.append(c);
						}
					}
					value = valueBuf.toString();
					newValue = newValue + ".*" + value + ".*";
					value = newValue;
				}
				try
				{
					FileInputStream fis = new FileInputStream(tmpFile);
					// Erzeuge Original Mimemessage, nicht noetig wenn schon vorhanden:
					String[] fields = null;
					try
					{
						// null for Session
						MimeMessage mimeMessage = null;
						// With a cached holder the message stays null and getMessageAttributes
						// answers from the cache.
						if (globalMailHolder == null)
						{
							mimeMessage = new MimeMessage(null, fis);
						}
						fields = getMessageAttributes(mimeMessage, attr);
					}
					finally
					{
						fis.close();
					}
					if (fields != null)
					{
						int lenF = fields.length;
						for (int k = 0; k < lenF; k++)
						{
							// If one of the searched attribute matches the regular expression then return true
							String reg = value;
							// a leading ! negates the match
							if (reg.startsWith("!"))
							{
								reg = reg.substring(1);
								Pattern p = Pattern.compile(reg, Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
								if (!p.matcher(fields[k]).matches())
								{
									// Match found
									System.err.println("Filter matches: " + reg + " == " + fields[k]);
									mailIsValid = true;
									break;
								}
							}
							else
							{
								Pattern p = Pattern.compile(reg, Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
								if (p.matcher(fields[k]).matches())
								{
									// Match found
									System.err.println("Filter matches: " + reg + " == " + fields[k]);
									mailIsValid = true;
									break;
								}
							}
						}// for
					}
				}
				catch (Exception ifInvalid)
				{
				}
				if (mailIsValid)
				{
					return mailIsValid;
				}
			}// for
		}
		return mailIsValid;
	}
	
	/**
	 * Returns false, meaning no automatic reply, for mailing-list headers, sender headers,
	 * bulk/list/junk precedence, an X-Loop equal to fromAddress, or a recent answer to the same
	 * sender; any exception also gives false.
	 */
	public boolean checkAutoResponseFilter(File tmpFile, String fromAddress)
	{
		try
		{
			// null for Session
			MimeMessage mimeMessage = null;
			FileInputStream fis = new FileInputStream(tmpFile);
			// Erzeuge Original Mimemessage, nicht noetig wenn schon vorhanden:
			try
			{
				if (globalMailHolder == null)
				{
					mimeMessage = new MimeMessage(null, fis);
				}
			}
			finally
			{
				fis.close();
			}
			
			String[] fields = getMessageAttributes(mimeMessage, "X-Mailing-List");
			if (fields != null && fields.length > 0)
			{
				return false;
			}
			fields = getMessageAttributes(mimeMessage, "Mailing-List");
			if (fields != null && fields.length > 0)
			{
				return false;
			}
			// These names are passed to getMessageAttributes as header names like any other.
			fields = getMessageAttributes(mimeMessage, "FROM_DAEMON");
			if (fields != null && fields.length > 0)
			{
				return false;
			}
			fields = getMessageAttributes(mimeMessage, "FROM_MAILER");
			if (fields != null && fields.length > 0)
			{
				return false;
			}
			fields = getMessageAttributes(mimeMessage, "MAILER");
			if (fields != null && fields.length > 0)
			{
				return false;
			}
			fields = getMessageAttributes(mimeMessage, "UUCP");
			if (fields != null && fields.length > 0)
			{
				return false;
			}
			fields = getMessageAttributes(mimeMessage, "Precedence");
			if (fields != null)
			{
				int len = fields.length;
				for (int i = 0; i < len; i++)
				{
					if (fields[i].equalsIgnoreCase("bulk") || fields[i].equalsIgnoreCase("list") || fields[i].equalsIgnoreCase("junk"))
					{
						return false;
					}
				}
			}
			fields = getMessageAttributes(mimeMessage, "X-Loop");
			if (fields != null)
			{
				int len = fields.length;
				for (int i = 0; i < len; i++)
				{
					if (fields[i].equals(fromAddress))
					{
						return false;
					}
				}
			}
			fields = getMessageAttributes(mimeMessage, "TEXT");
			if (fields != null)
			{
				// Also looks for the X-Loop line inside the text of a body part.
				String xLoopStr = "X-Loop: " + fromAddress;
				int len = fields.length;
				for (int i = 0; i < len; i++)
				{
					if (fields[i].indexOf(xLoopStr) != -1)
					{
						return false;
					}
				}
			}
			
			// loop detection: answer each sender only once while it is cached
			
			GenericCache gc = GenericCache.getInstance("MailLoopDetectionCache_" + fromAddress, 1000, 1000 * 60, 1000 * 60 * 60);
			
			// A mail without a From value makes this line throw, and the method then returns
			// false.
			String toAddress = getMessageAttributes(mimeMessage, "FROM")[0];
			if (gc.contains(toAddress))
			{
				return false;
			}
			// Recorded before returning true, so the next mail from the same sender is refused
			// while the entry is cached.
			gc.put(toAddress, null);
			
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public String[] getMessageAttribute(File tmpFile, String attribute)
	{
		// Any error, including an unreadable file, gives null.
		String[] fields = null;
		try
		{
			// null for Session
			MimeMessage mimeMessage = null;
			FileInputStream fis = new FileInputStream(tmpFile);
			
			// Erzeuge Original Mimemessage, nicht noetig wenn schon vorhanden:
			try
			{
				if (globalMailHolder == null)
				{
					mimeMessage = new MimeMessage(null, fis);
				}
				fields = getMessageAttributes(mimeMessage, attribute);
			}
			finally
			{
				fis.close();
			}
		}
		catch (Exception ifInvalid)
		{
		}
		return fields;
	}
	
	// ***** Stuff to handle Message ********
	// ******************************************************************************************************
	
	private MailObjectHolder collectMailInfo(Message message) throws Exception
	{
		// Built only on the first call; nested multiparts are not descended into, because
		// handlePart does not recurse.
		if (globalMailHolder == null)
		{
			globalMailHolder = new MailObjectHolder();
			
			Object content = message.getContent();
			if (content instanceof Multipart)
			{
				handleMultipart((Multipart) content, globalMailHolder);
			}
			else
			{
				handlePart(message, globalMailHolder);
			}
			globalMailHolder.setAllHeaders(message);
		}
		return globalMailHolder;
	}
	
	private void handleMultipart(Multipart multipart, MailObjectHolder mailHolder) throws Exception
	{
		for (int i = 0, n = multipart.getCount(); i < n; i++)
		{
			// Handles the parts of one level only.
			handlePart(multipart.getBodyPart(i), mailHolder);
		}
	}
	
	private void handlePart(Part part, MailObjectHolder mailHolder) throws Exception
	{
		String disposition = part.getDisposition();
		
		part.getContentType();
		
		// A part without disposition is taken as body text including its own header lines, decoded
		// with the platform default charset and then from base64 if it looks encoded.
		if (disposition == null)
		{
			// write the whole part as text and decode it if it is base64
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			part.writeTo(baos);
			String text = new String(baos.toByteArray());
			StringUtils stringUtils = new StringUtils();
			if (stringUtils.isBase64(text))
			{
				text = stringUtils.decodeFromBase64(text);
			}
			mailHolder.getBodies().add(text);
		}
		else if (disposition.equalsIgnoreCase(Part.ATTACHMENT))
		{
			// Attachment and inline parts both contribute only their file name, which may be null;
			// other dispositions are ignored.
			String fileName = getFilename(part);
			mailHolder.getAttachments().add(fileName);
		}
		else if (disposition.equalsIgnoreCase(Part.INLINE))
		{
			String fileName = getFilename(part);
			mailHolder.getAttachments().add(fileName);
		}
	}
	
	/**
	 * Synchronized so that concurrent parsers in one JVM never receive the same number.
	 */
	public static synchronized long getUniqueId()
	{
		uniqueId += 1;
		return uniqueId;
	}
	
	public void setKeepFileName(boolean keepFileName)
	{
		this.keepFileName = keepFileName;
	}
	
	public FolderObjectClientBean getDestinationFolderOrg()
	{
		return destinationFolderOrg;
	}
	
	public static void main(String args[])
	{
		// Connects as the configured system user through ServiceAuthInterface and parses one fixed
		// local file.
		try
		{
			RoiProperties rp = new RoiProperties();
			CredentialObject credential = new CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setAuthInterface(new ServiceAuthInterface());
			credential.setModulInfo("EmlParser");
			SessionController sessionController = SessionController.connect(credential);
			File f = new File("c:\\temp\\mails\\p7m\\[secure]_1783413.eml");
			
			EmlParser emlParser = new EmlParser(sessionController);
			emlParser.setInputFile(f);
			emlParser.setMailStatus("inbox");
			emlParser.setExplicitUser(sessionController.getUserByName("roi"));
			emlParser.doParse();
			System.err.println("Finito");
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
		}
	}
	
	// sorts longer content ids first
	private class ContentIdComparator implements Comparator
	{
		public ContentIdComparator()
		{
		}
		/**
		 * Compares lengths and negates the result: "abc" against "ab" gives -1, so "abc" sorts
		 * first; equal lengths give 0, and Collections.sort is stable, so such ids keep their
		 * order.
		 */
		public int compare(Object o1, Object o2)
		{
			int iRet=0;
			try
			{
				String cid1 = (String)o1;
				String cid2 = (String)o2;
				Integer len1 = new Integer(cid1.length());
				Integer len2 = new Integer(cid2.length());
				iRet = len1.compareTo(len2);
				iRet = iRet * -1;
			}
			catch (Exception e)
			{
				e.printStackTrace(System.err);
			}
			return iRet;
		}
	}
}
