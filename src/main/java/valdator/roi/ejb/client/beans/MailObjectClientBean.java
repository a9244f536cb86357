package valdator.roi.ejb.client.beans;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * A mail: its header data as attributes, the RFC822 message as its content, its bodies (one per format) and attachments as related objects.
 */
public class MailObjectClientBean extends FolderDocumentObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "MAILOBJECT";
	public static String SUBJECT_ATTRIBUTE = "SUBJECT";
	public static String FROMADDRESS_ATTRIBUTE = "FROMADDRESS";
	public static String TOADDRESS_ATTRIBUTE = "TOADDRESS";
	public static String CCADDRESS_ATTRIBUTE = "CCADDRESS";
	public static String BCCADDRESS_ATTRIBUTE = "BCCADDRESS";
	public static String REPLAYTO_ATTRIBUTE = "REPLAYTO";
	public static String SENDER_ATTRIBUTE = "SENDER";
	public static String INREPLAYTO_ATTRIBUTE = "INREPLAYTO";
	public static String PRIORITY_ATTRIBUTE = "PRIORITY";
	public static String SENSITIVITY_ATTRIBUTE = "SENSITIVITY";
	public static String DISPOSITIONNOTIFICATIONTO_ATTRIBUTE = "DISPOSITIONNOTIFICATIONTO";
	public static String RFC822MESSAGEID_ATTRIBUTE = "RFC822MESSAGEID";
	public static String RFC822HEADER_ATTRIBUTE = "RFC822HEADER";
	public static String RFC822DATE_ATTRIBUTE = "RFC822DATE";
	public static String MAILSTATUS_ATTRIBUTE = "MAILSTATUS";
	public static String ANSWERED_ATTRIBUTE = "ANSWERED";
	public static String DELETED_ATTRIBUTE = "DELETED";
	public static String DRAFT_ATTRIBUTE = "DRAFT";
	public static String FLAGGED_ATTRIBUTE = "FLAGGED";
	public static String RECENT_ATTRIBUTE = "RECENT";
	public static String SEEN_ATTRIBUTE = "SEEN";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new MailObjectClientBeanDefinition(sessionController);
	}

	public String getSubject() throws Exception {
		return getAttribute(SUBJECT_ATTRIBUTE).getString();
	}

	/**
	 * A mail shows its subject (its name is subject_id.eml): the callers take the display name as the subject (the mail
	 * mask's reply, forward and draft, the mail lists and views); one without a subject shows its name.
	 */
	@Override
	protected String getCustomName() throws Exception {
		String subject = getSubject();
		if (subject != null && subject.length() > 0) {
			return subject;
		}
		return super.getCustomName();
	}

	public String[] getFromAddress() throws Exception {
		return getAttribute(FROMADDRESS_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	public String[] getToAddress() throws Exception {
		return getAttribute(TOADDRESS_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	public String[] getCcAddress() throws Exception {
		return getAttribute(CCADDRESS_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	public String[] getBccAddress() throws Exception {
		return getAttribute(BCCADDRESS_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	public String[] getReplayTo() throws Exception {
		return getAttribute(REPLAYTO_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	public String[] getSender() throws Exception {
		return getAttribute(SENDER_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	public String getInReplayTo() throws Exception {
		return getAttribute(INREPLAYTO_ATTRIBUTE).getString();
	}

	public String getPriority() throws Exception {
		return getAttribute(PRIORITY_ATTRIBUTE).getString();
	}

	public String getSensitivity() throws Exception {
		return getAttribute(SENSITIVITY_ATTRIBUTE).getString();
	}

	public String getDispositionNotificationTo() throws Exception {
		return getAttribute(DISPOSITIONNOTIFICATIONTO_ATTRIBUTE).getString();
	}

	public String getRFC822MessageId() throws Exception {
		return getAttribute(RFC822MESSAGEID_ATTRIBUTE).getString();
	}

	public String[] getRFC822Header() throws Exception {
		return getAttribute(RFC822HEADER_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	public Date getSentDate() throws Exception {
		return getAttribute(RFC822DATE_ATTRIBUTE).getDate();
	}

	public String getMailStatus() throws Exception {
		return getAttribute(MAILSTATUS_ATTRIBUTE).getString();
	}

	public boolean getAnswered() throws Exception {
		return getAttribute(ANSWERED_ATTRIBUTE).getBoolean();
	}

	public boolean getDeleted() throws Exception {
		return getAttribute(DELETED_ATTRIBUTE).getBoolean();
	}

	public boolean getDraft() throws Exception {
		return getAttribute(DRAFT_ATTRIBUTE).getBoolean();
	}

	public boolean getFlagged() throws Exception {
		return getAttribute(FLAGGED_ATTRIBUTE).getBoolean();
	}

	public boolean getRecent() throws Exception {
		return getAttribute(RECENT_ATTRIBUTE).getBoolean();
	}

	public boolean getSeen() throws Exception {
		return getAttribute(SEEN_ATTRIBUTE).getBoolean();
	}

	private transient boolean rfcMode = false;

	/**
	 * true: getContentStream gives the RFC822 message as stored.
	 */
	public void setRFCMode(boolean rfcMode) {
		this.rfcMode = rfcMode;
	}

	/**
	 * the RFC822 message (the content of the mail).
	 */
	public InputStream getRFC822Stream() throws Exception {
		return getContentStreamNoRead();
	}

	public void addMailAttachment(GlobalObjectClientBean attachment) throws Exception {
		addRelationship(attachment, new MailAttachmentsRelationObjectClientBeanDefinition(sessionController));
	}

	public GlobalObjectClientBean[] getMailAttachments() throws Exception {
		return getRightwardRelationObjects(MailAttachmentsRelationObjectClientBean.CLASS_NAME);
	}

	public boolean hasMailAttachments() throws Exception {
		GlobalObjectClientBean[] att = getMailAttachments();
		return att != null && att.length > 0;
	}

	/**
	 * the bodies of the mail (one per format).
	 */
	public GlobalObjectClientBean[] getMailBodies() throws Exception {
		return getRightwardRelationObjects(MailBodyRelationObjectClientBean.CLASS_NAME);
	}

	/**
	 * the body to show: the HTML one, else the plain text one, else the first; null when the mail
	 * has no body.
	 */
	public GlobalObjectClientBean getBestBodyPart() throws Exception {
		List<GlobalObjectClientBean> bodies = getBestBodyParts();
		return bodies.isEmpty() ? null : bodies.get(0);
	}

	/**
	 * the bodies ordered by preference: HTML, plain text, others.
	 */
	public List<GlobalObjectClientBean> getBestBodyParts() throws Exception {
		List<GlobalObjectClientBean> html = new ArrayList<GlobalObjectClientBean>();
		List<GlobalObjectClientBean> text = new ArrayList<GlobalObjectClientBean>();
		List<GlobalObjectClientBean> other = new ArrayList<GlobalObjectClientBean>();
		GlobalObjectClientBean[] bodies = getMailBodies();
		if (bodies != null) {
			for (GlobalObjectClientBean body : bodies) {
				String mime = null;
				if (body instanceof FileObjectClientBean && ((FileObjectClientBean) body).getFormat() != null) {
					mime = ((FileObjectClientBean) body).getFormat().getMimeType();
				}
				if ("text/html".equalsIgnoreCase(mime)) {
					html.add(body);
				} else if ("text/plain".equalsIgnoreCase(mime)) {
					text.add(body);
				} else {
					other.add(body);
				}
			}
		}
		html.addAll(text);
		html.addAll(other);
		return html;
	}
}
