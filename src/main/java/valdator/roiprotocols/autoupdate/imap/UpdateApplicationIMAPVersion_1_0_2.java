/*
 * Application update step that imports the IMAP settings update XML, registers the IMAP SSL server
 * class with the crypt key controller, and then creates an encrypted SSLKeyStorePassword property
 * entry in the IMAP control folder of MetaDb.
 */
package valdator.roiprotocols.autoupdate.imap;

import valdator.roi.autoupdate.common.UpdateApplicationModuleBase;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MetaDbPropertyEntryObjectSessionFacade;

public class UpdateApplicationIMAPVersion_1_0_2 extends UpdateApplicationModuleBase {

	public void runUpdate(SessionController sessionController,
											 String deployPath) throws Exception {

		final InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiprotocols_imap/application_version_1_0_2/UpdateImapSettings.xml");

		CryptKeyController cryptKeyController = new CryptKeyController();
		// Uses the caller inherited from UpdateApplicationModuleBase together with the current
		// session.
		cryptKeyController.registerClass("metadb","valdator.roiprotocols.imap.server.ImapSSLServer", "master", caller,sessionController);

		FolderObjectClientBean metaDbPath = (FolderObjectClientBean)sessionController.findGlobalObjectByPath( "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roiprotocols/imap/control/",false );

		// The entry is created, not updated, inside the control folder set as its destination; the
		// 1.0.3 step later looks it up there by this name and moves it.
		MetaDbPropertyEntryObjectSessionFacade entryFacade = new MetaDbPropertyEntryObjectSessionFacade(sessionController);
		entryFacade.setWithTransaction(true);
		entryFacade.setDestinationFolder(metaDbPath);
		entryFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "SSLKeyStorePassword");
		entryFacade.setEncryptedValue("changeit");
		entryFacade.create();

	}

}
