/*
 * Appends ".txt" to the names of stored forum objects that lack it. runUpdate ignores the deploy
 * path and calls update, which looks objects up by name pattern and class and renames each match
 * in place.
 */
package valdator.desk4web.forum.autoupdate;

import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Module update that appends ".txt" to the names of forum objects that lack it.
 */
public class UpdateApplicationForumVersion_4_1_3 implements UpdateApplicationModuleInterface
{
   public void runUpdate(SessionController sessionController, String deployPath) throws Exception
   {
      update(sessionController);
   }

   public void update(SessionController sessionController) throws Exception
   {

      // The lookup filters by the name attribute pattern and by the forum class object; a null or
      // empty result renames nothing.
      SuperObjectClientBean[] socb = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, "D4%WFORUM________", false, sessionController.getClassObject(D4wForumClientBean.CLASS_NAME));

      if (socb != null)
      {
         int len = socb.length;
         if (len > 0)
         {
            for (int i = 0; i < len; i++)
            {
               // Results of any other type are skipped.
               if (socb[i] instanceof D4wForumClientBean)
               {
                  D4wForumClientBean p = (D4wForumClientBean) socb[i];
                  String name = p.getName();
                  // Names already ending in ".txt" are left alone, so a rerun adds no second
                  // suffix: "abc" becomes "abc.txt" once.
                  if (!name.endsWith(".txt"))
                  {
                     name = name + ".txt";
                     p.setName(name);
                     System.err.println("Replace ForumName : " + name);
                  }
               }
            }
         }
      }
   }
}
