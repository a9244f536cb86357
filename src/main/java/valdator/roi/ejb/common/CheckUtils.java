package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;

/**
 * Checks made before objects go with an object that is deleted.
 */
public class CheckUtils {

   /**
    * the object is still in a folder besides the relationOffset + 1 folders being deleted, so it
    * stays.
    */
   public boolean checkFolderRelation(SessionController sessionController, GlobalObjectClientBeanDefinition def,
         GlobalObjectClientBean object, int relationOffset) throws Exception {
      return object.getLeftwardRelationCount(FolderRelationObjectClientBean.CLASS_NAME) > relationOffset + 1;
   }

   /** the object is its own main object */
   public boolean isThisTheMainObject(SessionController sessionController, GlobalObjectClientBeanDefinition def,
         GlobalObjectClientBean object) throws Exception {
      return object.isMainObject();
   }
}
