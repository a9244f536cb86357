/*
 * Relation bean for calendar folder paths; when it leaves an ACL, it marks the definition with the
 * SENDNOEVENT system option before the base logic runs.
 */
package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc(groups={ObjDoc.Group.D4WCALENDAR, ObjDoc.Group.RELATION}, description="Client Bean for the D4wAppCalendarFolderRelation Class")
public class D4wAppCalendarFolderRelationClientBean extends FolderPathRelationObjectClientBean implements Serializable
{
  public static String CLASS_NAME = "D4WAPPCALENDARFOLDERRELATION";

  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
  {
    return new D4wAppCalendarFolderRelationClientBeanDefinition(sessionController);
  }

  @Override
  public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception
  {
    // An existing SENDNOEVENT value is kept and only a missing one is set, to a single space. With
    // a null definition the base call runs without the mark.
    if(def!=null && def.getSystemOption("SENDNOEVENT") == null)
      def.setSystemOption("SENDNOEVENT", " ");

    super.leaveAcl(acl, def);
  }
}
