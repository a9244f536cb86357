/*
 * Represents a feedback record that points at an appointment through APPCALENDARAPP and takes its
 * display name from that appointment's description unless a custom name is set. It stays out of
 * the text index: its index XML holds only a header and an empty NOTEXTINDEXINFORMATION element,
 * and index attributes are not filled. Event assistance goes to the appointment owner when someone
 * else last modified the feedback, using owner and modifier ids cached on the bean. The feedback
 * state and comment are not stored here; they are read from the last modifier's user-appointment
 * entry, loaded through an admin session.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(description="Client Bean for the D4wAppCalendarFeedback Class", groups = ObjDoc.Group.D4WCALENDAR )
public class D4wAppCalendarFeedbackClientBean extends GlobalObjectClientBean implements Serializable
{
  public static String CLASS_NAME = "D4WAPPCALENDARFEEDBACK";
  
  public static final String APPCALENDARAPP_ATTRIBUTE = "APPCALENDARAPP";
  
  @ObjDocAttribute("Get a new Definition")
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new D4wAppCalendarFeedbackClientBeanDefinition(sessionController);
	}
  
  public void setAppCalendarApp(GlobalObjectClientBean value) throws Exception
  {
    setAttribute(APPCALENDARAPP_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }
  
  @ObjDocAttribute("get app calendar app")
  public GlobalObjectClientBean getAppCalendarApp() throws Exception
  {
    return getAttribute(APPCALENDARAPP_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
  }
  
  public boolean eventAssistanceAlways()
  {
    return true;
  }
  
  @ObjDocAttribute("generate a XML from this Object, that is parseable for the Textindex<br />globalObjectOnly = true Only this object = false and SubObjects")
  public String getParseableForIndexXml() throws Exception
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
  
  public boolean fillIndexAttributes()
  {
    return false;
  }
  
  /**
   * The value -1 marks the owner id as not yet loaded. Once loaded it is kept for the life of this
   * bean, so a later change of appointment owner is not seen.
   */
  private long appOwner = -1;
  /**
   * Returns true only for the appointment owner when the last modifier is someone else. With owner
   * 5 and modifier 7, userId 5 gives true and userId 7 gives false; if owner 5 was also the
   * modifier, every user gets false. userId must not be null.
   */
  public boolean makeEventAssistance(Long userId) throws Exception
  {
    boolean makeEvent = false;

    if(appOwner==-1)
    {
      D4wAppCalendarAppClientBean app = (D4wAppCalendarAppClientBean)getAppCalendarApp();
      appOwner = app.getOwner().getId();
    }
    
    // lastModifierId comes from the base class; -1 there triggers a read of the LASTMODIFIER
    // attribute value as a Long.
    if(lastModifierId==-1)
      lastModifierId = (Long)getAttribute(LASTMODIFIER_ATTRIBUTE).getAttributeValue();

    if(userId.longValue() == appOwner && lastModifierId != userId.longValue())
      makeEvent = true;
    
    return makeEvent;
  }
  
  @ObjDocAttribute("displayName for the appointment is the description")
  public String getDisplayName() throws Exception
  {
    String customName = getCustomName();
    if(customName!=null)
      return customName;
    else
      return getAppCalendarApp().getDescription();
  }
  
  public boolean findWithoutPath()
  {
    return true;
  }
  
  @ObjDocAttribute("get the feedback state from the last modifier of this feedback object")
  public int getFeedbackState() throws Exception
  {
    // The appointment and the last modifier are reloaded by id through the admin session
    // controller named D4wCalendar rather than the caller's session. The state is then read from
    // that user's own user-appointment entry.
    SessionController scAdmin = SessionControllerAdmin.getSessionControllerAdmin("D4wCalendar");
    D4wAppCalendarAppClientBean app = (D4wAppCalendarAppClientBean)scAdmin.getGlobalObjectById(getAppCalendarApp().getId());
    DirectoryUserObjectClientBean lmUser = (DirectoryUserObjectClientBean)scAdmin.getGlobalObjectById(getLastModifier().getId());
    
    D4wAppCalendarUserAppClientBean userApp = app.getD4wAppCalendarUserApp(lmUser);
    return userApp.getAppUserFeedbackState();
  }
  
  @ObjDocAttribute("get the feedback comment from the last modifier of this feedback object")
  public String getFeedbackComment() throws Exception
  {
    // Same lookup as getFeedbackState; here the comment is the description of the last modifier's
    // user-appointment entry.
    SessionController scAdmin = SessionControllerAdmin.getSessionControllerAdmin("D4wCalendar");
    D4wAppCalendarAppClientBean app = (D4wAppCalendarAppClientBean)scAdmin.getGlobalObjectById(getAppCalendarApp().getId());
    DirectoryUserObjectClientBean lmUser = (DirectoryUserObjectClientBean)scAdmin.getGlobalObjectById(getLastModifier().getId());
    
    D4wAppCalendarUserAppClientBean userApp = app.getD4wAppCalendarUserApp(lmUser);
    return userApp.getDescription();
  }
}
