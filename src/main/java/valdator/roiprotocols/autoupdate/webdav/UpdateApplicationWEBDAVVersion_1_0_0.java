/*
 * Passes the WebDAV XML file from the application_version_1_0_0 autoupdate folder to
 * InstallUtil.parseDocument with the given SessionController. Exceptions are left for the caller
 * to handle.
 */
package valdator.roiprotocols.autoupdate.webdav;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationWEBDAVVersion_1_0_0 implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/roiprotocols_webdav/application_version_1_0_0/CreateProtocolACLForWebDav.xml");
    }

}
