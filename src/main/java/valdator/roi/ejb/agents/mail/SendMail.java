package valdator.roi.ejb.agents.mail;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

/**
 * Sends mails over the mail server of the MetaDb settings (RoiPropertiesMetaDb): simple text
 * mails of the server, and the mail objects users put into their outbox (MAILSTATUS "outbox"),
 * which are built into RFC822 messages from their attributes, bodies and attachments. A sent mail
 * gets the status "sent" and moves from the outbox to the sentbox of the owner's home folder
 * (Mail/sentbox); a mail that cannot be sent gets the status "error".
 */
public class SendMail {

	private SessionController sessionController;

	public SendMail(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	private Session getMailSession() throws Exception {
		RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);
		Properties props = new Properties();
		props.put("mail.smtp.host", rpmd.getMailserverHostaddress());
		props.put("mail.smtp.port", rpmd.getMailserverPort());
		Authenticator auth = null;
		final String user = rpmd.getMailserverUser();
		final String password = rpmd.getMailserverPassword();
		if (user != null && user.trim().length() > 0 && password != null) {
			props.put("mail.smtp.auth", "true");
			auth = new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(user, password);
				}
			};
		}
		return Session.getInstance(props, auth);
	}

	/** the first mail address of the user logged in, else its name at the mail domain */
	private String getDefaultFromAddress() throws Exception {
		DirectoryUserObjectClientBean user = sessionController.getLoginUser();
		EmailUserProfileObjectClientBean[] mails = user.getEmailUserProfiles();
		if (mails != null && mails.length > 0 && mails[0].getEmailAddress() != null) {
			return mails[0].getEmailAddress();
		}
		return user.getName() + "@" + new RoiPropertiesMetaDb(sessionController).getEmailDomain();
	}

	private Address[] toAddresses(String[] addresses) throws Exception {
		if (addresses == null) {
			return null;
		}
		List<Address> result = new ArrayList<Address>();
		for (String a : addresses) {
			if (a != null && a.trim().length() > 0) {
				InternetAddress[] parsed = InternetAddress.parse(a, false);
				for (InternetAddress p : parsed) {
					result.add(p);
				}
			}
		}
		return result.isEmpty() ? null : result.toArray(new Address[result.size()]);
	}

	/**
	 * A text mail from the user logged in.
	 */
	public void sendSimpleMail(String[] toAddress, String[] ccAddress, String[] bccAddress, String subject,
			String body) throws Exception {
		MimeMessage message = new MimeMessage(getMailSession());
		message.setFrom(new InternetAddress(getDefaultFromAddress()));
		message.setRecipients(Message.RecipientType.TO, toAddresses(toAddress));
		message.setRecipients(Message.RecipientType.CC, toAddresses(ccAddress));
		message.setRecipients(Message.RecipientType.BCC, toAddresses(bccAddress));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		message.setSentDate(new Date());
		Transport.send(message);
	}

	/**
	 * The mails waiting to be sent (status "outbox").
	 */
	public MailObjectClientBean[] getAllMailObjects() throws Exception {
		SearchClass sc = new SearchClass(sessionController);
		sc.setBindOn();
		sc.setClassname(new String[] {GlobalObjectClientBean.CLASS_NAME, MailObjectClientBean.CLASS_NAME});
		sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, MailObjectClientBean.CLASS_NAME, null);
		sc.setAttributeEQUAL(MailObjectClientBean.CLASS_NAME, MailObjectClientBean.MAILSTATUS_ATTRIBUTE, "outbox", false);
		sc.setSearchClauseAND();
		sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
		GlobalObjectClientBean[] items = sc.getItems();
		if (items == null) {
			return new MailObjectClientBean[0];
		}
		MailObjectClientBean[] mails = new MailObjectClientBean[items.length];
		for (int i = 0; i < items.length; i++) {
			mails[i] = (MailObjectClientBean) items[i];
		}
		return mails;
	}

	/**
	 * Sends the mails; each one on its own (a failing mail gets the status "error").
	 */
	public void sendAllMails(MailObjectClientBean[] mails) throws Exception {
		if (mails == null) {
			return;
		}
		for (MailObjectClientBean mail : mails) {
			try {
				MimeMessage message = buildMessage(mail);
				message.setSentDate(new Date());
				message.saveChanges();
				Address[] recipients = message.getAllRecipients();
				if (recipients == null) {
					throw new Exception("Mail " + mail.getId() + " has no recipients");
				}
				Transport.send(message, recipients);
				storeMessage(mail, message);
				setStatus(mail, "sent", message);
				moveToSentbox(mail);
			} catch (Exception e) {
				e.printStackTrace(System.err);
				try {
					setStatus(mail, "error", null);
				} catch (Exception statusException) {
					statusException.printStackTrace(System.err);
				}
			}
		}
	}

	/**
	 * Builds the RFC822 message of the mail and stores it as the content of the mail.
	 */
	public void generateRFC822(MailObjectClientBean mail) throws Exception {
		MimeMessage message = buildMessage(mail);
		message.saveChanges();
		storeMessage(mail, message);
	}

	private void storeMessage(MailObjectClientBean mail, MimeMessage message) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		message.writeTo(baos);
		GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) mail.getNewDefinition(sessionController);
		def.setSystemOption("doNotCreateHistory", "true");
		mail.setContent(new ByteArrayInputStream(baos.toByteArray()), def);
	}

	private void setStatus(MailObjectClientBean mail, String status, MimeMessage message) throws Exception {
		SuperObjectClientBeanDefinition def = mail.getNewDefinition(sessionController);
		def.setAttribute(MailObjectClientBean.MAILSTATUS_ATTRIBUTE, AttributeValue.newAttributeValueObject(status));
		if (message != null) {
			def.setAttribute(MailObjectClientBean.RFC822DATE_ATTRIBUTE,
					AttributeValue.newAttributeValueObject(message.getSentDate()));
			def.setAttribute(MailObjectClientBean.RFC822MESSAGEID_ATTRIBUTE,
					AttributeValue.newAttributeValueObject(message.getMessageID()));
		}
		mail.update(def);
	}

	private void moveToSentbox(MailObjectClientBean mail) throws Exception {
		FolderObjectClientBean home = mail.getOwner().getPrimrayUserProfile().getHomeFolder();
		FolderObjectClientBean sentbox = (FolderObjectClientBean) sessionController
				.findGlobalObjectByPath(home.getAnyFolderPath() + "/Mail/sentbox");
		if (sentbox == null) {
			return;
		}
		FolderObjectClientBean[] parents = mail.getParents();
		sentbox.addItem(mail);
		if (parents != null) {
			for (FolderObjectClientBean parent : parents) {
				if ("outbox".equalsIgnoreCase(parent.getName())) {
					parent.removeItem(mail);
				}
			}
		}
	}

	private String getMimeType(GlobalObjectClientBean obj) throws Exception {
		String mime = null;
		if (obj instanceof FileObjectClientBean && ((FileObjectClientBean) obj).getFormat() != null) {
			mime = ((FileObjectClientBean) obj).getFormat().getMimeType();
		}
		return (mime == null) ? "application/octet-stream" : mime;
	}

	private byte[] getBytes(ContentInterface content) throws Exception {
		InputStream is = content.getContentStreamNoRead();
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[65536];
			int read;
			while ((read = is.read(buffer)) > 0) {
				baos.write(buffer, 0, read);
			}
			return baos.toByteArray();
		} finally {
			is.close();
		}
	}

	/**
	 * The message of the mail: addresses, subject, the headers of priority, sensitivity,
	 * notification and reply, the bodies (text and HTML as alternatives) and the attachments.
	 */
	private MimeMessage buildMessage(MailObjectClientBean mail) throws Exception {
		MimeMessage message = new MimeMessage(getMailSession());
		Address[] from = toAddresses(mail.getFromAddress());
		if (from != null) {
			message.setFrom(from[0]);
		} else {
			message.setFrom(new InternetAddress(getDefaultFromAddress()));
		}
		message.setRecipients(Message.RecipientType.TO, toAddresses(mail.getToAddress()));
		message.setRecipients(Message.RecipientType.CC, toAddresses(mail.getCcAddress()));
		message.setRecipients(Message.RecipientType.BCC, toAddresses(mail.getBccAddress()));
		Address[] replyTo = toAddresses(mail.getReplayTo());
		if (replyTo != null) {
			message.setReplyTo(replyTo);
		}
		message.setSubject(mail.getSubject(), "UTF-8");
		if (mail.getPriority() != null && mail.getPriority().length() > 0) {
			message.setHeader("Importance", mail.getPriority());
			message.setHeader("X-Priority", mail.getPriority().equalsIgnoreCase("high") ? "1"
					: (mail.getPriority().equalsIgnoreCase("low") ? "5" : "3"));
		}
		if (mail.getSensitivity() != null && mail.getSensitivity().length() > 0) {
			message.setHeader("Sensitivity", mail.getSensitivity());
		}
		if (mail.getDispositionNotificationTo() != null && mail.getDispositionNotificationTo().length() > 0) {
			message.setHeader("Disposition-Notification-To", mail.getDispositionNotificationTo());
		}
		if (mail.getInReplayTo() != null && mail.getInReplayTo().length() > 0) {
			message.setHeader("In-Reply-To", mail.getInReplayTo());
		}

		MimeMultipart bodies = new MimeMultipart("alternative");
		List<GlobalObjectClientBean> bodyParts = mail.getBestBodyParts();
		// the plain text first, the preferred (HTML) last
		for (int i = bodyParts.size() - 1; i >= 0; i--) {
			GlobalObjectClientBean body = bodyParts.get(i);
			if (body instanceof ContentInterface) {
				MimeBodyPart part = new MimeBodyPart();
				String text = new String(getBytes((ContentInterface) body), "UTF-8");
				String mime = getMimeType(body);
				part.setText(text, "UTF-8", mime.startsWith("text/") ? mime.substring(5) : "plain");
				bodies.addBodyPart(part);
			}
		}
		GlobalObjectClientBean[] attachments = mail.getMailAttachments();
		if (attachments == null || attachments.length == 0) {
			if (bodies.getCount() == 1) {
				message.setDataHandler(bodies.getBodyPart(0).getDataHandler());
			} else if (bodies.getCount() > 1) {
				message.setContent(bodies);
			} else {
				message.setText("", "UTF-8");
			}
			return message;
		}
		MimeMultipart mixed = new MimeMultipart("mixed");
		if (bodies.getCount() > 0) {
			MimeBodyPart bodyPart = new MimeBodyPart();
			if (bodies.getCount() == 1) {
				bodyPart.setDataHandler(bodies.getBodyPart(0).getDataHandler());
			} else {
				bodyPart.setContent(bodies);
			}
			mixed.addBodyPart(bodyPart);
		}
		StringUtils su = new StringUtils();
		for (GlobalObjectClientBean attachment : attachments) {
			if (!(attachment instanceof ContentInterface)) {
				continue;
			}
			MimeBodyPart part = new MimeBodyPart();
			part.setDataHandler(new DataHandler(new ByteArrayDataSource(getBytes((ContentInterface) attachment),
					getMimeType(attachment))));
			// encoded: setFileName writes a name with umlauts unencoded (ASCII stays as it is)
			part.setFileName(MimeUtility.encodeText(su.strReplaceToFilename(attachment.getName()), "UTF-8", null));
			mixed.addBodyPart(part);
		}
		message.setContent(mixed);
		return message;
	}
}
