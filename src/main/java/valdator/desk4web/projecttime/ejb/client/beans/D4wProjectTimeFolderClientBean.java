/*
 * Folder client bean for project time records. It decides which definition to hand out when
 * something is created under it. A new definition is returned when the requested class is the
 * generic folder class or the parent is a project time folder. For any other request it returns
 * null, so other creation paths have to handle it.
 */
package valdator.desk4web.projecttime.ejb.client.beans;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc(groups = ObjDoc.Group.D4W,
        description = "Client Bean for the D4wProjectTimeFolder Class")
public class D4wProjectTimeFolderClientBean extends FolderObjectClientBean implements Serializable {

  public static String CLASS_NAME                = "D4WPROJECTTIMEFOLDER";
  
  public D4wProjectTimeFolderClientBean() {
    super();
  }

  public SuperObjectClientBeanDefinition getNewDefinition( SessionController sessionController ) throws Exception {
    return new D4wProjectTimeFolderClientBeanDefinition( sessionController );
  }

  /**
   * The session facade is not used; only the session controller goes into the new definition.
   */
  public SuperObjectClientBeanDefinition getFolderObjectCreateDefinition( SessionController sessionController, GlobalObjectSessionFacade sessionFacade ) throws Exception {
    return new D4wProjectTimeFolderClientBeanDefinition( sessionController );
  }

  /**
   * A null parent bean is passed on, so only the class-name check in the four-argument overload
   * can match.
   */
  public SuperObjectClientBeanDefinition getCreateDefinition( SessionController sessionController, ClassObjectClientBean classObject, GlobalObjectClientBeanDefinition parentClientBeanDefinition ) throws Exception {
    return getCreateDefinition( sessionController, classObject, null, parentClientBeanDefinition );
  }

  public SuperObjectClientBeanDefinition getCreateDefinition( SessionController sessionController, ClassObjectClientBean classObject, GlobalObjectClientBean parentClientBean, GlobalObjectClientBeanDefinition parentClientBeanDefinition ) throws Exception {

    // Example: a class named "folder" in any letter case, or any class created under a project
    // time folder, gets a new folder definition. Any other class name under a different parent
    // returns null.
    if (classObject.getName().equalsIgnoreCase( FolderObjectClientBean.CLASS_NAME ) || ( parentClientBean != null && parentClientBean instanceof D4wProjectTimeFolderClientBean ) ) {
      return getFolderObjectCreateDefinition( sessionController, null );
    }
    return null;
  }

}
