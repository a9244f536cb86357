/*
 * Creates three database objects through InstallUtil from XML files in the 4_2_3 update folder
 * below the deploy path: the MetaDb property bundle object, then the group object, then the entry
 * object. The calls run strictly in sequence, so an exception from one skips the ones after it and
 * goes to the caller.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_2_3 implements UpdateApplicationModuleInterface
{

    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();

        iu.createDBObject(sessionController, "METADBPROPERTYBUNDLEOBJECT", "", deployPath
            + "/roi.ear/autoupdate/xml/" + "royimodule_application_version_4_2_3/"
            + "MetaDbPropertyBundleObject.xml");

        iu.createDBObject(sessionController, "METADBPROPERTYGROUPOBJECT", "", deployPath
            + "/roi.ear/autoupdate/xml/" + "royimodule_application_version_4_2_3/"
            + "MetaDbPropertyGroupObject.xml");

        iu.createDBObject(sessionController, "METADBPROPERTYENTRYOBJECT", "", deployPath
            + "/roi.ear/autoupdate/xml/" + "royimodule_application_version_4_2_3/"
            + "MetaDbPropertyEntryObject.xml");
    }
}
