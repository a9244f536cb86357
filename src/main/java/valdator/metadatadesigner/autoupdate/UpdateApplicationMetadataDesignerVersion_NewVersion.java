/*
 * Applies CreateMetadataDesignerVersionObject.xml through InstallUtil.parseDocument under the
 * target "/Administration/Version/Modul MetadataDesigner". Unlike the numbered updates, the folder
 * argument is empty and the full path to the file is passed as the file name.
 */
package valdator.metadatadesigner.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationMetadataDesignerVersion_NewVersion implements UpdateApplicationModuleInterface {

  /**
   * (non-Javadoc)
   * 
   * @see valdator.roi.autoupdate.common.UpdateApplicationModuleInterface#runUpdate(valdator.roi.ejb
   *      .common.SessionController, java.lang.String)
   */
  @Override
  public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

    InstallUtil iu = new InstallUtil();

    // With deployPath "/srv/app" the last argument is
    // "/srv/app/roi.ear/autoupdate/xml/metadatadesigner_application_version_newversion/CreateMetadataDesignerVersionObject.xml".
    iu.parseDocument(sessionController, "/Administration/Version/Modul MetadataDesigner", "", deployPath + "/roi.ear/autoupdate/xml/metadatadesigner_application_version_newversion/" + "CreateMetadataDesignerVersionObject.xml");

  }

}
