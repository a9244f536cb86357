/*
 * Application update step that imports the FTP settings XML and then copies values from the
 * server's ftpd.conf.orig into MetaDb property entries under the FTP control folder. runUpdate
 * does the import, then parseConfgFile reads each config key and hands the value to
 * updateMetaDbEntry, which looks the entry up by path and rewrites it in a transaction. Single
 * values are stored as a string, comma-split lists as a string array.
 */
package valdator.roiprotocols.autoupdate.ftp;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MetaDbPropertyEntryObjectSessionFacade;

import java.io.File;

import jalbelix.util.BaseProperties;

public class UpdateApplicationFTPVersion_1_0_1 implements UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController,
											 String deployPath) throws Exception {

		final InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiprotocols_ftp/application_version_1_0_1/CreateFtpSettings.xml");
		parseConfgFile(sessionController);
	}

	private void parseConfgFile(SessionController sessionController) throws Exception{
		// The config path is built from the jboss.server.home.dir system property, not from the
		// deployPath passed to runUpdate.
		String serverHome = System.getProperty("jboss.server.home.dir");
		String configFile = serverHome + "/deploy/roi.ear/config/protocols/ftp/ftpd.conf.orig";
		String basePath = "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roiprotocols/ftp/control/";

		final BaseProperties bp = new BaseProperties(new File(configFile));
		String serverAddress = bp.getString("FtpServer.server.config.server.host");
		updateMetaDbEntry(basePath+"ServerAddress",new String []{serverAddress},sessionController);

		String selfAddress = null;
		// Only the self-host key is guarded: if reading it throws, the server host value is reused
		// as the self address.
		try {
		selfAddress = bp.getString("FtpServer.server.config.self.host");
		} catch (Exception e) {
			selfAddress = serverAddress;
		}
		updateMetaDbEntry(basePath+"SelfAddress",new String []{selfAddress},sessionController);
		updateMetaDbEntry(basePath+"Port",new String []{bp.getString("FtpServer.server.config.port")},sessionController);

		String dataPool = bp.getString("FtpServer.server.config.data.port.pool");
		// A pool such as "2000,2001" splits into two elements and is stored as an array; a value
		// without commas gives one element and is stored as a plain string.
		String[] dataPoolArr = dataPool.split(",");
		updateMetaDbEntry(basePath+"DataPortPool", dataPoolArr, sessionController);

		updateMetaDbEntry(basePath+"MaxLogins", new String [] {bp.getString("FtpServer.server.config.login")}, sessionController);
	}

	private void updateMetaDbEntry(String path, String[] value, SessionController sessionController) throws Exception {
		final GlobalObjectClientBean entry = sessionController.findGlobalObjectByPath(path);
		final MetaDbPropertyEntryObjectSessionFacade entryFacade = new MetaDbPropertyEntryObjectSessionFacade(sessionController);
		entryFacade.setGlobalObject(entry);
		// The element count picks the storage form, and ENTRYDATATYPE is set to the matching code:
		// 1 with a single string, 64 with a string array.
		if(value.length == 1) {
			entryFacade.setAttribute("STRINGVALUE",value[0]);
			entryFacade.setAttribute("ENTRYDATATYPE", new Long(1L));
		} else {
			entryFacade.setAttribute("STRINGARRAYVALUE",value);
			entryFacade.setAttribute("ENTRYDATATYPE",new Long(64L));
		}
		entryFacade.setWithTransaction(true);
		entryFacade.update();

	}

}
