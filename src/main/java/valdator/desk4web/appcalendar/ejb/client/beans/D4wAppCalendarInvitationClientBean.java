/*
 * Client-side view of an appointment invitation. It stores a link to the appointment bean under
 * one attribute key and reads it back through the session controller. makeEventAssistance follows
 * that link to work out which users should get an event, and caches that set in validUsersHash.
 * The text-index XML is left empty, index attributes are turned off, and the display name falls
 * back to the appointment's description.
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
import java.util.Hashtable;

@ObjDoc(
    groups = { ObjDoc.Group.D4WCALENDAR },
    description = "Client Bean for the D4wAppCalendarInvitation Class"
)
public class D4wAppCalendarInvitationClientBean
    extends GlobalObjectClientBean implements Serializable {


	// Attribute key used by both the setter and the getter; the user-app bean uses the same key
	// string for its own appointment link.
	public static final String APPCALENDARAPP_ATTRIBUTE = "APPCALENDARAPP";
	public static String CLASS_NAME = "D4WAPPCALENDARINVITATION";


	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new D4wAppCalendarInvitationClientBeanDefinition(sessionController);
	}

    public void setAppCalendarApp(GlobalObjectClientBean value)
        throws Exception
    {
        setAttribute(APPCALENDARAPP_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    @ObjDocAttribute("get app calendar app")
    public GlobalObjectClientBean getAppCalendarApp()
        throws Exception
    {
        return getAttribute(APPCALENDARAPP_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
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
    // Ids of users who still get an event, filled on first use by makeEventAssistance. It is
    // transient, so a deserialized copy starts at null and rebuilds it. It stays null once the
    // appointment is over, so that check runs again on every call.
    private transient Hashtable validUsersHash = null;

    @Override
    public boolean makeEventAssistance(Long userId) throws Exception {
        boolean makeEvent = false;

        if(validUsersHash == null)
        {
            // A linked object of any other type makes this cast throw ClassCastException.
            D4wAppCalendarAppClientBean app = (D4wAppCalendarAppClientBean) this.getAppCalendarApp();

            // Repeat type 0 is checked against the start date and any other value against the
            // repeat end date. Example: with repeat type 0 and a start one hour ahead, now is
            // smaller, so the user set is built.
            boolean repeatApp = app.getAppRepeatType() == 0 ? false : true;
            long now = System.currentTimeMillis();

            if(
                    (!repeatApp && now < app.getAppStartDate().getTime()) ||
                    ( repeatApp && now < app.getAppRepeatEndDate().getTime())
              )
            {

            // Only for appointments still to come: every user except the
            // owner who has not answered yet gets an event.

            D4wAppCalendarUserAppClientBean[] userApp = app.getAllD4wAppCalendarUserApp();
            validUsersHash = new Hashtable();
            Long appOwner = app.getOwner().getId();
            if(userApp != null)
            {
                int len = userApp.length;
                for(int i=0;i<len;++i)
                {
                    Long ownId = userApp[i].getOwner().getId();
                    // Only entries in state APPFEEDBACKSTATE_NO (0) qualify, so entries in state 1
                    // or 2 and the owner's own entry are skipped. The stored values are empty
                    // strings because only the keys are looked up.
                    if(ownId.longValue() != appOwner.longValue() && userApp[i].getAppUserFeedbackState() == D4wAppCalendarUserAppClientBean.APPFEEDBACKSTATE_NO)
                        validUsersHash.put(ownId,"");
                }

            }
            }
        }

        if(validUsersHash != null)
        {
            // The lookup uses Long.equals, so any Long with the same value matches; a null userId
            // makes Hashtable throw NullPointerException.
            if(validUsersHash.containsKey(userId))
                makeEvent = true;
        }

        return makeEvent;
    }

    @Override
    @ObjDocAttribute("overwrite this, to generate a good display")
    public String getDisplayName() throws Exception {
        String customName = getCustomName();

        // Without a custom name, the linked appointment's description is used.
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

}
