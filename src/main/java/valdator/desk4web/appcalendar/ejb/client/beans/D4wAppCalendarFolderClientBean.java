/*
 * Represents a folder below a calendar and keeps its subtree uniform. Subfolders created through
 * the plain folder facade or without a facade, or requested as the generic folder class, again
 * become calendar folders. Folder relations use the calendar folder relation definition. The
 * folder opts out of event assistance and can be found without a path.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc(description="Client Bean for the D4wAppCalendarFolder Class", groups = ObjDoc.Group.D4WCALENDAR )
public class D4wAppCalendarFolderClientBean extends FolderObjectClientBean implements Serializable
{
  public static String CLASS_NAME = "D4WAPPCALENDARFOLDER";
  
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new D4wAppCalendarFolderClientBeanDefinition(sessionController);
	}

  public SuperObjectClientBeanDefinition getFolderObjectCreateDefinition(SessionController sessionController, GlobalObjectSessionFacade facade)
      throws Exception
  {
    // This compares exact class names, so a subclass of FolderObjectSessionFacade gets null.
    // Without a facade (FolderObjectClientBean.createPath) the folder is a calendar folder too.
    if(facade == null || facade.getClass().getName().equals(FolderObjectSessionFacade.class.getName()))
      return new D4wAppCalendarFolderClientBeanDefinition(sessionController);
    else
      return null;
  }
  
  public SuperObjectClientBeanDefinition getFolderRelationObjectCreateDefinition(SessionController sessionController) throws Exception
  {
    return new D4wAppCalendarFolderRelationClientBeanDefinition(sessionController);
  }

  /**
   * Matches the generic folder class ignoring case; other classes get null, and gocb and def are
   * ignored.
   */
  public SuperObjectClientBeanDefinition getCreateDefinition(SessionController sessionController, ClassObjectClientBean co, GlobalObjectClientBean gocb,
      GlobalObjectClientBeanDefinition def) throws Exception {
    if (co.getName().equalsIgnoreCase(FolderObjectClientBean.CLASS_NAME))
    {
      return new D4wAppCalendarFolderClientBeanDefinition(sessionController);
    }
    return null;
  }
  
  /**
   * Unlike the feedback bean, which always asks for event assistance, these folders never do.
   */
  public boolean noEventAssistance()
  {
    return true;
  }
  
  public boolean findWithoutPath()
  {
    return true;
  }
}
