/*
 * Runs two WebDAV XML files from the application_version_NewVersion folder through one
 * InstallUtil, in order.
 */
package valdator.roiprotocols.autoupdate.webdav;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationWEBDAVVersion_NewVersion implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/roiprotocols_webdav/application_version_NewVersion/CreateVersionObjectWebDav.xml");

        // Runs only after the version-object file has been processed without an exception; if that
        // first call throws, this registration file is skipped.
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/roiprotocols_webdav/application_version_NewVersion/RegisterAllowedWebDavObjetcs.xml");
    }

}
