/*
 * Client-side bean for a calendar appointment stored as a folder document. Typed setters and
 * getters map its fields onto named attributes through AttributeValue, and lookups through the
 * session controller find the invitation, feedback and per-user app objects that refer back to it.
 * Access is granted by owner or admin status, and read access for non-admins also needs a user app
 * for the login user. For search indexing, both fillIndexAttributes and getXml list the owners of
 * all user apps and use the ACL named "Private" in place of the appointment's own owner and ACL.
 * As mail content it renders itself as an iCalendar string built by ICalCreator for the mail
 * owner's user app.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.commons.string.StringUtils;
import valdator.commons.utils.JavaUtil;
import valdator.desk4web.appcalendar.ejb.common.ICalCreator;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessLevel;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SendableContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@ObjDoc(groups = ObjDoc.Group.D4WCALENDAR, description = "Client Bean for the D4wAppCalendarApp Class")
public class D4wAppCalendarAppClientBean extends FolderDocumentObjectClientBean implements Serializable, SendableContentInterface {
	/**
	 * Class name of this bean, in the same form the lookups below pass to getClassObject for the
	 * related invitation, feedback and user app classes.
	 */
	public static String		CLASS_NAME			= "D4WAPPCALENDARAPP";

	// Attribute Names
	public static final String	APPSTARTDATE_ATTRIBUTE			= "APPSTARTDATE";
	public static final String	APPENDDATE_ATTRIBUTE			= "APPENDDATE";
	public static final String	APPTYP_ATTRIBUTE				= "APPTYP";
	public static final String	APPREPEATTYPE_ATTRIBUTE			= "APPREPEATTYPE";
	public static final String	APPREPEATENDDATE_ATTRIBUTE		= "APPREPEATENDDATE";
	public static final String	APPPRIVATE_ATTRIBUTE			= "APPPRIVATE";
	public static final String	APPINTERNALTYPE_ATTRIBUTE		= "APPINTERNALTYPE";
	public static final String	APPSTATUS_ATTRIBUTE				= "APPSTATUS";
	public static final String	APPCALENDAR_ATTRIBUTE			= "APPCALENDAR";

	/**
	 * Values stored in APPINTERNALTYPE through setAppInternalType.
	 */
	public static final int		APPOINTMENTINTERNALTYP_APPOINTMENT		= 0;
	public static final int		APPOINTMENTINTERNALTYP_TASK				= 1;
	public static final int		APPOINTMENTINTERNALTYP_TASKFINISHED		= 2;

	/**
	 * Values stored in APPSTATUS through setAppStatus.
	 */
	public static final int		APPOINTMENTSTATUS_NOSTATUS				= 0;
	public static final int		APPOINTMENTSTATUS_UNDONE				= 1;
	public static final int		APPOINTMENTSTATUS_INPROCES				= 2;
	public static final int		APPOINTMENTSTATUS_COMPLETED				= 3;

	/**
	 * Values stored in APPTYP through setAppTyp; the codes are not consecutive, so code that
	 * checks them should compare against these constants rather than ranges.
	 */
	public static final int		APPOINTMENTTYP_NOTYPE					= 0;
	public static final int		APPOINTMENTTYP_ANNIVERSARY				= 50;
	public static final int		APPOINTMENTTYP_BILL_PAYMENT				= 200;
	public static final int		APPOINTMENTTYP_BIRTHDAY					= 100;
	public static final int		APPOINTMENTTYP_DEADLINE					= 300;
	public static final int		APPOINTMENTTYP_HOLIDAY					= 9500;
	public static final int		APPOINTMENTTYP_CONFERENCE				= 7000;
	public static final int		APPOINTMENTTYP_INTERNAL_MEETING			= 7500;
	public static final int		APPOINTMENTTYP_EXTERNAL_MEETING			= 7600;
	public static final int		APPOINTMENTTYP_OTHER					= 4500;
	public static final int		APPOINTMENTTYP_PARTY					= 6000;
	public static final int		APPOINTMENTTYP_PHONE_CALL				= 5000;
	public static final int		APPOINTMENTTYP_REMINDER					= 1;					//Erinnerung
	public static final int		APPOINTMENTTYP_TRAVEL					= 8500;
	public static final int		APPOINTMENTTYP_OUT_OF_OFFICE			= 9000;



	/**
	 * Values stored in APPREPEATTYPE and passed to ICalCreator. Single digits are the plain daily
	 * to yearly repeats, and 32 to 36 mean every 2 to 6 months.
	 */
	public static final int		REPEATETYP_NOREPEATE					= 0;
	public static final int		REPEATETYP_EVERYDAY						= 1;
	public static final int		REPEATETYP_EVERYWEEK					= 2;
	public static final int		REPEATETYP_EVERYMONTH					= 3;
	public static final int		REPEATETYP_EVERYYEAR					= 4;
	public static final int		REPEATETYP_EVERY_2_MONTH				= 32;
	public static final int		REPEATETYP_EVERY_3_MONTH				= 33;
	public static final int		REPEATETYP_EVERY_4_MONTH				= 34;
	public static final int		REPEATETYP_EVERY_5_MONTH				= 35;
	public static final int		REPEATETYP_EVERY_6_MONTH				= 36;
	/**
	 * For weekday rules the hundreds digit gives the occurrence (1 to 4, and 11 for last) and the
	 * last digit the weekday, counted from 0 for Sunday to 6 for Saturday; for example 203 is the
	 * second Wednesday and 1105 the last Friday.
	 */
	public static final int		REPEATETYP_FIRST_SUNDAY_EVERYMONTH		= 100;
	public static final int		REPEATETYP_FIRST_MONDAY_EVERYMONTH		= 101;
	public static final int		REPEATETYP_FIRST_TUSEDAY_EVERYMONTH		= 102;
	public static final int		REPEATETYP_FIRST_WEDNESDAY_EVERYMONTH	= 103;
	public static final int		REPEATETYP_FIRST_THURSDAY_EVERYMONTH	= 104;
	public static final int		REPEATETYP_FIRST_FRIDAY_EVERYMONTH		= 105;
	public static final int		REPEATETYP_FIRST_SATURDAY_EVERYMONTH	= 106;
	public static final int		REPEATETYP_SECOND_SUNDAY_EVERYMONTH		= 200;
	public static final int		REPEATETYP_SECOND_MONDAY_EVERYMONTH		= 201;
	public static final int		REPEATETYP_SECOND_TUSEDAY_EVERYMONTH	= 202;
	public static final int		REPEATETYP_SECOND_WEDNESDAY_EVERYMONTH	= 203;
	public static final int		REPEATETYP_SECOND_THURSDAY_EVERYMONTH	= 204;
	public static final int		REPEATETYP_SECOND_FRIDAY_EVERYMONTH		= 205;
	public static final int		REPEATETYP_SECOND_SATURDAY_EVERYMONTH	= 206;
	public static final int		REPEATETYP_THIRD_SUNDAY_EVERYMONTH		= 300;
	public static final int		REPEATETYP_THIRD_MONDAY_EVERYMONTH		= 301;
	public static final int		REPEATETYP_THIRD_TUSEDAY_EVERYMONTH		= 302;
	public static final int		REPEATETYP_THIRD_WEDNESDAY_EVERYMONTH	= 303;
	public static final int		REPEATETYP_THIRD_THURSDAY_EVERYMONTH	= 304;
	public static final int		REPEATETYP_THIRD_FRIDAY_EVERYMONTH		= 305;
	public static final int		REPEATETYP_THIRD_SATURDAY_EVERYMONTH	= 306;
	public static final int		REPEATETYP_FOURTH_SUNDAY_EVERYMONTH		= 400;
	public static final int		REPEATETYP_FOURTH_MONDAY_EVERYMONTH		= 401;
	public static final int		REPEATETYP_FOURTH_TUSEDAY_EVERYMONTH	= 402;
	public static final int		REPEATETYP_FOURTH_WEDNESDAY_EVERYMONTH	= 403;
	public static final int		REPEATETYP_FOURTH_THURSDAY_EVERYMONTH	= 404;
	public static final int		REPEATETYP_FOURTH_FRIDAY_EVERYMONTH		= 405;
	public static final int		REPEATETYP_FOURTH_SATURDAY_EVERYMONTH	= 406;
	public static final int		REPEATETYP_LAST_SUNDAY_EVERYMONTH		= 1100;
	public static final int		REPEATETYP_LAST_MONDAY_EVERYMONTH		= 1101;
	public static final int		REPEATETYP_LAST_TUSEDAY_EVERYMONTH		= 1102;
	public static final int		REPEATETYP_LAST_WEDNESDAY_EVERYMONTH	= 1103;
	public static final int		REPEATETYP_LAST_THURSDAY_EVERYMONTH		= 1104;
	public static final int		REPEATETYP_LAST_FRIDAY_EVERYMONTH		= 1105;
	public static final int		REPEATETYP_LAST_SATURDAY_EVERYMONTH		= 1106;










	/**
	 * Supplies the definition object the framework uses to create new instances of this class.
	 */
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new D4wAppCalendarAppClientBeanDefinition(sessionController);
	}

	/**
	 * Each setter wraps its value with AttributeValue.newAttributeValueObject and stores it under
	 * its attribute name, and the getter below reads it back with the matching typed accessor.
	 */
	public void setAppStartDate(Date value) throws Exception {
		setAttribute(APPSTARTDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setAppEndDate(Date value) throws Exception {
		setAttribute(APPENDDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setAppTyp(int value) throws Exception {
		setAttribute(APPTYP_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setAppRepeatType(int value) throws Exception {
		setAttribute(APPREPEATTYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setAppRepeatEndDate(Date value) throws Exception {
		setAttribute(APPREPEATENDDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setAppPrivate(boolean value) throws Exception {
		setAttribute(APPPRIVATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setAppInternalType(int value) throws Exception {
		setAttribute(APPINTERNALTYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setAppStatus(int value) throws Exception {
		setAttribute(APPSTATUS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * Stores a reference to another global object, which getAppCalendar resolves again through the
	 * session controller.
	 */
	public void setAppCalendar(GlobalObjectClientBean value) throws Exception {
		setAttribute(APPCALENDAR_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}



	@ObjDocAttribute("the app start date")
	public Date getAppStartDate() throws Exception {
		return getAttribute(APPSTARTDATE_ATTRIBUTE).getDate();
	}

	@ObjDocAttribute("the app end date")
	public Date getAppEndDate() throws Exception {
		return getAttribute(APPENDDATE_ATTRIBUTE).getDate();
	}

	@ObjDocAttribute("the app type")
	public int getAppTyp() throws Exception {
		return getAttribute(APPTYP_ATTRIBUTE).getInteger();
	}

	@ObjDocAttribute("the app repeat type")
	public int getAppRepeatType() throws Exception {
		return getAttribute(APPREPEATTYPE_ATTRIBUTE).getInteger();
	}

	@ObjDocAttribute("the app repeat end date")
	public Date getAppRepeatEndDate() throws Exception {
		return getAttribute(APPREPEATENDDATE_ATTRIBUTE).getDate();
	}

	@ObjDocAttribute("the app private")
	public boolean getAppPrivate() throws Exception {
		return getAttribute(APPPRIVATE_ATTRIBUTE).getBoolean();
	}

	@ObjDocAttribute("the app internal type")
	public int getAppInternalType() throws Exception {
		return getAttribute(APPINTERNALTYPE_ATTRIBUTE).getInteger();
	}

	@ObjDocAttribute("the app status")
	public int getAppStatus() throws Exception {
		return getAttribute(APPSTATUS_ATTRIBUTE).getInteger();
	}

	@ObjDocAttribute("the app calendar")
	public GlobalObjectClientBean getAppCalendar() throws Exception {
		// Resolving the reference needs the current sessionController, so the result depends on
		// that session.
		return getAttribute(APPCALENDAR_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}

	@ObjDocAttribute("returns the D4WappCalendar Invitation")
	public D4wAppCalendarInvitationClientBean getD4wAppCalendarInvitation() throws Exception {
		D4wAppCalendarInvitationClientBean bean = null;
		// Asks for objects of the invitation class whose APPCALENDARAPP attribute is matched
		// against this appointment. An exception from this lookup is thrown to the caller, because
		// only the conversion below sits inside the try.
		SuperObjectClientBean[] superObjectClientBeans = getSessionController().getSuperObjectByAttributes(getSessionController(), getSessionController().getClassObject(D4wAppCalendarInvitationClientBean.CLASS_NAME), new String[] {
				"APPCALENDARAPP" }, new Object[] { this }, new int[] { 0 }, new boolean[] { false }, new int[] { 1 }, null, null);
		try {
			if (superObjectClientBeans != null && superObjectClientBeans.length > 0) {
				JavaUtil ju = new JavaUtil();
				D4wAppCalendarInvitationClientBean[] arr = (D4wAppCalendarInvitationClientBean[]) ju.convertArray(superObjectClientBeans, D4wAppCalendarInvitationClientBean.class.getName());
				if (arr != null && arr.length > 0) {
					// Only the first match is returned. With no match the method returns null, and
					// it returns null as well when handleException returns without throwing.
					bean = arr[0];
				}
			}
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
		return bean;
	}

	@ObjDocAttribute("returns the d4w app calendar feedback")
	public D4wAppCalendarFeedbackClientBean getD4wAppCalendarFeedback() throws Exception {
		D4wAppCalendarFeedbackClientBean bean = null;
		// Same lookup as for the invitation, but against the feedback class, so at most the first
		// feedback found is returned.
		SuperObjectClientBean[] superObjectClientBeans = getSessionController().getSuperObjectByAttributes(getSessionController(), getSessionController().getClassObject(D4wAppCalendarFeedbackClientBean.CLASS_NAME), new String[] {
				"APPCALENDARAPP" }, new Object[] { this }, new int[] { 0 }, new boolean[] { false }, new int[] { 1 }, null, null);
		try {
			if (superObjectClientBeans != null && superObjectClientBeans.length > 0) {
				JavaUtil ju = new JavaUtil();
				D4wAppCalendarFeedbackClientBean[] arr = (D4wAppCalendarFeedbackClientBean[]) ju.convertArray(superObjectClientBeans, D4wAppCalendarFeedbackClientBean.class.getName());
				if (arr != null && arr.length > 0) {
					bean = arr[0];
				}
			}
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
		return bean;
	}

	@ObjDocAttribute("returns the d4w app calendar user app")
	public D4wAppCalendarUserAppClientBean getD4wAppCalendarUserApp(DirectoryUserObjectClientBean user) throws Exception {
		D4wAppCalendarUserAppClientBean bean = null;
		// Matches two attributes: APPCALENDARAPP against this appointment and APPOWNER against the
		// given user, so the result is the user app of that one user for this appointment, or
		// null.
		SuperObjectClientBean[] superObjectClientBeans = getSessionController()
				.getSuperObjectByAttributes(getSessionController(), getSessionController().getClassObject(D4wAppCalendarUserAppClientBean.CLASS_NAME),
						new String[] { "APPCALENDARAPP", "APPOWNER" }, new Object[] { this, user }, new int[] { 0, 0 },
						new boolean[] { false, false }, new int[] { 1, 1 }, null, null);
		try {
			if (superObjectClientBeans != null && superObjectClientBeans.length > 0) {
				JavaUtil ju = new JavaUtil();
				D4wAppCalendarUserAppClientBean[] arr = (D4wAppCalendarUserAppClientBean[]) ju.convertArray(superObjectClientBeans, D4wAppCalendarUserAppClientBean.class.getName());
				if (arr != null && arr.length > 0) {
					bean = arr[0];
				}
			}
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
		return bean;
	}

	public D4wAppCalendarUserAppClientBean[] getAllD4wAppCalendarUserApp() throws Exception {
		// Finds the user apps of every user for this appointment. fillIndexAttributes and getXml
		// use the result to index all of their owners.
		SuperObjectClientBean[] superObjectClientBeans = getSessionController()
				.getSuperObjectByAttributes(getSessionController(), getSessionController().getClassObject(D4wAppCalendarUserAppClientBean.CLASS_NAME), new String[] { "APPCALENDARAPP" }, new Object[] { this },
						new int[] { 0 }, new boolean[] { false }, new int[] { 1 }, null, null);
		try {
			JavaUtil ju = new JavaUtil();
			return (D4wAppCalendarUserAppClientBean[]) ju.convertArray(superObjectClientBeans, D4wAppCalendarUserAppClientBean.class.getName());
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
		// Reached only when the conversion fails and handleException returns without throwing.
		return null;
	}

	/**
	 * Admins pass without a check. Other users need a user app for this appointment, so an
	 * appointment is readable only by users who have one.
	 */
	public void checkAdditionReadAccess() throws Exception {
		if (!sessionController.isAdminEnabled()) {
			D4wAppCalendarUserAppClientBean userApp = null;
			try {
				// Any exception from the lookup is dropped on purpose, so a failed lookup is
				// handled like a missing user app and ends in the no-access error below.
				userApp = getD4wAppCalendarUserApp(sessionController.getLoginUser());
			} catch (Exception e) {
			}
			if (userApp == null) {
				// Reports the denial through handleException with the NoAccess message key and the
				// object's id.
				ExceptionUtils.handleException("No Access for Object with id " + getId(), "valdator.roi.remote.exception.NoAccess");
			}
		}
	}

	public boolean checkEffectiveAccess(DirectoryObjectClientBean dObject, AccessLevel accessLevel) throws Exception {
		// levels 4 and 1 are granted to everyone; all others only to admins and the owner
		if (accessLevel.getEffectiveLevel() == 4L || accessLevel.getEffectiveLevel() == 1L) {
			return true;
		}
		// Only DirectoryUserObjectClientBean instances can count as admin; any other directory
		// object must be the owner itself.
		boolean isAdmin = false;
		if (dObject instanceof DirectoryUserObjectClientBean) {
			DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) dObject;
			isAdmin = user.getAdminenabled();
		}
		if (!isAdmin) {
			// Compares the ids as long values. For example, level 2 requested by a non-admin user
			// with id 7 on an appointment owned by id 7 gives true, while id 8 gives false.
			if (!(dObject.getId().longValue() == getOwner().getId().longValue())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean checkEffectiveAccess(DirectoryObjectClientBean dObject, long accessLevel) throws Exception {
		// Wraps the raw level in an AccessLevel so the rules above are kept in one method.
		return checkEffectiveAccess(dObject, new AccessLevel(accessLevel));
	}

	public boolean checkEffectiveAccess(AccessLevel accessLevel) throws Exception {
		// Checks the current login user of this bean's session.
		return checkEffectiveAccess(sessionController.getLoginUser(), accessLevel);
	}

	public boolean checkEffectiveAccess(long accessLevel) throws Exception {
		return checkEffectiveAccess(new AccessLevel(accessLevel));
	}

	@ObjDocAttribute("Return the name of the Object")
	public String getDisplayName() throws Exception {
		// A non-null custom name wins even when it is empty; only a null custom name falls back to
		// the description.
		String customName = getCustomName();
		if (customName != null) {
			return customName;
		}
		return getDescription();
	}

	@Override
	public void fillIndexAttributes(Map<String, AttributeInfo> attributes, GlobalObjectClientBean mainObject) throws Exception {
		// Fills the inherited index entries first, so the owner and ACL values put below replace
		// whatever the superclass put under the same keys.
		super.fillIndexAttributes(attributes, mainObject);
		AccessControlListObjectClientBean aclByName = sessionController.getAclByName("Private");
		D4wAppCalendarUserAppClientBean[] userApps = getAllD4wAppCalendarUserApp();
		List<Long> ids = new ArrayList<>();
		List<String> uuids = new ArrayList<>();
		// With user apps owned by ids 5 and 9, "owner" becomes the list [5, 9] and "owner_uuid"
		// the two matching UUIDs. With no user apps both lists stay empty.
		if (userApps != null) {
			for (D4wAppCalendarUserAppClientBean userApp : userApps) {
				ids.add(userApp.getOwner().getId());
				uuids.add(userApp.getOwner().getUUID());
			}
		}
		AttributeInfo.put(attributes, "owner_uuid", AttributeInfo.getFromObject(uuids));
		AttributeInfo.put(attributes, "owner", AttributeInfo.getFromObject(ids));
		// The ACL fields always point to the ACL named "Private", not to the appointment's own
		// ACL.
		AttributeInfo.put(attributes, "acl", AttributeInfo.getFromObject(aclByName.getId()));
		AttributeInfo.put(attributes, "acl_uuid", AttributeInfo.getFromObject(aclByName.getUUID()));
	}

	@ObjDocAttribute("the xml for the index")
	public String getXml() throws Exception {
		StringBuffer sb = new StringBuffer();
		StringUtils strUtil = new StringUtils();
		AccessControlListObjectClientBean aclByName = sessionController.getAclByName("Private");
		sb.append(getXMLStartTag(sessionController));
		int len = vXMLClassNames.size();
		// Walks the class list from its last entry to its first, writing one tag per attribute of
		// each class, each followed by a newline.
		for (int i = len - 1; i >= 0; i--) {
			ClassObjectClientBean cocb = (ClassObjectClientBean) vXMLClassNames.elementAt(i);
			Hashtable myAttributes = sessionController.getAllAttributesFromClassId(cocb.getId());
			Enumeration attrEnum = myAttributes.keys();
			while (attrEnum.hasMoreElements()) {
				String key = attrEnum.nextElement().toString();
				AttributeObjectClientBean aocb = (AttributeObjectClientBean) myAttributes.get(key);
				AttributeValue av = getAttribute(key);
				if (key.equalsIgnoreCase(OWNER_ATTRIBUTE)) {
					// index the owners of all user apps instead of the single owner
					String ownerXml = av.getXMLTag(sessionController, key, globalObjectOnly);
					StringBuffer owners = new StringBuffer();
					D4wAppCalendarUserAppClientBean[] userApps = getAllD4wAppCalendarUserApp();
					if (userApps != null) {
						int lenO = userApps.length;
						for (int o = 0; o < lenO; o++) {
							owners.append("" + userApps[o].getOwner().getId() + " ");
						}
						// Without user apps the owner tag is kept unchanged.
						ownerXml = strUtil.strReplace(ownerXml, "" + getOwner().getId(), owners.toString());
					}
					sb.append(ownerXml);
				} else if (key.equalsIgnoreCase(ACL_ATTRIBUTE)) {
					String aclXml = av.getXMLTag(sessionController, key, globalObjectOnly);
					// Swaps the text of the appointment's ACL id for the id of the "Private" ACL,
					// matching what fillIndexAttributes stores under "acl".
					aclXml = strUtil.strReplace(aclXml, "" + getAcl().getId(), "" + aclByName.getId());
					sb.append(aclXml);
				} else {
					sb.append(av.getXMLTag(sessionController, key, globalObjectOnly));
				}
				sb.append("\n");
			}
		}
		sb.append(getXMLEndTag(sessionController));
		return sb.toString();
	}

	public boolean noEventAssistance() {
		// Fixed answer for this class, with no dependence on state.
		return true;
	}

	public SuperObjectClientBeanDefinition getFolderRelationObjectCreateDefinition(SessionController sessionController) throws Exception {
		// Supplies the definition used when folder relation objects are created for this
		// appointment.
		return new D4wAppCalendarFolderRelationClientBeanDefinition(sessionController);
	}

	@Override
	public InputStream getSendableContentStream(MailObjectClientBean mailObject) throws Exception {
		// Returns null when no iCalendar text can be built, for example when the mail owner has no
		// user app for this appointment.
		String iCalString = getSendableContentString(mailObject);
		InputStream is = null;
		if (iCalString != null) {
			// Encodes in UTF-8 to match the charset named in getSendableContentType.
			byte[] content = iCalString.getBytes(StandardCharsets.UTF_8);
			is = new ByteArrayInputStream(content);
		}
		return is;
	}

	@Override
	public String getSendableContentString(MailObjectClientBean mailObject) throws Exception {
		DirectoryUserObjectClientBean userObject = null;
		StringUtils strUtil = new StringUtils();
		String mailBody = "";
		String subject = "";
		// With no mail object the owner stays null and the subject and body stay empty, and the
		// user app lookup then runs with a null user.
		if (mailObject != null) {
			userObject = mailObject.getOwner();
			MailDocumentObjectClientBean mdocb = (MailDocumentObjectClientBean) mailObject.getBestBodyPart();
			if (mdocb != null) {
				mailBody = mdocb.getContentString();
			}
			subject = mailObject.getSubject() != null ? mailObject.getSubject() : "";
		}
		// The user app supplies the per-user reminder, so the iCalendar text is tailored to the
		// mail owner.
		D4wAppCalendarUserAppClientBean userAppClientBean = getD4wAppCalendarUserApp(userObject);
		if (userAppClientBean == null) {
			return null;
		}
		InputStream longDescriptionStream = getContentStream();
		String vCalendarDescription = strUtil.streamToString(longDescriptionStream);
		String longDescription = "";
		if (vCalendarDescription != null && vCalendarDescription.length() > 0) {
			longDescription = vCalendarDescription;
		}
		// Adds the subject after a separator line, then the mail body after blank lines. For
		// example, content "Agenda", subject "Meet" and body "Hi" give "Agenda", a blank line,
		// "-----", a blank line, "Meet", two blank lines, then "Hi".
		if (subject.length() > 0) {
			longDescription = longDescription + "\r\n\r\n-----\r\n\r\n" + subject;
		}
		if (mailBody.length() > 0) {
			longDescription = longDescription + "\r\n\r\n\r\n" + mailBody;
		}
		// The object id becomes the iCalendar identifier, and the dates, privacy flag, repeat rule
		// and owner come from this appointment's attributes.
		String iCalString = ICalCreator.createICalendar("" + this.getId(), this.getAppPrivate(), this.getDescription(), this.getAppStartDate(), this.getAppEndDate(), this.getCreateDate(), this.getLastModifyDate(),
				userAppClientBean.getAppUserReminder(), this.getAppRepeatType(), this.getAppRepeatEndDate(), longDescription, this.getOwner());
		return iCalString;
	}

	@Override
	public String getSendableContentClass() {
		// Fixed content class sent with the calendar part.
		return "urn:content-classes:calendarmessage";
	}

	@Override
	public String getSendableContentDisposition() {
		return null;
	}

	@Override
	public String getSendableContentTransferEncoding() {
		// Fixed transfer encoding for the iCalendar part.
		return "quoted-printable";
	}

	@ObjDocAttribute("the sendable content type")
	public String getSendableContentType() {
		// Gives "text/calendar; method=REQUEST; charset=utf-8".
		return getSendableMimeType() + "; method=REQUEST; charset=utf-8";
	}

	@ObjDocAttribute("the sendable name")
	public String getSendableName() throws Exception {
		String displayName = getDisplayName();
		// Cuts the name to 30 characters before the extension, so a 45-character display name
		// gives its first 30 characters followed by ".ics".
		if (displayName != null && displayName.length() > 30) {
			displayName = displayName.substring(0, 30);
		}
		return displayName + ".ics";
	}

	@Override
	public String getSendableMimeType() {
		return "text/calendar";
	}

	@Override
	public boolean isBeforeBodyPart() {
		// Fixed flag for this class, with no dependence on state.
		return true;
	}

	@Override
	public boolean findWithoutPath() {
		return true;
	}

	@Override
	public boolean shouldMakeHistory() {
		// Fixed answer: history is not recorded for this class.
		return false;
	}
}
