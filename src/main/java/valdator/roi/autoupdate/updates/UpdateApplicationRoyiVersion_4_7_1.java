/*
 * Runs the 4.7.1 step by calling InstallUtil.createDBObject twice, first for
 * DOCUMENTTEXTRELATIONOBJECT and then for DOCUMENTTEXTOBJECT, each with an empty second argument
 * and an XML file from this version's folder.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_7_1 implements UpdateApplicationModuleInterface {

  @Override
  public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
    // Unlike parseDocument in the other steps, createDBObject receives one full path, with
    // deployPath already joined to the relative part.
    InstallUtil iu = new InstallUtil();

    // initialize the DocumentTextRelationObject Object
    iu.createDBObject(sessionController, "DOCUMENTTEXTRELATIONOBJECT", "",
        deployPath + "/roi.ear/autoupdate/xml/" + "royimodule_application_version_4_7_1/"
            + "DocumentTextRelationObject.xml");

    // initialize the DocumentTextObjects
    iu.createDBObject(sessionController, "DOCUMENTTEXTOBJECT", "", deployPath
        + "/roi.ear/autoupdate/xml/" + "royimodule_application_version_4_7_1/" + "DocumentTextObject.xml");
  }
}
