/*
 * Applies the 1.0.17 calendar-module update by having InstallUtil parse one XML file from the
 * deployed archive, using the given session controller.
 */
package valdator.desk4web.appcalendar.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAppCalendarVersion_1_0_17 implements UpdateApplicationModuleInterface{

    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu=new InstallUtil();
        // The file path is deployPath followed by a fixed path inside roi.ear, so deployPath is
        // expected to have no trailing slash.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/appcalendarmodule_application_version_1_0_17/"+"RegisterD4wAppCalendarServicesMethod.xml");

    }
}
