/*
 * Runs the metadata-designer update for version 1.0.0 by handing five XML documents to
 * InstallUtil.parseDocument in a fixed order: PAI, Handler, Brick, Home, then DefaultMetadata. All
 * five calls share one InstallUtil, the target "/DummyFolder" and the same version folder under
 * deployPath. runUpdate catches nothing, so an exception from one call ends the update and the
 * later documents are not parsed.
 */
package valdator.metadatadesigner.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Diese Klasse uebernimmt das Aktualisieren des Programms innerhalb der
 * Applikation
 * 
 */
public class UpdateApplicationMetadataDesignerVersion_1_0_0 implements UpdateApplicationModuleInterface {

  /**
   * (non-Javadoc)
   * 
   * @see valdator.roi.autoupdate.common.UpdateApplicationModuleInterface#runUpdate(valdator.roi.ejb
   *      .common.SessionController, java.lang.String)
   */
  @Override
  public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

    InstallUtil iu = new InstallUtil();

    // With deployPath "/srv/app" the folder argument becomes
    // "/srv/app/roi.ear/autoupdate/xml/metadatadesigner_application_version_1_0_0/", and the file
    // name goes in its own argument.
    iu.parseDocument(sessionController, "/DummyFolder", deployPath + "/roi.ear/autoupdate/xml/metadatadesigner_application_version_1_0_0/", "PAI.xml");
    iu.parseDocument(sessionController, "/DummyFolder", deployPath + "/roi.ear/autoupdate/xml/metadatadesigner_application_version_1_0_0/", "Handler.xml");
    iu.parseDocument(sessionController, "/DummyFolder", deployPath + "/roi.ear/autoupdate/xml/metadatadesigner_application_version_1_0_0/", "Brick.xml");
    iu.parseDocument(sessionController, "/DummyFolder", deployPath + "/roi.ear/autoupdate/xml/metadatadesigner_application_version_1_0_0/", "Home.xml");
    iu.parseDocument(sessionController, "/DummyFolder", deployPath + "/roi.ear/autoupdate/xml/metadatadesigner_application_version_1_0_0/", "DefaultMetadata.xml");
  }

}
