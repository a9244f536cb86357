/*
 * Models a calendar as a folder whose integer attributes hold the default display start, end and
 * time step, plus the calendar type. Appointments added to it are not kept directly; they are
 * routed into the folder that RoiFileSystem.createDateFullpath builds under this calendar from
 * each appointment's start date. Every other object goes through the base folder add logic.
 * Folders and folder relations created beneath it receive the calendar folder and calendar folder
 * relation definitions.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc(description="Client Bean for the D4wAppCalendar Class", groups = ObjDoc.Group.D4WCALENDAR )
public class D4wAppCalendarClientBean extends FolderObjectClientBean implements Serializable
{
  public static String CLASS_NAME = "D4WAPPCALENDAR";
  
  public static final String DEFAULTDISPLAYSTARTTIME_ATTRIBUTE = "DEFAULTDISPLAYSTARTTIME";
  public static final String DEFAULTDISPLAYENDTIME_ATTRIBUTE = "DEFAULTDISPLAYENDTIME";
  public static final String DEFAULTDISPLAYTIMESTEP_ATTRIBUTE = "DEFAULTDISPLAYTIMESTEP";
  public static final String APPCALENDARTYPE_ATTRIBUTE = "APPCALENDARTYPE";
  
  /**
   * These are named values for APPCALENDARTYPE; the type accessors take and return plain ints
   * without checking them.
   */
  public static final int CALENDARTYP_NORMAL = 0;
  public static final int CALENDARTYP_PUBLIC = 1;
  
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new D4wAppCalendarClientBeanDefinition(sessionController);
	}

  public void setDefaultDisplayStartTime(int value) throws Exception
  {
    setAttribute(DEFAULTDISPLAYSTARTTIME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }
  
  public void setDefaultDisplayEndTime(int value) throws Exception
  {
    setAttribute(DEFAULTDISPLAYENDTIME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }
  
  public void setDefaultDisplayTimeStep(int value) throws Exception
  {
    setAttribute(DEFAULTDISPLAYTIMESTEP_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }
  
  public void setAppCalendarType(int value) throws Exception
  {
    setAttribute(APPCALENDARTYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }
  
  /**
   * Each getter converts the stored attribute with getInteger, matching the int value its setter
   * writes.
   */
  public int getDefaultDisplayStartTime() throws Exception
  {
    return getAttribute(DEFAULTDISPLAYSTARTTIME_ATTRIBUTE).getInteger();
  }
  
  public int getDefaultDisplayEndTime() throws Exception
  {
    return getAttribute(DEFAULTDISPLAYENDTIME_ATTRIBUTE).getInteger();
  }
  
  public int getDefaultDisplayTimeStep() throws Exception
  {
    return getAttribute(DEFAULTDISPLAYTIMESTEP_ATTRIBUTE).getInteger();
  }
  
  public int getAppCalendarType() throws Exception
  {
    return getAttribute(APPCALENDARTYPE_ATTRIBUTE).getInteger();
  }
  
  /**
   * An appointment goes into the date folder that createDateFullpath returns for its start date,
   * using this calendar's ACL, and the relation returned is the one that date folder creates.
   * Other objects use the base add.
   */
  @Override
  public RelationObjectClientBean add(GlobalObjectClientBean roObject) throws Exception
  {
    if(roObject instanceof D4wAppCalendarAppClientBean)
    {
      D4wAppCalendarAppClientBean ro = (D4wAppCalendarAppClientBean)roObject;
      RoiFileSystem rfs = new RoiFileSystem(getSessionController());
      FolderObjectClientBean myAddFolder = rfs.createDateFullpath(ro.getAppStartDate(), this, getAcl());
      return myAddFolder.add(ro);
    }
    else
      return super.add(roObject);
  }
  
  /**
   * Uses the same routing as add but returns nothing; keep both in step so an appointment lands in
   * the same date folder whichever method is called.
   */
  @Override
  public void addItem(GlobalObjectClientBean roObject) throws Exception
  {
    if(roObject instanceof D4wAppCalendarAppClientBean)
    {
      D4wAppCalendarAppClientBean ro = (D4wAppCalendarAppClientBean)roObject;
      RoiFileSystem rfs = new RoiFileSystem(getSessionController());
      FolderObjectClientBean myAddFolder = rfs.createDateFullpath(ro.getAppStartDate(), this, getAcl());
      myAddFolder.addItem(ro);
    }
    else
      super.addItem(roObject);
  }
  
  public boolean isPseudoFolder()
  {
	  return true;
  }
  
  public SuperObjectClientBeanDefinition getFolderObjectCreateDefinition(SessionController sessionController, GlobalObjectSessionFacade facade) throws Exception
  {
    // This compares exact class names, so a subclass of FolderObjectSessionFacade gets null.
    // Without a facade (FolderObjectClientBean.createPath) the folder is a calendar folder too.
    if(facade == null || facade.getClass().getName().equals(FolderObjectSessionFacade.class.getName()))
      return new D4wAppCalendarFolderClientBeanDefinition(sessionController);
    else
      return null;
  }
  
  /**
   * Relations joining folders below this calendar use the calendar folder relation definition.
   */
  public SuperObjectClientBeanDefinition getFolderRelationObjectCreateDefinition(SessionController sessionController) throws Exception
  {
    return new D4wAppCalendarFolderRelationClientBeanDefinition(sessionController);
  }
  
  /**
   * The requested class is compared with the generic folder class ignoring case, so a plain folder
   * requested here becomes a calendar folder. Every other class gets null, and gocb and def are
   * not consulted.
   */
  public SuperObjectClientBeanDefinition getCreateDefinition(SessionController sessionController, ClassObjectClientBean co, GlobalObjectClientBean gocb,
      GlobalObjectClientBeanDefinition def) throws Exception {
    if (co.getName().equalsIgnoreCase(FolderObjectClientBean.CLASS_NAME))
    {
      return new D4wAppCalendarFolderClientBeanDefinition(sessionController);
    }
    return null;
  }
  
  public boolean findWithoutPath()
  {
    return true;
  }
}
