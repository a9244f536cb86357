/*
 * Keeps one reminder object per calendar user-appointment entry in step with that entry's
 * APPUSERREMINDER offset, given in seconds, by hooking into the object lifecycle callbacks. Before
 * create it can stamp the owner as last modifier. After create, and before most updates, it calls
 * createOrUpdateReminder, which finds the reminder linked back through APPCALENDARUSERAPP and then
 * deletes, updates or creates it through the reminder session facade. The definition's system
 * option "appReminderDone" is shared state that limits this work to once per definition. The
 * option "isNextTimeReminder" measures the reminder time from now instead of from the appointment
 * start.
 */
package valdator.desk4web.appcalendar.ejb.callback;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarAppClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarReminderClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarUserAppClientBean;
import valdator.desk4web.appcalendar.ejb.common.D4wAppCalendarUtils;
import valdator.desk4web.appcalendar.sessionfacade.beans.D4wAppCalendarReminderSessionFacade;
import valdator.roi.ejb.beans.GlobalObjectEntity;
import valdator.roi.ejb.callback.CustomGlobalObjectCallBack;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class D4wAppCalendarUserAppCallBack extends CustomGlobalObjectCallBack
{
  /**
   * The owner becomes last modifier only when a reminder value is being set and an owner is given;
   * otherwise the definition reaches the base create logic unchanged.
   */
  @Override
  public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def)
      throws Exception
  {
    AttributeValue reminderAttr = def.getAttribute("APPUSERREMINDER");
    if(reminderAttr!=null && reminderAttr.getAttributeValue()!=null)
    {
      AttributeValue ownerAttr = def.getAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE);
      if(ownerAttr!=null && ownerAttr.getAttributeValue()!=null)
      {
        DirectoryUserObjectClientBean owner = (DirectoryUserObjectClientBean)ownerAttr.getGlobalObjectClientBean(sessionController);
        def.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(owner));
      }
    }
    super.executeBeforeCreate(sessionController, def);
  }
  
  /**
   * This runs once the object exists, so clientBean can serve both as the APPCALENDARUSERAPP link
   * on the reminder and as the key for finding existing reminders.
   */
  @Override
  public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
      throws Exception
  {
    createOrUpdateReminder(sessionController, def, clientBean);
    
    super.executeAfterCreate(sessionController, def, clientBean);
  }
  
  @Override
  public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
      throws Exception
  {
    // The cast means only GlobalObjectClientBeanDefinition instances get past this point.
    GlobalObjectClientBeanDefinition gDef = (GlobalObjectClientBeanDefinition)def;
    // The reminder is skipped only when CLASS_ID is the update's sole attribute and neither option
    // is set; createOrUpdateReminder itself returns at once if appReminderDone is already set.
    if(gDef.getAttributes().size() != 1 || !gDef.getAttributes().containsKey(GlobalObjectEntity.CLASS_ID) 
        || def.getSystemOption("appReminderDone") != null
        || def.getSystemOption("isNextTimeReminder") != null)
      createOrUpdateReminder(sessionController, def, clientBean);

    super.executeBeforeUpdate(sessionController, def, clientBean);
  }
  
  /**
   * Does nothing unless the reminder attribute has a value or isNextTimeReminder is set. A value
   * of 0 deletes a single existing reminder. A nonzero value computes a reminder time and writes
   * it only if that time is still in the future.
   */
  private void createOrUpdateReminder(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception
  {
    // Marking the definition before doing anything else makes any later call with the same
    // definition skip the whole computation.
    if(def.getSystemOption("appReminderDone") == null)
    {
      def.setSystemOption("appReminderDone", "true");
      
      AttributeValue reminderAttr = def.getAttribute("APPUSERREMINDER");
      
      String nextTimeReminder = (String)def.getSystemOption("isNextTimeReminder");
      if(nextTimeReminder != null || (reminderAttr != null && reminderAttr.getAttributeValue()!=null))
      {
        int reminder = 0;
        //LastModifier setzen
        def.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(((GlobalObjectClientBean)clientBean).getOwner()));
        
        // The attribute takes precedence over the option. The fallback reads the option
        // "nextTimeReminder", and Integer.parseInt throws NumberFormatException if that option is
        // absent or not an integer.
        if(reminderAttr != null && reminderAttr.getAttributeValue()!=null)
          reminder = reminderAttr.getInteger();
        else
          reminder = Integer.parseInt((String)def.getSystemOption("nextTimeReminder"));
        
        // Seconds are converted in long arithmetic so large values cannot overflow int: 900
        // becomes 900000 ms, fifteen minutes.
        long reminderMS = reminder * 1000L;
        
        ClassObjectClientBean co = sessionController.getClassObject(D4wAppCalendarReminderClientBean.CLASS_NAME);
        // A single match is reused. No match, or several, leaves updateObj null, so nothing is
        // deleted and any write creates a new reminder.
        SuperObjectClientBean[] sArr = sessionController.getSuperObjectByAttribute(sessionController, "APPCALENDARUSERAPP", clientBean, false, co);
        GlobalObjectClientBean updateObj = null;
        if(sArr!=null && sArr.length == 1)
          updateObj = (GlobalObjectClientBean)sArr[0];
        
        if(updateObj != null && reminder == 0)
        {
          System.err.println("Reminder deleted");
          updateObj.delete();
        }
        else if(reminder != 0)
        {
          D4wAppCalendarAppClientBean app = (D4wAppCalendarAppClientBean)((D4wAppCalendarUserAppClientBean)clientBean).getAppCalendarApp();
          Date remindDate = null;
          // In next-time mode the offset counts forward from now: 600 gives a reminder ten minutes
          // from now, whatever the appointment start.
          if(def.getSystemOption("isNextTimeReminder") != null)
            remindDate = new Date(new Date().getTime() + reminderMS);
          else
          {
            Date startDate = app.getAppStartDate();
            // For repeating appointments the next occurrence is searched from now plus the offset,
            // so an occurrence at or after that point gives a reminder time no earlier than now.
            // If none is found, the original start is used only while it still lies ahead.
            if(app.getAppRepeatType() != 0)
            {
              System.err.println("Is a repeat appointment");
              D4wAppCalendarUtils calUtils = new D4wAppCalendarUtils(sessionController, (D4wAppCalendarClientBean)app.getAppCalendar());
              Date searchDate = new Date(new Date().getTime() + reminderMS);
              startDate = calUtils.getNextDateFromAppointment(app, searchDate, ((D4wAppCalendarUserAppClientBean)clientBean).getOwner());
              if(startDate == null)
              {
                long appStart = app.getAppStartDate().getTime();
                if(appStart > new Date().getTime())
                  startDate = new Date(appStart);
              }
              System.err.println("  next Date: " + startDate);
            }
            // The reminder precedes the start by the offset: a start at 10:00 with 900 gives 9:45.
            if(startDate != null)
              remindDate = new Date(startDate.getTime() - reminderMS);
          }
  
          // Past times are dropped. With the 9:45 example and now at 9:50 nothing is written, and
          // an existing reminder keeps its old date.
          if(remindDate != null && System.currentTimeMillis() < remindDate.getTime())
          {
            System.err.println("Reminder at: " + remindDate);
            D4wAppCalendarReminderSessionFacade sf = new D4wAppCalendarReminderSessionFacade(sessionController);
            // Binding the found reminder makes the later update act on that object.
            if(updateObj != null)
              sf.setGlobalObject(updateObj);
            sf.setNameWithId(true);
            sf.setWithTransaction(true);
  
            sf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAppCalendarReminderClientBean.CLASS_NAME+"_$$ID$$");
            // The reminder is stored under the appointment itself.
            sf.setDestinationFolder(app);
  
            sf.setAttribute("REMINDERDATE", remindDate);
            sf.setAttribute("APPCALENDARUSERAPP", clientBean);
            
            if(updateObj != null)
            {
              System.err.println("  updating");
              sf.update();
            }
            else
            {
              System.err.println("  creating");
              sf.create();
            }
          }
          else
            System.err.println("Appointment out of Date, no Reminder created");
        }
      }
    }
  }
}
