/*
 * Applies the winclient newversion update by feeding eight XML files from one roi.ear autoupdate
 * folder, in a fixed order, to a single InstallUtil instance under the caller's session.
 * CreateVersionObject.xml goes first, followed by the PortalMenu files. Every call passes the same
 * "/dummyFolder" and empty-string arguments.
 */
package valdator.winclient.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationWinClientVersion_NewVersion implements UpdateApplicationModuleInterface {
	
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		// CreateVersionObject.xml is processed before any menu file. If any call throws, the
		// method stops there and the files after it are not parsed, so a failure can leave only
		// some of the files applied.
		iu.parseDocument(sessionController, "/dummyFolder","",deployPath+"/roi.ear/autoupdate/xml/winclient_application_version_newversion/"+"CreateVersionObject.xml");
		// Of the PortalMenu files, PortalMenu.xml is parsed before PortalMenuBase.xml and the more
		// specific menu files.
		iu.parseDocument(sessionController, "/dummyFolder","",deployPath+"/roi.ear/autoupdate/xml/winclient_application_version_newversion/"+"PortalMenu.xml");
		iu.parseDocument(sessionController, "/dummyFolder","",deployPath+"/roi.ear/autoupdate/xml/winclient_application_version_newversion/"+"PortalMenuBase.xml");
		iu.parseDocument(sessionController, "/dummyFolder","",deployPath+"/roi.ear/autoupdate/xml/winclient_application_version_newversion/"+"PortalMenuAdministration.xml");
		iu.parseDocument(sessionController, "/dummyFolder","",deployPath+"/roi.ear/autoupdate/xml/winclient_application_version_newversion/"+"PortalMenuControlPanel.xml");
		iu.parseDocument(sessionController, "/dummyFolder","",deployPath+"/roi.ear/autoupdate/xml/winclient_application_version_newversion/"+"PortalMenuPrivate.xml");
		iu.parseDocument(sessionController, "/dummyFolder","",deployPath+"/roi.ear/autoupdate/xml/winclient_application_version_newversion/"+"PortalMenuPublic.xml");
		iu.parseDocument(sessionController, "/dummyFolder","",deployPath+"/roi.ear/autoupdate/xml/winclient_application_version_newversion/"+"PortalMenuSep.xml");
	}

}
