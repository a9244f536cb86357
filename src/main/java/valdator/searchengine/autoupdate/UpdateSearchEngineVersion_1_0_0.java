/*
 * Removes specific httpclient and httpcore jar versions from the deployment, two from api.war's
 * WEB-INF/lib and two from the EAR's lib folder. Each file is deleted only if it exists. The
 * boolean result of delete is not checked, so a file that cannot be removed stays in place without
 * any error.
 */
package valdator.searchengine.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.File;

public class UpdateSearchEngineVersion_1_0_0 implements UpdateModuleInterface
{

   public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
   {
      String myPath = deployPath + "/roi.ear/api.war/WEB-INF/lib";
      File f = new File(myPath + "/httpclient-4.2.5.jar");
      if (f.exists())
      {
         f.delete();
      }
      f = new File(myPath + "/httpcore-4.2.4.jar");
      if (f.exists())
      {
         f.delete();
      }
      myPath = deployPath + "/roi.ear/lib";
      f = new File(myPath + "/httpclient-4.1.2.jar");
      if (f.exists())
      {
         f.delete();
      }
      f = new File(myPath + "/httpcore-4.1.2.jar");
      if (f.exists())
      {
         f.delete();
      }
   }

}
