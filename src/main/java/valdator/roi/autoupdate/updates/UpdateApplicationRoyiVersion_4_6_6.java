/*
 * Merges two older trash expiration settings into one. After the trashcan settings XML is parsed,
 * it reads DeleteObjectsExpirationTime under roiprotocols and under roi, picks one value, and
 * writes it into the roi trashcan bundle. Both old entries are then deleted. 168 serves both as
 * the fallback and as the value treated as unchanged.
 */
package valdator.roi.autoupdate.updates;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.common.MetaDbUtils;

public class UpdateApplicationRoyiVersion_4_6_6 implements UpdateApplicationModuleInterface {

  @Override
  public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

    InstallUtil iu = new InstallUtil();
    // Parse roi trashcan settings
    iu.parseDocument(sessionController,"/DummyFolder", deployPath,
        "/roi.ear/autoupdate/xml/royimodule_application_version_4_6_6/CreateRoiTrashcanSettings.xml");

    int defaultEp = 168;
    int roiprotocolsEP = 168;
    int roiEP = 168;

    // A failure in either lookup or integer parse, such as a missing entry or non-numeric text, is
    // swallowed; a value already read is kept and any unread one stays 168.
    try {
      MetaDb metaDb = sessionController.getMetaDbInstance();
      roiprotocolsEP = new Integer(metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/common/control/DeleteObjectsExpirationTime")[0]);

      roiEP = new Integer(metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/DeleteObjectsExpirationTime")[0]);

    } catch (Throwable t) {
      // do nothing
    }
    int newDefaultEP = 168;
    // When both values differ from 168, the larger wins (240 and 72 give 240). When only one
    // differs, it wins even if smaller (72 and 168 give 72). Otherwise 168 stays.
    if (roiprotocolsEP != defaultEp && roiEP != defaultEp) {
      if (roiprotocolsEP > roiEP) {
        newDefaultEP = roiprotocolsEP;
      } else {
        newDefaultEP = roiEP;
      }
    } else if (roiprotocolsEP != defaultEp) {
      newDefaultEP = roiprotocolsEP;
    } else if (roiEP != defaultEp) {
      newDefaultEP = roiEP;
    }

    MetaDbPropertyBundleObjectClientBean roiBundle = (MetaDbPropertyBundleObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roi/control/trashcan");
    MetaDbUtils metaDbUtils = new MetaDbUtils(sessionController);
    // The chosen number is turned into a string and written with type code 1 into the bundle's
    // DeleteObjectsExpirationTime entry.
    metaDbUtils.updateMetaDbPropertyEntryObjectClientBean(roiBundle, "DeleteObjectsExpirationTime", 1L, ""+newDefaultEP);

    // The old entries are deleted only after the new value is written, so a failure before this
    // point leaves them in place.
    MetaDbPropertyEntryObjectClientBean roiEntry = (MetaDbPropertyEntryObjectClientBean)(Object)sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roi/control/DeleteObjectsExpirationTime");
    roiEntry.delete();
    MetaDbPropertyEntryObjectClientBean roiprotocolsEntry = (MetaDbPropertyEntryObjectClientBean)(Object)sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT//roiprotocols/common/control/DeleteObjectsExpirationTime");
    roiprotocolsEntry.delete();
  }
}
