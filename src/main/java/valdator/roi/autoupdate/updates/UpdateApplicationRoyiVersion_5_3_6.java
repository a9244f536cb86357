/*
 * Imports three definitions in a fixed order: attribute lookup objects, then their relations, then
 * a sample lookup behaviour. If one fails, the later ones are not parsed, and the exception is
 * printed and rethrown to the caller.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * <code>UpdateApplicationRoyiVersion_5_3_6</code>
 */
public class UpdateApplicationRoyiVersion_5_3_6 implements UpdateApplicationModuleInterface {


    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        try {
            iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_5_3_6/AttributeLookupObject.xml");
            iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_5_3_6/AttributeLookupRelationObject.xml");
            iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_5_3_6/SampleAttributeLookupBehavior.xml");

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

}
