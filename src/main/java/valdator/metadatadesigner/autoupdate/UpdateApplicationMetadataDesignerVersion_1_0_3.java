/*
 * Runs the metadata-designer update for version 1.0.3 by passing Providers-metadata.xml from that
 * version's autoupdate folder under deployPath to InstallUtil.parseDocument, with "/DummyFolder"
 * as the target path.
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
public class UpdateApplicationMetadataDesignerVersion_1_0_3 implements UpdateApplicationModuleInterface {

  /**
   * (non-Javadoc)
   * 
   * @see valdator.roi.autoupdate.common.UpdateApplicationModuleInterface#runUpdate(valdator.roi.ejb
   *      .common.SessionController, java.lang.String)
   */
  @Override
  public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

    InstallUtil iu = new InstallUtil();

    // Exceptions from parseDocument are not caught here and leave runUpdate.
    iu.parseDocument(sessionController, "/DummyFolder", deployPath + "/roi.ear/autoupdate/xml/metadatadesigner_application_version_1_0_3/", "Providers-metadata.xml");

  }

}
