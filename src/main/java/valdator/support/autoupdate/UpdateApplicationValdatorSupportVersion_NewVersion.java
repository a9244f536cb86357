/*
 * Runs the new-version update step by having InstallUtil parse two XML documents shipped with the
 * deployment, in order, within the given session.
 */
package valdator.support.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorSupportVersion_NewVersion implements UpdateApplicationModuleInterface {

    @Override
    public void runUpdate(final SessionController sessionController, final String deployJBossPath) throws Exception {
        final InstallUtil installUtil = new InstallUtil();
        // Unlike the next call, this document is parsed against the module's version folder rather
        // than /DummyFolder; if it fails, API.xml is not parsed.
        installUtil.parseDocument(sessionController, "/Administration/Version/Modul Valdator Support", "", deployJBossPath
                + "/roi.ear/autoupdate/xml/agorumsupport_application_version_newversion/" + "CreateValdatorSupportVersionObject.xml");
        installUtil.parseDocument(sessionController, "/DummyFolder", "",
                deployJBossPath + "/roi.ear/autoupdate/xml/agorumsupport_application_version_newversion/" + "API.xml");
    }
}
