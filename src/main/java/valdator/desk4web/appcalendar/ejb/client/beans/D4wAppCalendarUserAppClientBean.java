/*
 * Client-side view of one user's part in an appointment: the user's answer, the chosen reminder
 * offset, and links to the appointment and its owner, each kept as a generic attribute value. The
 * invitation bean reads the feedback state of these entries to find users who have not answered
 * yet. makeEventAssistance loads the owner and last-modifier ids once. It raises an event only for
 * the owner, and only when someone else made the last change. The display name, the empty index
 * output and belongsToUser complete the view.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(
    groups = { ObjDoc.Group.D4WCALENDAR },
    description = "Client Bean for the D4wAppCalendarUserApp Class"
)
public class D4wAppCalendarUserAppClientBean
    extends GlobalObjectClientBean implements Serializable {


	public static final String APPUSERFEEDBACKSTATE_ATTRIBUTE = "APPUSERFEEDBACKSTATE";
	public static final String APPUSERREMINDER_ATTRIBUTE = "APPUSERREMINDER";
	public static final String APPCALENDARAPP_ATTRIBUTE = "APPCALENDARAPP";
	public static final String APPOWNER_ATTRIBUTE = "APPOWNER";
    // Feedback states stored by setAppUserFeedbackState. The invitation bean treats 0 (NO) as
    // still pending, and 1 (OK) and 2 (NOT_OK) are the other values.
    public static final int APPFEEDBACKSTATE_NO = 0;
    public static final int APPFEEDBACKSTATE_OK = 1;
    public static final int APPFEEDBACKSTATE_NOT_OK = 2;
    // Reminder offsets in seconds, with 0 for none. For example, REMINDERSTATE_02H is 2*60*60 =
    // 7200 and REMINDERSTATE_01D is 86400. The largest, REMINDERSTATE_10D, is 864000, well within
    // int range.
    public static final int REMINDERSTATE_NO = 0;
    public static final int REMINDERSTATE_10M = 10*60;
    public static final int REMINDERSTATE_20M = 20*60;
    public static final int REMINDERSTATE_30M = 30*60;
    public static final int REMINDERSTATE_01H = 1*60*60;
    public static final int REMINDERSTATE_02H = 2*60*60;
    public static final int REMINDERSTATE_03H = 3*60*60;
    public static final int REMINDERSTATE_05H = 5*60*60;
    public static final int REMINDERSTATE_08H = 8*60*60;
    public static final int REMINDERSTATE_16H = 16*60*60;
    public static final int REMINDERSTATE_01D = 24*60*60;
    public static final int REMINDERSTATE_02D = 2*24*60*60;
    public static final int REMINDERSTATE_03D = 3*24*60*60;
    public static final int REMINDERSTATE_04D = 4*24*60*60;
    public static final int REMINDERSTATE_05D = 5*24*60*60;
    public static final int REMINDERSTATE_06D = 6*24*60*60;
    public static final int REMINDERSTATE_07D = 7*24*60*60;
    public static final int REMINDERSTATE_08D = 8*24*60*60;
    public static final int REMINDERSTATE_09D = 9*24*60*60;
    public static final int REMINDERSTATE_10D = 10*24*60*60;

	public static String CLASS_NAME = "D4WAPPCALENDARUSERAPP";


	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new D4wAppCalendarUserAppClientBeanDefinition(sessionController);
	}

    public void setAppUserFeedbackState(int value)
        throws Exception
    {
        setAttribute(APPUSERFEEDBACKSTATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    // Takes the raw int; nothing here limits it to the REMINDERSTATE_ values.
    public void setAppUserReminder(int value)
        throws Exception
    {
        setAttribute(APPUSERREMINDER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setAppCalendarApp(GlobalObjectClientBean value)
        throws Exception
    {
        setAttribute(APPCALENDARAPP_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setAppOwner(GlobalObjectClientBean value)
        throws Exception
    {
        setAttribute(APPOWNER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    @ObjDocAttribute("get app user feedback state")
    public int getAppUserFeedbackState()
        throws Exception
    {
        return getAttribute(APPUSERFEEDBACKSTATE_ATTRIBUTE).getInteger();
    }

    @ObjDocAttribute("get app user reminder")
    public int getAppUserReminder()
        throws Exception
    {
        return getAttribute(APPUSERREMINDER_ATTRIBUTE).getInteger();
    }

    @ObjDocAttribute("get app calendar app")
    public GlobalObjectClientBean getAppCalendarApp()
        throws Exception
    {
        return getAttribute(APPCALENDARAPP_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }

    @ObjDocAttribute("get app owner")
    public GlobalObjectClientBean getAppOwner()
        throws Exception
    {
        return getAttribute(APPOWNER_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }

    @Override
    public boolean eventAssistanceAlways()
    {
        return true;
    }

    @Override
    @ObjDocAttribute("generate a XML from this Object, that is parseable for the Textindex<br />globalObjectOnly = true Only this object = false and SubObjects")
    public String getParseableForIndexXml()
        throws Exception
    {
        StringBuffer sb = new StringBuffer();
        RoiProperties rp = new RoiProperties();

        sb.append(rp.getXMLHeaderForParsedXML());
        sb.append("\n");

        sb.append("<NOTEXTINDEXINFORMATION>");
        sb.append("</NOTEXTINDEXINFORMATION>");
        sb.append("\n");


        return sb.toString();

    }

    @Override
    public boolean fillIndexAttributes()
    {
        return false;
    }

    // Cached id of this entry's owner; it stays -1 until makeEventAssistance loads it together
    // with lastModifierId.
    private long ownerId = -1;

    @Override
    public boolean makeEventAssistance(Long userId) throws Exception {
        boolean makeEvent = false;

        // Both ids are read from the attributes only while lastModifierId is still -1, so later
        // calls reuse the cached values. The casts require both attribute values to be Long.
        if(lastModifierId == -1)
        {
            lastModifierId = (Long)getAttribute(LASTMODIFIER_ATTRIBUTE).getAttributeValue();
            ownerId = (Long)getAttribute(OWNER_ATTRIBUTE).getAttributeValue();
        }

        // Example: with owner 7 and last modifier 9, userId 7 gets an event and userId 9 does not.
        // If 7 made the last change, no user gets one.
        if(userId != lastModifierId)
        {
            // The user who made the last change is not informed.

            if(ownerId == userId)
                // Only the owner gets an event.
                makeEvent = true;

        }

        return makeEvent;
    }


    @Override
    @ObjDocAttribute("overwrite this, to generate a good display")
    public String getDisplayName() throws Exception {
        String customName = getCustomName();

        // Without a custom name, the linked appointment's description is shown.
        if(customName == null)
            return getAppCalendarApp().getDescription();
        else
            return customName;
    }

    @Override
    public boolean findWithoutPath()
    {
       return true;
    }

    public boolean belongsToUser() throws Exception {

    	// True only when the owner id equals the login user id of this bean's session controller.
    	if(getOwnerId().equals(sessionController.getLoginUserId()))
    		return true;

    	return false;
    }



}
