/*
 * Wraps a note stored as a file-like object. Scalar fields such as user name, subject, text, dates
 * and priority are written and read as attribute values under the string keys declared below.
 * Attached files, media, links and recipients are fetched as rightward relation objects of the
 * matching relation classes. Recipients are reused in several places: getXml writes their ids and
 * UUIDs, belongsToUser matches them against the logged-in user, and fillIndexAttributes puts them
 * into the index map. createNote builds a new note through a session facade bound to a parent
 * object, and getBelongingObject walks back to that parent through the leftward note relation.
 */
package valdator.roi.ejb.client.beans;

import valdator.commons.string.StringConverterUtils;
import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.NoteObjectSessionFacade;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Client Bean for the NoteObject Class
 * 
 */
@ObjDoc(groups = ObjDoc.Group.NOTE, description = "Client Bean for the NoteObject Class")
public class NoteObjectClientBean extends FileObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Constants. */
	public static String CLASS_NAME = "NOTEOBJECT";

	public static final String USERNAME_ATTRIBUTE = "USERNAME";

	public static final String SUBJECT_ATTRIBUTE = "SUBJECT";

	public static final String TEXT_ATTRIBUTE = "TEXT";

	public static final String DATEFROM_ATTRIBUTE = "DATEFROM";

	public static final String DATETO_ATTRIBUTE = "DATETO";

	public static final String PRIORITAET_ATTRIBUTE = "PRIORITAET";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new NoteObjectClientBeanDefinition(sessionController);
	}

	/** CLIENT FUNCTION */
	public void setUserName(String value) throws Exception {
		setAttribute(USERNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/** CLIENT FUNCTION */
	public void setSubject(String value) throws Exception {
		setAttribute(SUBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/** CLIENT FUNCTION */
	public void setText(String value) throws Exception {
		setAttribute(TEXT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/** CLIENT FUNCTION */
	public void setDatefrom(Date value) throws Exception {
		setAttribute(DATEFROM_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/** CLIENT FUNCTION */
	public void setDateto(Date value) throws Exception {
		setAttribute(DATETO_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/** CLIENT FUNCTION */
	public void setPrioritaet(String value) throws Exception {
		setAttribute(PRIORITAET_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/****************************************************************************************
	 * CLIENT-READ FUNCTION
	 ****************************************************************************************/

	/** CLIENT FUNCTION */
	@ObjDocAttribute(" the user name")
	public String getUserName() throws Exception {
		return getAttribute(USERNAME_ATTRIBUTE).getString();
	}

	/** CLIENT FUNCTION */
	@ObjDocAttribute("the subject")
	public String getSubject() throws Exception {
		return getAttribute(SUBJECT_ATTRIBUTE).getString();
	}

	/** CLIENT FUNCTION */
	@Override
	@ObjDocAttribute("the text")
	public String getText() throws Exception {
		return getAttribute(TEXT_ATTRIBUTE).getString();
	}

	/** CLIENT FUNCTION */
	@ObjDocAttribute("the date from")
	public Date getDatefrom() throws Exception {
		return getAttribute(DATEFROM_ATTRIBUTE).getDate();
	}

	/** CLIENT FUNCTION */
	@ObjDocAttribute("the date to")
	public Date getDateto() throws Exception {
		return getAttribute(DATETO_ATTRIBUTE).getDate();
	}

	/** CLIENT FUNCTION */
	@ObjDocAttribute("the priority")
	public String getPrioritaet() throws Exception {
		return getAttribute(PRIORITAET_ATTRIBUTE).getString();
	}

	public NoteFileObjectClientBean[] getFiles() throws Exception {
		try {
			JavaUtil ju = new JavaUtil();
			// Fetches the objects linked through file relations and converts the generic array
			// into a NoteFileObjectClientBean array by class name. If handleException returns
			// instead of rethrowing, the caller gets null, which getXml tolerates.
			return (NoteFileObjectClientBean[]) ju.convertArray(
					getRightwardRelationObjects(FileRelationObjectClientBean.CLASS_NAME), NoteFileObjectClientBean.class.getName());
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
			return null;
		}
	}

	public NoteMediaObjectClientBean[] getMedias() throws Exception {
		try {
			JavaUtil ju = new JavaUtil();
			return (NoteMediaObjectClientBean[]) ju.convertArray(
					getRightwardRelationObjects(MediaRelationObjectClientBean.CLASS_NAME), NoteMediaObjectClientBean.class.getName());
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
			return null;
		}
	}

	/**
	 * Same relation lookup as getRecipients.
	 */
	public GlobalObjectClientBean[] getReceivers() throws Exception {
		return getRightwardRelationObjects(NoteRecipientRelationObjectClientBean.CLASS_NAME);
	}

	public NoteLinkObjectClientBean[] getLinks() throws Exception {
		try {
			JavaUtil ju = new JavaUtil();
			return (NoteLinkObjectClientBean[]) ju.convertArray(
					getRightwardRelationObjects(LinkRelationObjectClientBean.CLASS_NAME), NoteLinkObjectClientBean.class.getName());
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
			return null;
		}
	}

	/** CLIENT FUNCTION */
	@Override
	public String getDisplayName() throws Exception {
		// A custom name, when set, wins; otherwise the name is built from the note content.
		String customName = getCustomName();
		if (customName != null) {
			return customName;
		} else {
			String content = StringConverterUtils.toString(getContentStreamNoRead());
			//Remove html markup
			if ("text/html".equals(getFormat().getMimeType())) {
				// Tags are removed before unescaping. This way escaped text such as "&lt;b&gt;"
				// ends up as a literal "<b>" instead of being stripped as a tag.
				content = content.replaceAll("<[^>]+>", "");
				content = StringEscapeUtils.unescapeHtml(content);
			}
			// Trimming comes before the length check, so surrounding whitespace does not count
			// toward the limit.
			content = content.trim();
			// Content longer than 30 characters is cut to its first 29 plus "...": a 40-character
			// text yields 32 characters, while one of exactly 30 stays unchanged.
			if (content.length() > 30) {
				content = content.substring(0, 29) + "...";
			}
			return content;
		}
	}

	/** CLIENT FUNCTION */
	@Override
	@ObjDocAttribute("the Object that should be dispalyed (e.g. in the EventAssistant)")
	public GlobalObjectClientBean getDisplayableObject() throws Exception {
		return this;
	}

	/** CLIENT FUNCTION */
	@Override
	@ObjDocAttribute("the Object that should be dispalyed as the \"main\" object(e.g. in the EventAssistant)")
	public GlobalObjectClientBean getMainObjectForList() throws Exception {
		return getMainObject();
	}

	/**
	 * return the class as xml file
	 */
	@Override
	@ObjDocAttribute("return the class as xml file")
	public String getXml() throws Exception {
		StringBuffer sb = new StringBuffer();
		// The parent's XML via getXml(false) opens the result and getXMLEndTag closes it, so the
		// sections below are placed between them.
		sb.append(super.getXml(false));

		// Attachment sections are skipped when only the global object is requested; the recipient
		// block below is written either way.
		if (!globalObjectOnly) {
			NoteFileObjectClientBean[] nfocb = getFiles();
			// Each section tag pair is written even when the array is null, giving an empty
			// element.
			sb.append("<FILES>\n");
			if (nfocb != null) {
				int len = nfocb.length;
				for (int i = 0; i < len; i++) {
					// ACL info is switched off while each attachment renders its XML and switched
					// back on afterwards, so the flag ends true whatever its earlier value.
					nfocb[i].setTakeAclInfoIntoIndex(false);
					sb.append(nfocb[i].getXml());
					nfocb[i].setTakeAclInfoIntoIndex(true);
				}
			}
			sb.append("</FILES>\n");
			NoteMediaObjectClientBean[] nmocb = getMedias();
			sb.append("<MEDIAS>\n");
			if (nmocb != null) {
				int len = nmocb.length;
				for (int i = 0; i < len; i++) {
					nmocb[i].setTakeAclInfoIntoIndex(false);
					sb.append(nmocb[i].getXml());
					nmocb[i].setTakeAclInfoIntoIndex(true);
				}
			}
			sb.append("</MEDIAS>\n");
			NoteLinkObjectClientBean[] nlocb = getLinks();
			sb.append("<LINKS>\n");
			if (nlocb != null) {
				int len = nlocb.length;
				for (int i = 0; i < len; i++) {
					nlocb[i].setTakeAclInfoIntoIndex(false);
					sb.append(nlocb[i].getXml());
					nlocb[i].setTakeAclInfoIntoIndex(true);
				}
			}
			sb.append("</LINKS>\n");
		}

		// Recipient ids and UUIDs are written as lists with a space after each entry, e.g. ids 5
		// and 9 give "5 9 ". When the lookup returns null, neither element appears.
		GlobalObjectClientBean[] recArray = getRecipients();
		if (recArray != null) {
			// recipients
			sb.append("<RECIPIENTS>");
			for (GlobalObjectClientBean rec : recArray) {
				sb.append(rec.getID());
				sb.append(" ");
			}
			sb.append("</RECIPIENTS>");

			// recipients uuid
			sb.append("<RECIPIENTS_UUID>");
			for (GlobalObjectClientBean rec : recArray) {
				sb.append(rec.getUUID());
				sb.append(" ");
			}
			sb.append("</RECIPIENTS_UUID>");
		}
		sb.append(getXMLEndTag(sessionController));
		return sb.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean findWithoutPath() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean supportsPreview() {
		return false;
	}

	/** CLIENT FUNCTION */
	@ObjDocAttribute("return sub xml of class for index")
	public StringBuffer getSubXmlForIndex() throws Exception {
		// get content of note

		String noteContent = this.getContentString();
		// With both angle brackets removed, the text can never hold "]]>", which would end the
		// CDATA section below early.
		noteContent = noteContent.replaceAll("\\<", "");
		noteContent = noteContent.replaceAll("\\>", "");

		StringBuffer sb = new StringBuffer();
		sb.append("<NOTE ID=\"" + getId() + "\">\n");
		sb.append("<NOTECONTENT><![CDATA[" + noteContent + "]]></NOTECONTENT>\n");
		sb.append(getMyAttributesAsXML());
		sb.append("</NOTE>\n");
		return sb;
	}

	public static NoteObjectClientBean createNote(String content, GlobalObjectClientBean toObject) throws Exception {
		// The facade is bound to the parent object's session and runs the create in a transaction.
		// It is given the parent, the name template and the content stream before create() is
		// called, and the result is cast to NoteObjectClientBean.
		NoteObjectSessionFacade noteSessionFacade = new NoteObjectSessionFacade(toObject.getSessionController());
		noteSessionFacade.setWithTransaction(true);
		noteSessionFacade.setNameWithId(true);
		noteSessionFacade.setParentObject(toObject);
		// The name contains a $$ID$$ token, used together with setNameWithId(true) set above.
		noteSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, CLASS_NAME + "_$$ID$$.txt");
		noteSessionFacade.setContentStream(StringConverterUtils.toStream(content));
		NoteObjectClientBean note = (NoteObjectClientBean) noteSessionFacade.create();
		return note;
	}

	public GlobalObjectClientBean[] getRecipients() throws Exception {
		return getRightwardRelationObjects(NoteRecipientRelationObjectClientBean.CLASS_NAME);
	}

	public String[] getRecipientNames() throws Exception {
		GlobalObjectClientBean[] recipients = getRecipients();
		// Null from the lookup is passed through rather than turned into an empty array.
		if (recipients == null) {
			return null;
		}
		int len = recipients.length;
		String[] result = new String[len];
		for (int i = 0; i < len; i++) {
			// Each recipient must be a DirectoryUserObjectClientBean; any other type makes the
			// cast throw ClassCastException.
			result[i] = ((DirectoryUserObjectClientBean) recipients[i]).getFullName();
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldMakeHistory() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean countDownloadQuota() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean belongsToUser() throws Exception {
		// True only when some recipient's id equals the session's login user id; no recipients or
		// a null array gives false.
		GlobalObjectClientBean[] rec = getRecipients();
		if (rec != null) {
			for (GlobalObjectClientBean r : rec) {
				if (r.getId().equals(sessionController.getLoginUserId()))
					return true;
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean ownedBy(DirectoryObjectClientBean directoryObject) throws Exception {
		// Besides the inherited ownership rule, the note's creator also counts as its owner.
		return super.ownedBy(directoryObject) || getCreator().equals(directoryObject);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GlobalObjectClientBean getBelongingObject() throws Exception {
		// The first object on the left side of a note relation is taken as the owning object; with
		// none, the inherited lookup decides.
		GlobalObjectClientBean[] objects = getLeftwardRelationObjects(NoteRelationObjectClientBean.CLASS_NAME);
		if (objects != null && objects.length > 0) {
			return objects[0];
		}
		return super.getBelongingObject();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fillIndexAttributes(Map<String, AttributeInfo> attributes, GlobalObjectClientBean mainObject) throws Exception {
		super.fillIndexAttributes(attributes, mainObject);

		// Both lists are put into the map even when empty, so the recipient index keys exist for
		// every note that gets this far.
		List<Long> recipients = new ArrayList<Long>();
		List<String> recipientsUuid = new ArrayList<String>();
		GlobalObjectClientBean[] recArray = getRecipients();
		if (recArray != null) {
			for (GlobalObjectClientBean rec : recArray) {
				recipients.add(rec.getId());
				recipientsUuid.add(rec.getUUID());
			}
		}

		AttributeInfo.put(attributes, "recipients", recipients);
		AttributeInfo.put(attributes, "recipients_uuid", recipientsUuid);
	}
}
