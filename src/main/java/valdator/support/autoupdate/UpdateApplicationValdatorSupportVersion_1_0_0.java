/*
 * Runs the 1.0.0 update step by having InstallUtil parse two XML files shipped under the
 * deployment's roi.ear autoupdate folder, one after the other, within the given session.
 */
package valdator.support.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorSupportVersion_1_0_0 implements UpdateApplicationModuleInterface {

    @Override
    public void runUpdate(final SessionController sessionController, final String deployJBossPath) throws Exception {
        final InstallUtil installUtil = new InstallUtil();
        // Parsing is sequential, so an exception from the first document leaves runUpdate before
        // the second is parsed.
        installUtil.parseDocument(sessionController, "/DummyFolder", "", deployJBossPath
                + "/roi.ear/autoupdate/xml/agorumsupport_application_version_1_0_0/" + "Home-ValdatorSupport.xml");
        installUtil.parseDocument(sessionController, "/DummyFolder", "", deployJBossPath
                + "/roi.ear/autoupdate/xml/agorumsupport_application_version_1_0_0/" + "PAI-ValdatorSupport.xml");
    }
}
