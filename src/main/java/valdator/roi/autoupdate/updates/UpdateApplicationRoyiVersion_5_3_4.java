/*
 * Imports the MetaDb and ContentHashObject definitions for this version in that order. It then
 * marks content hashing as installed through a static flag. Failures are printed and rethrown.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.contenthash.common.ContentHashUtils;
import valdator.roi.ejb.common.SessionController;

/**
 * <pre>
 * 
 * - include the ContentHashObject
 * 
 * </pre>
 */
public class UpdateApplicationRoyiVersion_5_3_4 implements UpdateApplicationModuleInterface {


    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        try {
            iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_5_3_4/MetaDb.xml");
            iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_5_3_4/ContentHashObject.xml");

            // The flag is set only after both documents parse, so a failure in either leaves it as
            // it was.
            ContentHashUtils.contentHashIsInstalled = true;

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

}
