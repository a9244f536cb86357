/*
 * Client-side view of a reminder. It stores a link to one user's appointment entry and the date
 * the reminder is due, each as a generic attribute value keyed by the constants below. The getters
 * read them back through the attribute layer, and the link is resolved with the session
 * controller. It reports noEventAssistance as true, writes an empty text-index element and turns
 * index attributes off.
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
import java.util.Date;

@ObjDoc(
    groups = { ObjDoc.Group.D4WCALENDAR },
    description = "Client Bean for the D4wAppCalendarReminder Class"
)
public class D4wAppCalendarReminderClientBean
    extends GlobalObjectClientBean implements Serializable {


	public static final String APPCALENDARUSERAPP_ATTRIBUTE = "APPCALENDARUSERAPP";
	public static final String REMINDERDATE_ATTRIBUTE = "REMINDERDATE";

	public static String CLASS_NAME = "D4WAPPCALENDARREMINDER";


	@Override
	@ObjDocAttribute("Get a new Definition")
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new D4wAppCalendarReminderClientBeanDefinition(sessionController);
	}

    public void setAppCalendarUserApp(GlobalObjectClientBean value)
        throws Exception
    {
        setAttribute(APPCALENDARUSERAPP_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    // The date is stored as given; nothing here ties it to the appointment's start or to the
    // entry's reminder offset.
    public void setReminderDate(Date value)
        throws Exception
    {
        setAttribute(REMINDERDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    @ObjDocAttribute("get app calendar user app")
    public GlobalObjectClientBean getAppCalendarUserApp()
        throws Exception
    {
        return getAttribute(APPCALENDARUSERAPP_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }


    @ObjDocAttribute("get reminder date")
    public Date getReminderDate()
        throws Exception
    {
        return getAttribute(REMINDERDATE_ATTRIBUTE).getDate();
    }

    @Override
    public boolean noEventAssistance()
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

        // Only the shared XML header and an empty NOTEXTINDEXINFORMATION element are produced, so
        // a reminder contributes no text to the index.
        sb.append(rp.getXMLHeaderForParsedXML());
        sb.append("\n");

        sb.append("<NOTEXTINDEXINFORMATION>");
        // Keine Texte, nichts ...

        sb.append("</NOTEXTINDEXINFORMATION>");
        sb.append("\n");



        return sb.toString();
    }

    @Override
    public boolean fillIndexAttributes()
    {
        // Returning false keeps index attributes from being filled for reminders, which matches
        // the empty index XML.
        return false;
    }

    @Override
    public boolean findWithoutPath()
    {
       return true;
    }

}
