/*
 * Replaces run.jar in the bin path three levels above the deploy path with the copy shipped in
 * this update's xml directory, then swaps the fixed server description text in web.xml for
 * "valdator core".
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.file.FileUtil;

import java.io.File;

public class UpdateRoyiVersion_5_0_9
    implements UpdateModuleInterface
{
  @Override
  public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
  {
    String baseDir = deployPath + "/roi.ear/autoupdate/xml/royimodule_version_5_0_9/";

    new File(deployPath, "../../../bin").delete();
    new FileUtil().copyFile(new File(baseDir, "/run.jar"), new File(deployPath, "../../../bin"));

    FileUtil.replaceInFile(new File(deployPath, "jbossweb-tomcat50.sar/conf/web.xml"), "Servlet 2.4; Tomcat-5.0.28/JBoss-3.2.8.SP1 (build: CVSTag=JBoss_3_2_8_SP1 date=200603031235)", "valdator core");
  }

}
